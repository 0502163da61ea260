// A plain stand-in for the game's score server (http://scores.example/backend/), which can't be had.
// It keeps submitted scores in memory and answers the global score table with them, best first.
// Run: java stubs/ScoreServer.java PORT, and start the MIDlet with
// -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT so that the game's requests reach it.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer
{
	private static final List<Object[]> scores = new ArrayList<>();

	public static void main(String[] args) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/backend/submitscore.asp", exchange -> {
			Map<String, String> query = query(exchange);
			synchronized (scores)
			{
				scores.add(new Object[] { Integer.parseInt(query.get("score")), query.get("name") });
			}
			reply(exchange, "OK");
		});
		// One line of the table an entry, entries separated by "~~"
		server.createContext("/backend/globalhighscore1.asp", exchange -> {
			StringBuilder table = new StringBuilder();
			synchronized (scores)
			{
				scores.sort((a, b) -> (Integer) b[0] - (Integer) a[0]);
				for (Object[] entry : scores)
					table.append(table.length() > 0 ? "~~" : "").append(entry[1]).append(' ').append(entry[0]);
			}
			reply(exchange, table.toString());
		});
		server.start();
		System.out.println("Score server stand-in on port " + args[0]);
	}

	private static Map<String, String> query(HttpExchange exchange)
	{
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
		{
			String[] parts = pair.split("=", 2);
			query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
		}
		return query;
	}

	private static void reply(HttpExchange exchange, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}

/*
 * Fetches a global score list over HTTP once at construction and splits the reply into entries. It
 * then shows a five-row window of those entries, which the up and down keys shift. If the fetch
 * throws, the list is null and paint shows a failure message instead. The player's name and email
 * from the MIDlet are percent-encoded into the request query.
 */
package game;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

import ui.GameDisplay;

public final class GlobalScoreboard
{
	private GameMIDlet midlet;
	private GameDisplay display;
	private String[] scores;
	private int countdown;
	/**
	 * Index of the first row shown; it ranges from 0 to 5, so the visible entries never go past
	 * index 9.
	 */
	private int scrollIndex;

	public GlobalScoreboard(GameMIDlet midlet, GameDisplay display, int unused)
	{
		this.midlet = midlet;
		this.display = display;
		this.countdown = 110;
		this.scrollIndex = 0;
		this.scores = fetchScores();
	}

	public final void paint(Graphics g)
	{
		if (this.scores != null) 
		{
			g.setColor(255, 255, 255);
			for (int i = 0; i < 5; i++) 
			{
				// Null entries are skipped, so a reply with fewer entries leaves blank rows.
				if(scores[this.scrollIndex + i] != null) 
				{
					g.fillRect(5, 65 + i * 10 + 10 - 2, GameDisplay.screenWidth - 2 * 5, 1);
					midlet.font.drawString(g, this.scores[this.scrollIndex + i], GameDisplay.screenWidth / 2, 65 + i * 10 + 10, 17);
				}
			}

			midlet.font.drawString(g, "Global Scorecard", GameDisplay.screenWidth / 2, 50, 17);
		}
		else {
			midlet.font.drawString(g, "Couldn't retrieve", 30, 70, 20);
			midlet.font.drawString(g, "data from the server.", 30, 80, 20);
		}
	}

	public final void scroll(int keyCode) {
		if ((keyCode == this.display.keyDown) || (keyCode == this.display.keyDownAlt)) {
			if (this.scrollIndex < 5) {
				this.scrollIndex += 1;
			}
		}
		else if (((keyCode == this.display.keyUp) || (keyCode == this.display.keyUpAlt)) && 
				(this.scrollIndex > 0))
			this.scrollIndex -= 1;
	}

	private String[] fetchScores()
	{
		HttpConnection connection = null;
		InputStream http_in = null;

		int i = 0;

		String[] scores = null;
		try
		{
			scores = new String[2000];
			String response = "";

			String link = new StringBuffer().append("http://scores.example/backend/globalhighscore1.asp?game=").append(GameDisplay.gameId).append("&name=").append(encodeParam(midlet.playerName)).append("&email=").append(encodeParam(midlet.playerEmail)).toString();

			System.out.println(link);

			connection = (HttpConnection)Connector.open(link);
			http_in = connection.openInputStream();

			int ch = 0;
			// Reads one byte at a time and appends each byte as one char.
			while ((ch = http_in.read()) != -1) {
				response = new StringBuffer().append(response).append((char)ch).toString();
			}

			System.out.println(response);
			// Entries in the response are separated by "~~"
			for (int j = 0; j < response.length(); j++) {
				// On "~~" the extra j++ skips the second tilde and i moves to the next entry, so
				// "A~~B" gives "A" and "B"; back-to-back separators leave null entries that paint
				// skips.
				if (response.startsWith("~~", j)) {
					j++;
					i++;
				} else if (scores[i] == null) {
					scores[i] = String.valueOf(response.charAt(j));
				}
				else
					scores[i] = new StringBuffer().append(scores[i]).append(response.charAt(j)).toString();
			}
		}
		catch (Exception e)
		{
			// Any failure, including a reply with more than 2000 entries, leaves scores null,
			// which paint reports as a retrieval failure.
			e.printStackTrace();
			scores = null;
		}
		finally {
			try {
				if (http_in != null)
					http_in.close();
				connection.close();
				System.gc();
			}
			catch (Exception err) {
				err.printStackTrace();
			}

		}

		return scores;
	}

	/**
	 * Percent-encodes the UTF-8 bytes of value, keeping letters, digits and - _ . ~ as they are;
	 * for example "a b" becomes "a%20b". A null value becomes the literal text "null".
	 */
	static String encodeParam(String value) throws UnsupportedEncodingException
	{
		if (value == null) {
			return "null";
		}
		byte[] bytes = value.getBytes("UTF-8");
		StringBuffer sb = new StringBuffer();
		String hex = "0123456789ABCDEF";
		for (int k = 0; k < bytes.length; k++) {
			int c = bytes[k] & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.' || c == '~') {
				sb.append((char)c);
			} else {
				sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0x0F));
			}
		}
		return sb.toString();
	}
}

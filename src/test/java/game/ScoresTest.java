/*
 * Plays the game against a separate local score server process, routing the game's HTTP requests
 * to it through the JVM's HTTP proxy settings, and drives the game with key presses. Class setup
 * picks a free port, launches the server and waits until it accepts connections. Each test then
 * points the proxy at it and resets the menu to state 0. Tests seed and read scores with get and
 * check private fields via Phone.field. Each test ends by pointing the proxy at an unused port to
 * exercise the failure screens.
 */
package game;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import ui.GameDisplay;

public class ScoresTest
{
	private static Process server;
	private static String port;
	private GameCore core;
	private GameDisplay keys;

	/**
	 * Binding port 0 lets the system choose a free port, and the socket closes before returning so
	 * another process can bind it.
	 */
	private static String freePort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return Integer.toString(socket.getLocalPort());
		}
	}

	@BeforeClass
	public static void startTheStandIn() throws Exception
	{
		port = freePort();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", port).inheritIO().start();
		// Polls until a TCP connect succeeds, so no test runs before the server listens.
		Phone.waitFor(() -> {
			try (Socket socket = new Socket("localhost", Integer.parseInt(port)))
			{
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		});
		System.setProperty("http.proxyHost", "localhost");
	}

	@AfterClass
	public static void stopTheStandIn()
	{
		server.destroy();
	}

	@Before
	public void backToMenu()
	{
		// Reset before each test because tests switch it to an unused port to simulate an
		// unreachable server.
		System.setProperty("http.proxyPort", port);
		this.core = Phone.start();
		this.keys = this.core.display;
		this.core.menu.setState(0);
	}

	private static String get(String page) throws Exception
	{
		try (InputStream in = new URL("http://scores.example/backend/" + page).openStream())
		{
			// The \A delimiter makes next() return the whole body as one token.
			return new Scanner(in).useDelimiter("\\A").next();
		}
	}

	@Test
	public void theScorecardListsTheBestFirstAndScrolls() throws Exception
	{
		get("submitscore.asp?game=1&name=Ann&email=a&score=120");
		get("submitscore.asp?game=1&name=Bea&email=b&score=300");
		Phone.press(this.keys.keyUp, this.keys.keyUp, this.keys.keyUp, this.keys.keyFire);
		assertEquals(4, this.core.menu.state);
		Phone.press(this.keys.keyPoundAlt);
		assertEquals(0, this.core.menu.state);

		Phone.press(this.keys.keyUp, this.keys.keyUp, this.keys.keyUp, this.keys.keyFire, this.keys.keyStarAlt);
		assertEquals(-4, this.core.phase);
		// Bea 300 comes first even though it was submitted second, because the server sorts
		// entries by score, highest first.
		String[] rows = (String[]) Phone.field(this.core.scoreboard, "scores");
		assertEquals("Bea 300", rows[0]);
		assertEquals("Ann 120", rows[1]);
		Phone.screen();
		Phone.press(this.keys.keyDown, this.keys.keyDown, this.keys.keyUpAlt);
		// Two downs and one up from index 0 give 0 + 1 + 1 - 1 = 1.
		assertEquals(1, Phone.field(this.core.scoreboard, "scrollIndex"));
		// Scrolled one down, only the one row left shown is ruled off
		Image shown = Phone.screen();
		assertEquals(0xFFFFFF, Phone.pixel(shown, 10, 73));
		assertNotEquals(0xFFFFFF, Phone.pixel(shown, 10, 83));
		Phone.press(this.keys.keyFire);
		assertEquals(1, this.core.phase);
		assertEquals(0, this.core.menu.state);

		// With no server the scorecard says it couldn't retrieve the data
		System.setProperty("http.proxyPort", freePort());
		this.core.menu.setState(4);
		// The proxy port has no listener, so the fetch fails and scores stays null.
		Phone.press(this.keys.keyStar);
		assertNull(Phone.field(this.core.scoreboard, "scores"));
		Phone.screen();
	}

	@Test
	public void aSubmittedScoreIsSentWithNameAndEmailOrAsAAA() throws Exception
	{
		// This value is what gets submitted: 77 later appears in the table as Cy 77.
		this.core.choice = 77;
		this.core.menu.setState(7);
		Phone.press(this.keys.keyStar);
		assertEquals(10, this.core.phase);
		ScoreForm form = this.core.submitForm;
		Phone.waitFor(() -> Display.getDisplay(this.core.midlet).getCurrent() == form);
		form.nameField.setString("Cy");
		form.emailField.setString("cy@mail.example");
		// Fires the form's OK command the way the emulator would for a soft key.
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(form.okCommand, form);
		Phone.waitFor(() -> Display.getDisplay(this.core.midlet).getCurrent() == this.keys);
		Phone.waitFor(() -> "Your score has".equals(((String[]) Phone.field(this.core.submitScreen, "message"))[0]));
		assertEquals("cy@mail.example", this.core.midlet.playerEmail);
		Phone.screen();
		Phone.press(this.keys.keyFire);
		assertEquals(0, this.core.menu.state);
		assertTrue(get("globalhighscore1.asp").contains("Cy 77"));

		this.core.choice = 66;
		this.core.menu.setState(7);
		// Pound sends the score without the form, under the name AAA.
		Phone.press(this.keys.keyPound);
		assertEquals(1, this.core.phase);
		assertEquals(0, this.core.menu.state);
		assertTrue(get("globalhighscore1.asp").contains("AAA 66"));

		// With no server the screen says the score couldn't be sent
		System.setProperty("http.proxyPort", freePort());
		this.core.menu.setState(7);
		Phone.press(this.keys.keyStarAlt);
		// OK is pressed while no server is reachable, so the submit screen shows the failure
		// message.
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(this.core.submitForm.okCommand, this.core.submitForm);
		Phone.waitFor(() -> "Couldn't send your".equals(((String[]) Phone.field(this.core.submitScreen, "message"))[0]));
	}
}

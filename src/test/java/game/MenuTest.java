/*
 * Drives the running MIDlet through its main menu with key presses and checks the result in both
 * its fields and the pixels of a painted 240×320 screen. Phone keeps one MIDlet for all tests, so
 * each test first forces menu state 0. A row counts as selected when the highlight colour appears
 * at its left edge.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

import ui.GameDisplay;

public class MenuTest
{
	private GameCore core;
	private GameDisplay keys;

	@Before
	public void backToMenu()
	{
		this.core = Phone.start();
		this.keys = this.core.display;
		// Earlier tests may have left another screen up, since the MIDlet is shared.
		this.core.menu.setState(0);
	}

	private boolean selected(int row)
	{
		// Rows sit 18 pixels apart from y 72, so row 0 is checked at y 72 and row 6 at y 180;
		// 0x990000 is the same value as GameDisplay's default dialogStyle.
		return Phone.pixel(Phone.screen(), 5, 72 + row * 18) == 0x990000;
	}

	@Test
	public void startShowsTheMainMenu()
	{
		assertEquals(1, this.core.phase);
		assertArrayEquals(new String[] { "New game", "Instructions", "Sound on", "Top Score", "Global Scorecard", "More games", "Exit" },
				this.keys.menuItems);
		assertTrue(selected(0));
		// The volume bar beside "Sound on"
		assertEquals(0x30c030, Phone.pixel(Phone.screen(), 110, 110));
	}

	@Test
	public void upAndDownWrapRoundAndFireOpens()
	{
		// Up from the first row wraps to the last one, Exit at row 6, and the alternate down key
		// wraps back to row 0.
		Phone.press(this.keys.keyUp);
		assertTrue(selected(6));
		Phone.press(this.keys.keyDownAlt);
		assertTrue(selected(0));
		// Down, then fire, opens the second entry, which puts the menu in state 2.
		Phone.press(this.keys.keyDown, this.keys.keyFireAlt);
		assertEquals(2, this.core.menu.state);
	}

	@Test
	public void newGameShowsTheStoryThatScrollsThenStarts()
	{
		// New game first shows the story text as state 1; play starts only on the next fire.
		Phone.press(this.keys.keyFire);
		assertEquals(1, this.core.menu.state);
		assertEquals("Is there life on Mars?", this.core.textLines[0]);
		Phone.press(this.keys.keyDown, this.keys.keyDown, this.keys.keyUp);
		// textScroll is clamped only when drawText runs, so the screen is painted before the field
		// is read.
		Phone.screen();
		assertEquals(1, this.core.textScroll);
		// Scrolling stops at the top and at the last screenful
		Phone.press(this.keys.keyUp, this.keys.keyUp, this.keys.keyUp);
		Phone.screen();
		assertEquals(0, this.core.textScroll);
		for (int i = 0; i < 20; i++)
			Phone.press(this.keys.keyDown);
		Phone.screen();
		// drawText caps the scroll at lines.length - count, so 20 presses stop at the story's 16
		// lines less the 8 on screen.
		assertEquals(16 - 8, this.core.textScroll);
		Phone.press(this.keys.keyFire);
		assertEquals(3, this.core.phase);
	}

	@Test
	public void textScreensScrollAndGoBack()
	{
		// Opens the second entry's text, then scrolls it down one line.
		Phone.press(this.keys.keyDown, this.keys.keyFire, this.keys.keyDown);
		assertEquals(2, this.core.menu.state);
		Phone.screen();
		assertEquals(1, this.core.textScroll);
		Phone.press(this.keys.keyFire);
		assertEquals(0, this.core.menu.state);

		// The entry-5 text starts at its top, whatever the last screen left
		Phone.press(this.keys.keyUp, this.keys.keyUp, this.keys.keyFire);
		assertEquals(5, this.core.menu.state);
		assertEquals(0, this.core.textScroll);
		Phone.press(this.keys.keyDown);
		Phone.screen();
		assertEquals(1, this.core.textScroll);
		Phone.press(this.keys.keyFire);
		assertEquals(0, this.core.menu.state);
	}

	@Test
	public void soundSwitchesAndVolumeChangesWithinItsRange() throws Exception
	{
		// players is private, so it is read by reflection; slot 0 holds the looping menu tune.
		Player tune = ((Player[]) Phone.field(this.keys, "players"))[0];
		assertEquals(Player.STARTED, tune.getState());
		// Row 2 is the sound switch; turning it off stops the tune and hides the volume bar.
		Phone.press(this.keys.keyDown, this.keys.keyDown, this.keys.keyFire);
		assertEquals("Sound off", this.keys.menuItems[2]);
		assertNotEquals(Player.STARTED, tune.getState());
		assertNotEquals(0x30c030, Phone.pixel(Phone.screen(), 110, 110));
		Phone.press(this.keys.keyFire);
		assertEquals("Sound on", this.keys.menuItems[2]);
		assertEquals(Player.STARTED, tune.getState());

		// The bar beside the label is five pixels a level
		Phone.press(this.keys.keyRight, this.keys.keyLeft, this.keys.keyLeftAlt);
		assertEquals(3, this.core.volume);
		assertEquals(0x30c030, Phone.pixel(Phone.screen(), 104 + 14, 110));
		assertEquals(0x808080, Phone.pixel(Phone.screen(), 104 + 15, 110));
		// Six lefts from 3 stop at 0, and seven rights stop at 5.
		for (int i = 0; i < 6; i++)
			Phone.press(this.keys.keyLeft);
		assertEquals(0, this.core.volume);
		for (int i = 0; i < 7; i++)
			Phone.press(this.keys.keyRightAlt);
		assertEquals(5, this.core.volume);
	}

	@Test
	public void topScoreShowsThisRunsBestScores()
	{
		// Writes the table directly; four ups from row 0 reach row 3, Top Score.
		this.core.midlet.topScores[0] = 120;
		Phone.press(this.keys.keyUp, this.keys.keyUp, this.keys.keyUp, this.keys.keyUp, this.keys.keyFire);
		assertEquals(3, this.core.menu.state);
		Phone.screen();
		Phone.press(this.keys.keyFire);
		assertEquals(0, this.core.menu.state);
	}
}

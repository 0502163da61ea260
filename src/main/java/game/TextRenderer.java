package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ui.GameDisplay;

/** Draws the game's text. The MIDlet's font is an instance; BattleRenderer uses the static form. */
public final class TextRenderer
{
	/** Draws text in white in the game's font. */
	public final void drawString(Graphics g, String text, int x, int y, int anchor)
	{
		// The instance form always uses white and textFont; the static form keeps the caller's
		// colour and font.
		g.setColor(255, 255, 255);
		g.setFont(GameDisplay.textFont);
		g.drawString(text, x, y, anchor);
	}

	/** Draws text from its top-left corner in the current colour. */
	public static void drawString(Graphics g, String text, int x, int y, Font font)
	{
		g.setFont(font);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}

package ui;

import javax.microedition.lcdui.Graphics;

/** A box of text lines with a row of options beneath, drawn over the middle of the screen. */
public final class Dialog
{
	/** style is the box's colour. */
	public final void paint(Graphics g, String[] lines, String[] options, int style)
	{
		// The box is centred on lines + 1 rows of 16 pixels, the last for the options: two lines
		// on a 320-high screen start at 136.
		int top = GameDisplay.screenHeight / 2 - (lines.length + 1) * 8;
		g.setColor(style);
		g.fillRect(10, top - 4, GameDisplay.screenWidth - 20, (lines.length + 1) * 16 + 8);
		g.setColor(255, 255, 255);
		g.setFont(GameDisplay.textFont);
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], GameDisplay.screenWidth / 2, top + i * 16, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < options.length; i++)
			g.drawString(options[i], (i + 1) * GameDisplay.screenWidth / (options.length + 1), top + lines.length * 16, Graphics.TOP | Graphics.HCENTER);
	}
}

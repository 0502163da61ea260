package game;

import javax.microedition.lcdui.Graphics;

/** What phase 10 shows once the score form is done: the score being sent, then the outcome; fire goes back to the menu. */
final class SubmitScreen implements Runnable
{
	private final GameCore game;
	private ScoreForm form;
	/**
	 * Shown until run() replaces it.
	 */
	private String[] message = { "Sending your score..." };

	SubmitScreen(GameCore game)
	{
		this.game = game;
	}

	/** Sends the form's score in the background, so that the screen shows it going. */
	final void send(ScoreForm form)
	{
		this.form = form;
		// A new thread for each send, so the network wait does not hold up the display.
		new Thread(this).start();
	}

	public final void run()
	{
		// The message is replaced whole, never edited, so paint draws one message or the other.
		this.message = this.form.submit() ? new String[] { "Your score has", "been submitted.", "", "Press 5" }
				: new String[] { "Couldn't send your", "score to the server.", "", "Press 5" };
	}

	final void paint(Graphics g)
	{
		this.game.paintBackground(g);
		// With count equal to the line count drawText clamps textScroll to 0, so the message
		// always shows from its first line.
		this.game.drawText(g, this.message, 20, 80, this.message.length, 15);
	}

	final void keyPressed(int keyCode)
	{
		if ((keyCode == this.game.display.keyFire) || (keyCode == this.game.display.keyFireAlt))
			this.game.menu.setState(0);
	}
}

package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The class the phone starts: it keeps what lasts for the whole run and shows GameCore's screen. */
public final class GameMIDlet extends MIDlet
{
	final TextRenderer font = new TextRenderer();
	// The five best scores of this run, best first
	final int[] topScores = new int[5];
	String playerName;
	String playerEmail;
	GameCore core;

	protected final void startApp()
	{
		// startApp runs again after a pause, so the core and its frame thread are made only once.
		if (this.core == null)
		{
			this.core = new GameCore(this);
			new Thread(this.core).start();
		}
		Display.getDisplay(this).setCurrent(this.core.display);
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean unconditional)
	{
		// The frame loop ends after its current frame.
		if (this.core != null)
			this.core.running = false;
	}

	final void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}

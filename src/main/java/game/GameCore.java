/*
 * Runs a frame loop on its own thread and routes paint and key presses by phase. Every 50 ms the
 * loop advances the round when phase is 3 and play isn't paused, then repaints and waits for that
 * paint to finish. Paint and keys dispatch on phase to the menu, the round and its renderer, the
 * scoreboard or the submit screen. tick and keyPressed hold the same lock, so a frame update and a
 * key press never interleave on the round. When a round runs out of shots, tick folds its score
 * into the MIDlet's top-score table and hands over to menu state 7.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.render.BattleRenderer;
import app.render.BattleState;
import ui.GameDisplay;

/**
 * Runs the frame loop and routes paint and keys by phase: 1 is GameState's menus and text
 * screens, 3 is play, -4 the global scorecard and 10 the score submission.
 */
public final class GameCore implements Runnable
{
	final GameMIDlet midlet;
	final GameDisplay display;
	GameState menu;
	/**
	 * Only 1, 3, -4 and 10 are handled by paint and keyPressed; any other value draws and does
	 * nothing.
	 */
	int phase;
	/**
	 * Set by the pound key during play and cleared by startGame; while true the loop still
	 * repaints but skips tick.
	 */
	boolean paused;
	int choice;
	int counter;
	String[] textLines;
	/**
	 * First line drawText shows; drawText clamps it on every draw.
	 */
	int textScroll;
	int volume = 5;
	final Image background, volumeFrame, volumeBar;
	ScoreForm submitForm;
	SubmitScreen submitScreen;
	GlobalScoreboard scoreboard;
	BattleState battle;
	private BattleRenderer renderer;
	/**
	 * Volatile because destroyApp clears it from another thread while the loop reads it.
	 */
	volatile boolean running = true;

	GameCore(GameMIDlet midlet)
	{
		this.midlet = midlet;
		this.display = new GameDisplay(this);
		this.background = GameDisplay.loadImage("/bg");
		this.volumeFrame = GameDisplay.loadImage("/vf");
		this.volumeBar = GameDisplay.loadImage("/vb");
		this.menu = new GameState(this, 0);
	}

	public final void run()
	{
		while (this.running)
		{
			// Same lock as the synchronized keyPressed, so a key handled on the event thread can't
			// change the round halfway through an update.
			synchronized (this)
			{
				if (this.phase == 3 && !this.paused)
					tick();
			}
			// Both calls run outside the lock; serviceRepaints blocks until paint has run, so each
			// frame is drawn before the sleep.
			this.display.repaint();
			this.display.serviceRepaints();
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the loop thread for good.
				return;
			}
		}
	}

	private void tick()
	{
		this.battle.update();
		if (this.battle.shotsLeft == 0)
		{
			// Game over: the score goes into the table, pushing the lower ones down
			int score = this.battle.score;
			// Each entry the score beats is replaced and the old entry is carried down to the next
			// slot; with 50, 40, 30, 20, 10 and a score of 45, slot 1 takes 45 and carries 40,
			// slot 2 takes 40 and carries 30, and so on, giving 50, 45, 40, 30, 20 with the 10
			// dropped. A score equal to an entry doesn't displace it.
			for (int i = 0; i < this.midlet.topScores.length; i++)
			{
				if (score > this.midlet.topScores[i])
				{
					int lower = this.midlet.topScores[i];
					this.midlet.topScores[i] = score;
					score = lower;
				}
			}
			// ScoreForm.show is handed choice as the score to send
			this.choice = this.battle.score;
			this.menu.setState(7);
		}
	}

	final void startGame()
	{
		// The renderer is built on the new round, and phase is set last, after both exist, because
		// tick and paint use them as soon as phase is 3.
		this.battle = new BattleState(this.display);
		this.renderer = new BattleRenderer(this.battle);
		this.renderer.loadImages();
		this.paused = false;
		this.phase = 3;
	}

	public final void paint(Graphics g)
	{
		switch (this.phase)
		{
		case 1:
			this.menu.paint(g);
			break;
		case 3:
			this.renderer.paint(g);
			break;
		case -4:
			paintBackground(g);
			this.scoreboard.paint(g);
			break;
		case 10:
			this.submitScreen.paint(g);
			break;
		}
	}

	public final synchronized void keyPressed(int keyCode)
	{
		switch (this.phase)
		{
		case 1:
			this.menu.handleKey(keyCode);
			break;
		case 3:
			// Pausing only sets the flag and opens menu state 99; the round itself is left as it
			// was.
			if ((keyCode == this.display.keyPound) || (keyCode == this.display.keyPoundAlt))
			{
				this.paused = true;
				this.menu.setState(99);
			}
			else
				this.battle.keyPressed(keyCode);
			break;
		case -4:
			// Fire leaves the scoreboard for the main menu; every other key scrolls it.
			if ((keyCode == this.display.keyFire) || (keyCode == this.display.keyFireAlt))
				this.menu.setState(0);
			else
				this.scoreboard.scroll(keyCode);
			break;
		case 10:
			this.submitScreen.keyPressed(keyCode);
			break;
		}
	}

	final void paintBackground(Graphics g)
	{
		// Filling black first leaves any area the background image doesn't cover black.
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
		g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/** Shows count lines from textScroll, first keeping textScroll within the lines. */
	final void drawText(Graphics g, String[] lines, int x, int y, int count, int lineHeight)
	{
		// For 16 lines and a count of 8, textScroll ends up in 0 to 8; when there are fewer lines
		// than count, the upper bound goes negative and max brings it back to 0.
		this.textScroll = Math.max(0, Math.min(this.textScroll, lines.length - count));
		// The second test stops early when fewer than count lines remain.
		for (int i = 0; i < count && this.textScroll + i < lines.length; i++)
			this.midlet.font.drawString(g, lines[this.textScroll + i], x, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
	}
}

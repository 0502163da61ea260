package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import game.GameCore;

/**
 * The game's full-screen Canvas: the screen size, the key codes, the menus, the five MIDI players
 * and the images. It hands every paint and key press to GameCore.
 */
public final class GameDisplay extends Canvas
{
	/**
	 * Static and set by the constructor and sizeChanged; BattleState reads them, so a GameDisplay
	 * must exist before any round.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static final int gameId = 1;
	public static final Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Dialog dialog = new Dialog();
	public static int dialogStyle = 0x990000;

	// Keypad 5, 2, 8, 4, 6, * and #; each one's Alt is the phone's fire or arrow key, or the left
	// and right soft keys for * and #.
	public final int keyFire = KEY_NUM5, keyUp = KEY_NUM2, keyDown = KEY_NUM8, keyLeft = KEY_NUM4, keyRight = KEY_NUM6,
			keyStar = KEY_STAR, keyPound = KEY_POUND;
	/**
	 * The arrow and fire Alts come from getKeyCode, so they are known only once the Canvas exists.
	 */
	public final int keyFireAlt, keyUpAlt, keyDownAlt, keyLeftAlt, keyRightAlt, keyStarAlt = -6, keyPoundAlt = -7;

	public String[] menuItems;
	public String[] dialogLines;
	public String[] dialogOptions;
	/**
	 * Null for any sound that failed to load.
	 */
	public final VolumeControl volume1, volume2, volume3, volume4, volume5;

	private final GameCore core;
	// 0 is the menu tune; 1 to 4 sound the jump, a star, a landing and a crash
	private final Player[] players = new Player[5];
	private boolean soundOn = true;

	public GameDisplay(GameCore core)
	{
		this.core = core;
		// Full screen before reading the size, so the size covers the whole screen.
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		this.keyFireAlt = getKeyCode(FIRE);
		this.keyUpAlt = getKeyCode(UP);
		this.keyDownAlt = getKeyCode(DOWN);
		this.keyLeftAlt = getKeyCode(LEFT);
		this.keyRightAlt = getKeyCode(RIGHT);
		this.volume1 = loadSound(0);
		this.volume2 = loadSound(1);
		this.volume3 = loadSound(2);
		this.volume4 = loadSound(3);
		this.volume5 = loadSound(4);
		// The menu tune loops until stopped.
		this.players[0].setLoopCount(-1);
	}

	private VolumeControl loadSound(int index)
	{
		try
		{
			// The sounds are /m0.mid to /m4.mid; a failure leaves the slot null or the player
			// unrealized and the sound silent.
			this.players[index] = Manager.createPlayer(getClass().getResourceAsStream("/m" + index + ".mid"), "audio/midi");
			this.players[index].realize();
			return (VolumeControl) this.players[index].getControl("VolumeControl");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static Image loadImage(String name)
	{
		try
		{
			// name comes without the extension; null when the image cannot be made.
			return Image.createImage(name + ".png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public final void loadMenu(int state)
	{
		if (state == 0)
		{
			// The sound entry must stay at index 2, where toggleSound rewrites its label.
			this.menuItems = new String[] { "New game", "Instructions", this.soundOn ? "Sound on" : "Sound off", "Top Score", "Global Scorecard", "More games", "Exit" };
			playSound(0);
		}
		else if (state == 99)
			this.menuItems = new String[] { "Resume", "Restart", "Main menu", "Exit" };
	}

	/** GameState draws its menus at fixed positions, so nothing here depends on the layout. */
	public final void setMenuLayout(int x, int y, int gap)
	{
	}

	public final void toggleSound()
	{
		this.soundOn = !this.soundOn;
		this.menuItems[2] = this.soundOn ? "Sound on" : "Sound off";
		if (this.soundOn)
			playSound(0);
		else
			stopSounds();
	}

	public final void playSound(int index)
	{
		try
		{
			// A sound still playing, such as the looping tune, goes on rather than starting again
			if (this.soundOn && this.players[index].getState() != Player.STARTED)
			{
				// Rewinds so an effect that has finished plays from its start.
				this.players[index].setMediaTime(0);
				this.players[index].start();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void stopSounds()
	{
		for (int i = 0; i < this.players.length; i++)
		{
			// Each player stops in its own try, so one failure does not leave the others playing.
			try
			{
				this.players[i].stop();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	protected final void sizeChanged(int w, int h)
	{
		// BattleState reads these whenever it places an outcrop, so a new size shows from the next
		// one placed.
		screenWidth = w;
		screenHeight = h;
	}

	protected final void paint(Graphics g)
	{
		this.core.paint(g);
	}

	protected final void keyPressed(int keyCode)
	{
		this.core.keyPressed(keyCode);
	}
}

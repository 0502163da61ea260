package game;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the real MIDlet in MicroEmulator inside the test JVM and presses its keys. */
final class Phone
{
	static GameMIDlet midlet;

	static synchronized GameCore start()
	{
		// Synchronized and started once, so every test class shares one MIDlet in the JVM.
		if (midlet == null)
		{
			Headless.main(new String[] { "--usesystemclassloader", "game.GameMIDlet" });
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet.core;
	}

	/** Presses the keys and waits until the phone's event thread has handled them. */
	static void press(int... keyCodes)
	{
		for (int keyCode : keyCodes)
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		CountDownLatch handled = new CountDownLatch(1);
		// callSerially runs after the key events queued before it, so the wait ends once they are
		// handled, or after five seconds.
		Display.getDisplay(midlet).callSerially(handled::countDown);
		try
		{
			handled.await(5, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Paints the current screen as the phone would, and returns it. */
	static Image screen()
	{
		// A 240 x 320 image painted on the test's thread, whatever the phone's screen size.
		Image image = Image.createImage(240, 320);
		midlet.core.paint(image.getGraphics());
		return image;
	}

	static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops alpha so pixels compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	/** Reads a private field, for what the program keeps to itself. */
	static Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	interface Condition
	{
		boolean holds() throws Exception;
	}

	/** Waits for the frame loop to bring the condition about. */
	static void waitFor(Condition condition) throws Exception
	{
		// Polls every 50 ms, 200 times, about ten seconds, then checks once more.
		for (int i = 0; i < 200 && !condition.holds(); i++)
			Thread.sleep(50);
		if (!condition.holds())
			throw new AssertionError("timed out");
	}
}

/*
 * Checks that choosing the menu's last entry, reached by moving up from the first, stops the frame
 * loop and ends the MIDlet.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitEndsTheMIDlet() throws Exception
	{
		final GameCore core = Phone.start();
		Phone.press(core.display.keyUp, core.display.keyFire);
		assertFalse(core.running);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != core.midlet);
	}
}

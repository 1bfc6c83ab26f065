import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator without a window, once per JVM, and waits for its screens.
 */
class Phone
{
	static GameUIMIDlet start()
	{
		// The system class loader makes the MIDlet's classes the ones the test loads, so static
		// fields such as BTGameProtocol.connection are shared with the test.
		Headless.main(new String[] {"--usesystemclassloader", "GameUIMIDlet"});
		GameUIMIDlet midlet = (GameUIMIDlet) MIDletBridge.getCurrentMIDlet();
		waitFor(midlet, midlet.getConnectForm());
		return midlet;
	}

	// Display.setCurrent goes through the event queue, so the screen is polled.
	static void waitFor(GameUIMIDlet midlet, Displayable screen)
	{
		waitUntil(() -> Display.getDisplay(midlet).getCurrent() == screen);
		assertSame(screen, Display.getDisplay(midlet).getCurrent());
	}

	// What the MIDlet's threads do is polled, for up to 30 s; the caller asserts it afterwards.
	static void waitUntil(BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 30000;
		// A wait that runs out returns without failing.
		while(!done.getAsBoolean() && System.currentTimeMillis() < end)
			sleep(50);
	}

	// The pieces on the game screen's board:
	static int pieces(GameUIMIDlet midlet)
	{
		return pieces(midlet.getCanvas().engine.getBoard());
	}

	static int pieces(int[][] board)
	{
		int count = 0;
		for(int x = 0; x < GameState.COLUMNS; x++)
			for(int y = 0; y < GameState.ROWS; y++)
				if(board[x][y] != GameState.EMPTY)
					count++;
		return count;
	}

	static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch(InterruptedException e)
		{
			// The interrupt is rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}

/*
 * Plays the Bluetooth game end to end, with messages of the form player;column written as UTF
 * strings both ways. Each test steps the MIDlet through its screens with commandAction and
 * keyPressed, then polls through Phone until the MIDlet's own threads show the change. All tests
 * share the one MIDlet started in startPhoneAndPeer, while in and out belong to each test's own
 * link.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * The MIDlet on one device of BlueCove's emulated air, and the test thread as a plain JSR-82 peer
 * on a second device.
 */
public class BluetoothGameTest
{
	private static final String GAME_UUID = "00112233445566778899AABBCCDDEEFF";
	private static GameUIMIDlet midlet;
	private DataInputStream in;
	private DataOutputStream out;

	@BeforeClass
	public static void startPhoneAndPeer() throws Exception
	{
		// Starts the in-process emulator server that both emulated devices below connect to.
		EmulatorTestsHelper.startInProcessServer();
		// The MIDlet's device, used by every thread that the MIDlet starts:
		EmulatorTestsHelper.runNewEmulatorStack(new Runnable()
		{
			public void run()
			{
				try
				{
					BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
				}
				catch(BluetoothStateException e)
				{
					// run cannot throw the checked BluetoothStateException, so it is wrapped.
					throw new RuntimeException(e);
				}
				// join returns only after Phone.start has seen the connect form, so the peer's
				// device is made after the MIDlet is ready.
				midlet = Phone.start();
			}
		}).join();
		// The test thread is the peer, a device of its own:
		EmulatorTestsHelper.useThreadLocalEmulator();
		// Discoverable to a general inquiry, so that the MIDlet as client finds this device; the
		// client test expects exactly that one.
		LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
	}

	@AfterClass
	public static void stopAir()
	{
		EmulatorTestsHelper.stopInProcessServer();
	}

	private void link(StreamConnection connection) throws Exception
	{
		in = connection.openDataInputStream();
		out = connection.openDataOutputStream();
	}

	private void send(String message) throws Exception
	{
		out.writeUTF(message);
		// Flushed so that the message leaves at once and the MIDlet's readUTF can return.
		out.flush();
	}

	private static void drop()
	{
		// Fire drops the local player's piece in the chosen column, which is 3 on a new game since
		// no key has moved it.
		midlet.getCanvas().keyPressed(midlet.getCanvas().getKeyCode(Canvas.FIRE));
	}

	// A move or reset from the peer has taken effect when the board and the turn show it:
	private static void waitForPieces(int count, boolean myTurn)
	{
		// waitUntil gives up silently after 30 s, so the asserts below report a wait that timed
		// out.
		Phone.waitUntil(() -> Phone.pieces(midlet) == count && midlet.getCanvas().myTurn == myTurn);
		assertEquals(count, Phone.pieces(midlet));
		assertEquals(myTurn, midlet.getCanvas().myTurn);
	}

	private static void chooseRole(int role)
	{
		// OK on Play Mode opens the role form, whose choice is set to 0 for server or 1 for client
		// before OK starts that role.
		midlet.commandAction(midlet.getOkConnect(), midlet.getConnectForm());
		((ChoiceGroup) midlet.getBluetoothFrm().get(0)).setSelectedIndex(role, true);
		midlet.commandAction(midlet.getOkRole(), midlet.getBluetoothFrm());
	}

	@Test
	public void asServerTheMidletAnswersTheClientsMovesAndFollowsItsResetAndExit() throws Exception
	{
		chooseRole(0);
		String url = null;
		// The MIDlet registers its service on a thread of its own, so the search is retried up to
		// ten times until selectService returns a URL instead of null.
		for(int i = 0; i < 10 && url == null; i++)
			url = LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(new UUID(GAME_UUID, false), 0, false);
		link((StreamConnection) Connector.open(url));

		// The peer, as player 1, drops in column 3; the MIDlet should then show the game screen
		// with one piece and its turn.
		send("1;3");
		Phone.waitFor(midlet, midlet.getCanvas());
		waitForPieces(1, true);
		drop();
		// As server the MIDlet is player 0 and sends its move as 0;3.
		assertEquals("0;3", in.readUTF());

		// The peer resets, so it moves first; the MIDlet may not drop until that move arrives.
		send("-1;-1");
		waitForPieces(0, false);
		drop();
		// drop returns early while it is not the MIDlet's turn; the pause gives a drop that was
		// not refused time to reach the board.
		Phone.sleep(500);
		assertEquals(0, Phone.pieces(midlet));
		send("1;0");
		waitForPieces(1, true);
		drop();
		assertEquals("0;3", in.readUTF());

		// The peer's exit: the MIDlet closes the link, clears the board and returns to the role
		// form.
		send("-2;-2");
		Phone.waitFor(midlet, midlet.getBluetoothFrm());
		assertNull(BTGameProtocol.connection);
		assertEquals(0, Phone.pieces(midlet));
	}

	@Test
	public void asClientTheMidletOffersTheDevicesFoundThenConnectsToTheChosenOneAndMovesFirst() throws Exception
	{
		// The peer has no game yet, so the search of the device found fails.
		chooseRole(1);
		// Only the peer's device is found, so the list holds one entry.
		Phone.waitFor(midlet, midlet.getDeviceFrm());
		assertEquals(1, midlet.getDevicesChoice().size());

		// Now the peer offers the game's service, so the connect after choosing the device finds
		// it; acceptAndOpen blocks until the MIDlet connects.
		StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + GAME_UUID + ";name=peer");
		midlet.commandAction(midlet.getOkConnect1(), midlet.getDeviceFrm());
		link(notifier.acceptAndOpen());
		Phone.waitFor(midlet, midlet.getCanvas());
		drop();
		// As client the MIDlet is player 1 and moves first, without waiting for the peer.
		assertEquals("1;3", in.readUTF());

		send("-2;-2");
		Phone.waitFor(midlet, midlet.getBluetoothFrm());
		notifier.close();
	}

	@Test
	public void aMessageWithoutSeparatorOrOffTheBoardShowsAnErrorAndMovesNothing()
	{
		// One message has no ; separator and one names column 7, past the last column 6.
		String[] bad = { "13", "1;7" };
		for(int i = 0; i < bad.length; i++)
		{
			// A known screen is set first so that the Alert raised below can be told from it.
			Display.getDisplay(midlet).setCurrent(midlet.getConnectForm());
			Phone.waitFor(midlet, midlet.getConnectForm());
			new BTGameProtocol(GameData.MAKE_MOVE, midlet).handleInput(bad[i]);
			Phone.waitUntil(() -> Display.getDisplay(midlet).getCurrent() instanceof Alert);
			Alert alert = (Alert) Display.getDisplay(midlet).getCurrent();
			// bad[i] labels which message failed.
			assertEquals(bad[i], AlertType.ERROR, alert.getType());
			assertEquals(0, Phone.pieces(midlet));
		}
	}
}

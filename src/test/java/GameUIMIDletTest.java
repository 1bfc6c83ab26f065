/*
 * Walks the menus of a newly started MIDlet: Play Mode to the role form, back, then Exit.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameUIMIDletTest
{
	@Test
	public void playModeLeadsToDeviceRoleAndBackThenExits()
	{
		GameUIMIDlet midlet = Phone.start();
		assertNotNull(midlet.getImageItem().getImage());

		midlet.commandAction(midlet.getOkConnect(), midlet.getConnectForm());
		Form roleForm = midlet.getBluetoothFrm();
		Phone.waitFor(midlet, roleForm);
		ChoiceGroup roles = (ChoiceGroup) roleForm.get(0);
		// The role form holds only the choice of Server or Client.
		assertEquals(1, roleForm.size());
		assertEquals("Server", roles.getString(0));
		assertEquals("Client", roles.getString(1));

		midlet.commandAction(midlet.getExitCommand1(), roleForm);
		Phone.waitFor(midlet, midlet.getConnectForm());

		midlet.commandAction(midlet.getExitCommand3(), midlet.getConnectForm());
		// Exit destroys the MIDlet, so the emulator no longer reports it as current.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}

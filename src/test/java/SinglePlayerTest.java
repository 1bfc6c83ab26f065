/*
 * The computer's reply runs inside the same key press, on the caller's thread, so both pieces are
 * on the board with no waiting.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SinglePlayerTest
{
	@Test
	public void thePhoneAnswersThePlayersDrop()
	{
		GameUIMIDlet midlet = Phone.start();
		midlet.commandAction(midlet.getSingleCmd(), midlet.getConnectForm());
		GameUICanvas canvas = midlet.getCanvas();
		Phone.waitFor(midlet, canvas);

		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertEquals(0, canvas.engine.getBoard()[3][0]);
		assertEquals(2, Phone.pieces(midlet));
	}
}

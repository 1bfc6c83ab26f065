import java.io.IOException;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen: draws the board, the column being chosen and a status line. Left and right
 * choose the column, fire drops the local player's piece.
 */
public class GameUICanvas extends Canvas implements CommandListener
{
	// The colours of player 0 (server) and player 1 (client):
	private static final int[] COLOURS = { 0xDD0000, 0xEEDD00 };
	// How many plies the phone looks ahead in single play: it sees a three that would become two
	// threats, and answers at once.
	private static final int LEVEL = 4;

	private GameUIMIDlet midlet;
	GameEngine engine = new GameEngine();
	private int column = 3;
	private String status = "Your turn";
	// In Bluetooth play, false while the other player is to move:
	boolean myTurn = true;
	private Command resetCmd = new Command("Reset", Command.SCREEN, 1);
	private Command exitCmd = new Command("Exit", Command.EXIT, 0);

	public GameUICanvas(GameUIMIDlet midlet)
	{
		this.midlet = midlet;
		addCommand(resetCmd);
		addCommand(exitCmd);
		setCommandListener(this);
	}

	// A clear board, on which the local player moves first:
	public void newGame()
	{
		newGame(true);
	}

	// No turn while the board is cleared, so that no drop lands between the board and the turn.
	void newGame(boolean myTurn)
	{
		// newGame(boolean) sets myTurn to false first, clears the board, then sets the turn it was
		// given.
		this.myTurn = false;
		engine = new GameEngine();
		column = 3;
		this.myTurn = myTurn;
		showStatus();
	}

	// Closes the Bluetooth link, if one is open, and goes back to the role choice.
	public void closeGame() throws IOException
	{
		StreamConnection connection = BTGameProtocol.connection;
		if(connection == null)
			return;
		// The shared field is cleared before anything is closed, so a second call returns at the
		// null check.
		BTGameProtocol.connection = null;
		BTGameProtocol.inputData.close();
		BTGameProtocol.outputData.close();
		connection.close();
		newGame();
		midlet.switchDisplayable(null, midlet.getBluetoothFrm());
	}

	public void setStatus(String status)
	{
		this.status = status;
		repaint();
	}

	// The other player's piece, as it came over the link. When it ends the game, nothing reads
	// the link on this side, so a thread waits there for the other player's reset or exit.
	public void makeRemoteMove(int player, int xPos)
	{
		engine.makeMove(player, xPos);
		// After the other player's piece, the local player is always to move.
		myTurn = true;
		showStatus();
		if(isOver())
			start(GameData.WAIT_FOR_RESET);
	}

	// Against the phone, Reset clears the board and Exit goes back to Play Mode. Over the link
	// they go in turn too, so that the other side is reading it.
	public void commandAction(Command command, Displayable displayable)
	{
		if(GameData.gameProtocol == GameData.SINGLE_PLAYER)
		{
			if(command == resetCmd)
				newGame();
			else
				midlet.switchDisplayable(null, midlet.getConnectForm());
		}
		else if(myTurn || isOver())
			start(command == resetCmd ? GameData.RESET_GAME : GameData.EXIT_GAME);
	}

	protected void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		if(action == LEFT && column > 0)
			column--;
		else if(action == RIGHT && column < GameState.COLUMNS - 1)
			column++;
		else if(action == FIRE)
			drop();
		repaint();
	}

	// Drops the local player's piece in the chosen column:
	private void drop()
	{
		if(!myTurn || isOver())
			return;
		// Element 1 of the result is the row, and it is negative when the column is full. In that
		// case the turn stays.
		if(engine.makeMove(GameUIMIDlet.currentGame.getLocalPlayer(), column)[1] < 0)
		{
			setStatus("Column full, choose another");
			return;
		}
		GameUIMIDlet.currentGame.setMoveX(column);
		// In single play the turn stays here, because the phone answers within this same call.
		myTurn = GameData.gameProtocol != GameData.BLUETOOTH;
		// The phone does not move once the player's drop has ended the game.
		if(GameData.gameProtocol == GameData.SINGLE_PLAYER && !isOver())
			engine.computerMove(1 - GameUIMIDlet.currentGame.getLocalPlayer(), LEVEL);
		showStatus();
		// myTurn is false only in Bluetooth play, so only then does the move go over the link.
		if(!myTurn)
			start(GameData.MAKE_MOVE);
	}

	private boolean isOver()
	{
		return engine.isWinner(0) || engine.isWinner(1) || engine.isTie();
	}

	// Who won, a tie, or whose turn it is:
	private void showStatus()
	{
		int player = GameUIMIDlet.currentGame.getLocalPlayer();
		if(engine.isWinner(player))
			setStatus("You win!");
		else if(engine.isWinner(1 - player))
			setStatus("You lose!");
		else if(engine.isTie())
			setStatus("Tie game");
		else
			setStatus(myTurn ? "Your turn" : "Thinking...");
	}

	private void start(int action)
	{
		new Thread(new BTGameProtocol(action, midlet)).start();
	}

	protected void paint(Graphics g)
	{
		int width = getWidth(), height = getHeight();
		int lineHeight = g.getFont().getHeight();
		// Six rows of the board and one above it for the piece being placed:
		int cell = Math.min(width / GameState.COLUMNS, (height - lineHeight - 4) / (GameState.ROWS + 1));
		int left = (width - GameState.COLUMNS * cell) / 2;
		int[][] board = engine.getBoard();

		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		g.setColor(COLOURS[GameUIMIDlet.currentGame.getLocalPlayer()]);
		// The local player's piece is drawn in the top strip, above the chosen column.
		g.fillArc(left + column * cell + 2, 2, cell - 4, cell - 4, 0, 360);
		g.setColor(0x0000CC);
		g.fillRect(left, cell, GameState.COLUMNS * cell, GameState.ROWS * cell);
		for(int x = 0; x < GameState.COLUMNS; x++)
		{
			for(int y = 0; y < GameState.ROWS; y++)
			{
				g.setColor(board[x][y] == GameState.EMPTY ? 0xFFFFFF : COLOURS[board[x][y]]);
				// Row y is drawn at (ROWS - y) * cell, so row 0 is at the bottom and row 5 sits
				// just under the top strip.
				g.fillArc(left + x * cell + 2, (GameState.ROWS - y) * cell + 2, cell - 4, cell - 4, 0, 360);
			}
		}
		g.setColor(0x000000);
		// The status line goes directly under the board, at 7 cells down.
		g.drawString(status, width / 2, (GameState.ROWS + 1) * cell + 2, Graphics.TOP | Graphics.HCENTER);
	}
}

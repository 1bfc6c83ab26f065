/**
 * Holds one side's view of a game: its player number, the opponent's number, its last move column,
 * a payload string and a remote address. The static constants are the action codes that pick a
 * branch in the Bluetooth protocol's run and the control messages sent over the link.
 */
public class GameData 
{
	public final static int START_SERVER_AND_SEND_INV = 0;
	public final static int START_SERVER = 1;
	public final static int MAKE_MOVE = 2;
	/**
	 * RESET_GAME and EXIT_GAME are negative, so a "-1;-1" or "-2;-2" message cannot be taken for a
	 * real move, whose player is 0 or 1 and whose column is not negative.
	 */
	public final static int RESET_GAME = -1;
	public final static int EXIT_GAME = -2;
	public final static int SMS = 5;
	public final static int BLUETOOTH = 6;
	public final static int BT_SERVER_START = 7;
	public final static int BT_CLIENT_START = 8;
	public final static int CONNECT_TO_SERVER = 9;
	public final static int SINGLE_PLAYER = 11;
	public final static int SAVE_GAME = -12;
	public final static int RESUME_GAME = -13;
	public final static int GET_SAVED_LIST = 14;
	public final static int WAIT_FOR_RESET = 15;
	
	/**
	 * Shared by all games; the MIDlet sets it to BLUETOOTH or SINGLE_PLAYER when a play mode is
	 * chosen.
	 */
	public static int gameProtocol;
	
	private int localPlayer;
	private int remotePlayer;
	/**
	 * Column of the local player's latest move, sent with localPlayer as "player;column"; the
	 * MIDlet starts it at -1.
	 */
	private int moveX;
	private String gamePayload;
	private String remoteAddress;
	
	public GameData() 
	{
	}
	public GameData(int localPlayer,int remotePlayer,int moveX,
				    String gamePayload,String remoteAddress) 
	{
		this.localPlayer = localPlayer;
		this.remotePlayer = remotePlayer;
		this.moveX = moveX;
		this.gamePayload = gamePayload;
		this.remoteAddress = remoteAddress;
	}
	
	public int getMoveX() 
	{
		return moveX;
	}
	public String getRemoteAddress() 
	{
		return remoteAddress;
	}
	public int getLocalPlayer() 
	{
		return localPlayer;
	}
	public String getGamePayload() 
	{
		return gamePayload;
	}
	
	public void setMoveX(int moveX) 
	{
		this.moveX = moveX;
	}
	public void setLocalPlayer(int localPlayer) 
	{
		this.localPlayer = localPlayer;
	}
	public void setRemoteAddress(String remoteAddress) 
	{
		this.remoteAddress = remoteAddress;
	}
	public void setGamePayload(String gamePayload) 
	{
		this.gamePayload = gamePayload;
	}
	
	
	
}

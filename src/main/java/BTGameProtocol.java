import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

/**
 * Runs one Bluetooth step per thread, picked by the action code given at construction; the
 * connection and its streams are static so every later instance reuses the link opened by the
 * first.
 */
public class BTGameProtocol implements Runnable, DiscoveryListener
{
private GameUIMIDlet ui;
private int action;
/**
 * Null until a server accept or client connect succeeds; the move, exit, reset and wait actions do
 * nothing while it is null.
 */
public static StreamConnection connection = null;
public static DataOutputStream outputData;
public static DataInputStream inputData;
/**
 * Filled by the client inquiry with a fresh ten-slot array; the device-index constructor reads
 * from it, so that constructor fails if no inquiry has run.
 */
public static RemoteDevice remoteDevices[];
private RemoteDevice currentDevice;
private int deviceCount;
/**
 * True while a thread is blocked reading the link; a move is then sent without a second read, so
 * that the one reader gets the answer.
 */
static volatile boolean reading;
static LocalDevice localdevice;
static DiscoveryAgent discoveryagent;
String clientURL;

public BTGameProtocol(int action, GameUIMIDlet ui)
{
	this.ui = ui;
	this.action = action;
}
/**
 * Only for connecting to a server; deviceIndex must be a valid slot in remoteDevices, and a slot
 * that was never filled gives a null device.
 */
public BTGameProtocol(int action, int deviceIndex, GameUIMIDlet ui)
{
	this(action, ui);
	currentDevice = remoteDevices[deviceIndex];
	
}
/**
 * Every branch swallows exceptions into the status list, so a failed step leaves the game waiting
 * with no retry.
 */
public void run()
{
	try
    {                                        
		// Server side: blocks in acceptAndOpen until one client connects, then blocks again
		// reading that client's first move.
		if(action == GameData.BT_SERVER_START)
	    {
			localdevice = LocalDevice.getLocalDevice();
			localdevice.setDiscoverable(DiscoveryAgent.GIAC);
		    StreamConnectionNotifier notifier = null;
	        // The service UUID here must match the one the client searches for in
	        // CONNECT_TO_SERVER and inquiryCompleted, or the client never finds this server.
	        String url = "btspp://localhost:00112233445566778899AABBCCDDEEFF;name=connect4server";
	        notifier = (StreamConnectionNotifier)Connector.open(url);
	        
	        //show that the connection notifier is open
	        Displayable d = ui.getDisplay().getCurrent();
	        ui.getDisplay().setCurrent(new Alert("conn opened."), d);

		    localdevice.getRecord(notifier);
		    ui.getBluetoothFrm().setTicker(new Ticker("Server Stated. Waiting for client..."));
	        // Blocks this thread until a client connects; the ticker text is set first because
	        // nothing updates it during the wait.
	        try {
	        	connection = notifier.acceptAndOpen();
	        } finally {
	        	// One client a game: the service is withdrawn so no later search finds it.
	        	notifier.close();
	        }
	        
		    ui.getBluetoothFrm().setTicker(new Ticker("Client connected. Waiting for move..."));
	                
	    	InputStream input = connection.openInputStream();
	    	OutputStream output = connection.openOutputStream();
	    	inputData = new DataInputStream(input);
	    	outputData = new DataOutputStream(output);
	
	    	// The server expects the client to move first; an empty string is ignored instead of
	    	// parsed.
	    	String line = readLine();
	    	System.out.println("Server recived: " + line);
	    	if(!line.equals(""))
	    	   handleInput(line);
	    }
	    else if (action == GameData.BT_CLIENT_START) 
	    {
            //inquiry
	        localdevice = LocalDevice.getLocalDevice();
	        localdevice.setDiscoverable(DiscoveryAgent.GIAC);
	        ui.getList().append("Got local device", null);
	        ui.getDisplay().setCurrent(ui.getList());

 	        discoveryagent = localdevice.getDiscoveryAgent();
 	        ui.getList().append("Got discovery agent", null);
 	        // A new array on each client start drops devices found in earlier inquiries.
 	        remoteDevices = new RemoteDevice[10];
	        deviceCount = 0;

	        //remove all devices from choicegroup
	        for(int i = ui.getDevicesChoice().size() - 1; i >= 0; i--) 
			{
				ui.getDevicesChoice().delete(i);
			}
	        ui.getList().append("Inquiry startting", null);
		    // startInquiry returns at once; results arrive through deviceDiscovered and
		    // inquiryCompleted on the discovery thread.
		    boolean r = discoveryagent.startInquiry(DiscoveryAgent.GIAC, this);
		    System.out.println("Is Inquiring: " + r);
	        ui.getList().append("Discovery started: " + r, null);

	    }
	    else if (action == GameData.CONNECT_TO_SERVER) 
	    {
			ui.getList().append("Service Search starting...", null);
		    // Needs discoveryagent set by an earlier BT_CLIENT_START; otherwise this throws and
		    // the error goes to the list.
		    discoveryagent.searchServices(null, 
		                                    new UUID[] {new UUID("00112233445566778899AABBCCDDEEFF", false)}, 
		                                    currentDevice, this);
	    }
	    else if (action == GameData.MAKE_MOVE) 
	    {
	    	// Sends one move and then blocks until the peer answers, so moves strictly alternate
	    	// over the link; a thread already reading the link gets the answer instead.
	    	if(connection != null)
	    	{
	    		//move will be in format move from player;move X
	    		String movedata = GameUIMIDlet.currentGame.getLocalPlayer() + ";" + GameUIMIDlet.currentGame.getMoveX();
				outputData.writeUTF(movedata);
				outputData.flush();
				Thread.sleep(500);
		    	System.out.println("Sending Move: " + movedata);
		    	if(!reading)
		    	{
		    		String line = readLine();
		    		System.out.println("Recieved Move: " + line);
		    		if(!line.equals(""))
		    			handleInput(line);
		    	}
	    	}
	    }
	    else if(action == GameData.EXIT_GAME)
	    {
	    	if(connection != null)
	    	{
	    		// Exit uses EXIT_GAME on both sides of the separator, "-2;-2"; handleInput treats
	    		// that pair as a control message, not a move.
	    		String exitString = GameData.EXIT_GAME+";"+GameData.EXIT_GAME;
	    		outputData.writeUTF(exitString);
				outputData.flush();
				System.out.println("Exit sent: " + exitString );
				
		    	//close the game
		    	ui.getCanvas().closeGame();
				
		    	ui.getDisplay().setCurrent(ui.getBluetoothFrm());
	    	}
	    }
	    else if(action == GameData.RESET_GAME)
	    {
	    	if(connection != null)
	    	{
	    		
	    		// Reset sends "-1;-1"; the local board is cleared right after sending, without
	    		// waiting for the peer.
	    		String data = GameData.RESET_GAME+";"+GameData.RESET_GAME;
	    		outputData.writeUTF(data);
				outputData.flush();
				System.out.println("Reset sent: " + data );
	    		
				ui.getCanvas().newGame();
				
	    	}
	    	
	    }
	    else if(action == GameData.WAIT_FOR_RESET)
	    {
	    	if(connection != null)
	    	{
			   	// Blocks for the peer's next message after a game ends, which may be a reset, an
			   	// exit or a move.
			   	String line = readLine();
		    	System.out.println("Waiting for winner: " + line);
		    	if(!line.equals(""))
		    		handleInput(line);
	    	}
	    }
    
    }catch(Exception e)
    {
		ui.getList().append(e.getMessage(), null);

		e.printStackTrace();
    }
}
private static String readLine() throws IOException
{
	reading = true;
	try
	{
		return inputData.readUTF();
	}
	finally
	{
		reading = false;
	}
}
/**
 * Parses one "player;column" message. Reset and exit pairs are checked before the range check
 * because their values are negative.
 */
public void handleInput(String moveData)
{
	try
    {
		// With no ';' present, limit is -1 and substring throws; the outer catch turns that into
		// an error alert.
		int limit = moveData.indexOf(';');

    	int rPlayer = -1;
    	int rmove = -1;
    	
    	//move will be in format move from player;move X
    	rPlayer = Integer.parseInt(moveData.substring(0, limit));
    	rmove = Integer.parseInt(moveData.substring(limit+1, moveData.length()));
    	
    	//If the other player wanted to reset the game
    	if(rPlayer == GameData.RESET_GAME && rmove == GameData.RESET_GAME)
    	{
    		System.out.println("Reset recived: " + moveData);

    		// After a reset the other side moves first, so this side reads straight away; a read
    		// failure leaves line empty and shows the error.
    		ui.getCanvas().newGame(false);
    		ui.getCanvas().setStatus("Thinking...");
    		String line = "";
    		try {
				line = readLine();
			} catch (IOException e) {
				ui.getDisplay().setCurrent(new Alert("Error",e.getMessage(), null, AlertType.ERROR));
				e.printStackTrace();
			}
	    	System.out.println("reading after reset: " + line);
	    	if(!line.equals(""))
	    		handleInput(line);
    		return;
    	}
    	
    	//if other player left the game 
    	if(rPlayer == GameData.EXIT_GAME && rmove == GameData.EXIT_GAME)
    	{
    		System.out.println("Exit recived: " + moveData);
    		try 
    		{
    			ui.getCanvas().closeGame();

    		} 
    		catch (IOException e) 
    		{
				e.printStackTrace();
			}
    		return;
    	}

    	//players are 0 (server) or 1 (client); the board has 7 columns
    	if(rPlayer < 0 || rPlayer > 1 || rmove < 0 || rmove >= GameState.COLUMNS)
    	{
    		throw new IllegalArgumentException("Invalid move: " + moveData);
    	}

    	if(ui.getDisplay().getCurrent() != ui.getCanvas())
    	{
    		ui.getDisplay().setCurrent(ui.getCanvas());
    	}

  
    	// The canvas is shown before the move so the drop is drawn on the visible screen.
    	ui.getCanvas().makeRemoteMove(rPlayer,rmove);
    	
    			
    }
    catch(Exception e)
    {
        ui.getDisplay().setCurrent(new Alert("Error",e.getMessage(), null, AlertType.ERROR));
    	e.printStackTrace();
    }
	
}
/**
 * Each device found goes into remoteDevices and, by its name, into the device choice; the last one
 * is searched for the game first.
 */
public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass)
{
	currentDevice =  remoteDevice;
	remoteDevices[deviceCount++] = remoteDevice;
	String name = remoteDevice.getBluetoothAddress();
	try
	{
		name = remoteDevice.getFriendlyName(false);
	}
	catch(IOException e)
	{
		e.printStackTrace();
	}
	ui.getDevicesChoice().append(name, null);
}
public void inquiryCompleted(int discType)
{
	try
    {
		ui.getList().append("Inq.comp. Searching for service.", null);
        // Waits five seconds before the service search; currentDevice is null if nothing was
        // found, and searchServices then throws.
        Thread.sleep(5000);
        discoveryagent.searchServices(null, 
                                                new UUID[] {new UUID("00112233445566778899AABBCCDDEEFF", false)}, 
                                                currentDevice, this);
    }
    catch(Exception e)
    {
    	e.printStackTrace();
        ui.getDisplay().setCurrent(new Alert("Error",e.getMessage(), null, AlertType.ERROR),ui.getBluetoothFrm());
    }
}
/**
 * When the game was not found on the device, the player picks another found device.
 */
public void serviceSearchCompleted(int transID, int respCode)
{
	if(respCode != SERVICE_SEARCH_COMPLETED)
		ui.getDisplay().setCurrent(ui.getDeviceFrm());
}

public void servicesDiscovered(int transID, ServiceRecord[] srv)
{
	try
    {
		// Uses the first record only; an empty array throws and ends in the error alert.
		ServiceRecord record = srv[0];
		ui.getList().append("Service Discovered", null);
		System.out.println("Service Discovered: " + record.getHostDevice().getBluetoothAddress());
		// getConnectionURL(0, false) asks for no authentication and lets either side be master.
		clientURL = record.getConnectionURL(0,false);
		   
		//create the connection
		connection = (StreamConnection)Connector.open(clientURL);
		   
		//open streams
		outputData = new DataOutputStream(connection.openOutputStream());
		inputData = new DataInputStream(connection.openInputStream());
		   
		if(ui.getDisplay().getCurrent() != ui.getCanvas())
			ui.getDisplay().setCurrent(ui.getCanvas());		
	}
    catch(Exception e)
    {
        ui.getDisplay().setCurrent(new Alert("Error",e.getMessage(), null, AlertType.ERROR));
    	e.printStackTrace();
    }

}
}

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

/**
 * Builds the screens lazily through getters and starts a protocol thread for every network step so
 * the event thread is not blocked.
 */
public class GameUIMIDlet extends MIDlet implements CommandListener {
    private boolean midletPaused = false;

    private int port = 5000; // SMS port used to play
    
    // Information to manage current games being played:
    public static GameData currentGame;

    /**
     * Replaced by initialize; only the instance built there is on the Bluetooth form.
     */
    private ChoiceGroup roleChoice = new ChoiceGroup("Connect AS",Choice.EXCLUSIVE,new String[]{"Server","Client"},null);

    Display display;
    
    GameUICanvas canvas;
    private Form connectForm;
    private ImageItem imageItem;
    private StringItem stringItem;
    private Form bluetoothFrm;
    private Form deviceFrm;
    private ChoiceGroup devicesChoice;
    private List list;
    private Command cmdSend;
    private Command joinCmd;
    private Command inviteCmd;
    private Command playCmd;
    private Command backCommand1;
    private Command backCommand;
    private Command exitCommand2;
    private Command singleCmd;
    private Command okConnect;
    private Command okRole;
    private Command exitCommand3;
    private Command okConnect1;
    private Command exitCommand1;
    private Command exitCommand4;
    private Command okCommand;
    private Command exitCommand;
    private Command resumeCmd;
    private Command exitCommand5;
    private Command okCommand1;
    private Command okCommand2;
    private Ticker ticker;
    /**
     * The GameUIMIDlet constructor.
     */
    public GameUIMIDlet() {
    }

    /**
     * Must run once; a second call would add another role choice to the same form.
     */
    private void initialize() {

        roleChoice = new ChoiceGroup("Connect AS",Choice.EXCLUSIVE,new String[]{"Server","Client"},null);
        getBluetoothFrm().append(roleChoice);
    }
    /**
     * Performs an action assigned to the Mobile Device - MIDlet Started point.
     */
    public void startMIDlet() {
        switchDisplayable(null, getConnectForm());
    }
    /**
     * Performs an action assigned to the Mobile Device - MIDlet Resumed point.
     */
    public void resumeMIDlet() {
    }
    /**
     * Switches a current displayable in a display. The <code>display</code> instance is taken from <code>getDisplay</code> method. This method is used by all actions in the design for switching displayable.
     * @param alert the Alert which is temporarily set to the display; if <code>null</code>, then <code>nextDisplayable</code> is set immediately
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command that ws invoked
     * @param displayable the Displayable where the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == bluetoothFrm) {
            if (command == exitCommand1) {
                switchDisplayable(null, getConnectForm());
            } else if (command == okRole) {
                //check whether we should create a server or a client
                if (roleChoice.isSelected(0))  {
                    //create a new GAMEDATA object::
                	currentGame = new GameData(0,1,-1,"","") ;
                	
                	BTGameProtocol serverProtocol = new BTGameProtocol(GameData.BT_SERVER_START, GameUIMIDlet.this);
                	Thread thread = new Thread(serverProtocol);
        			thread.start();
                } else {
                  //create a new GAMEDATA object::
                	  currentGame = new GameData(1,1,-1,"","") ;
                  
                    BTGameProtocol clientProtocol = new BTGameProtocol(GameData.BT_CLIENT_START, GameUIMIDlet.this);
                    Thread thread = new Thread(clientProtocol);
        			thread.start();
        			System.out.println("Sleeping Thread!");

                }
            }
        } else if (displayable == connectForm) {
            if (command == exitCommand3) {
                exitMIDlet();

            } else if (command == okConnect) {
            	GameData.gameProtocol = GameData.BLUETOOTH;
            	Display.getDisplay(this).setCurrent(getBluetoothFrm());
            } else if (command == singleCmd) {
                GameData.gameProtocol = GameData.SINGLE_PLAYER;
                currentGame = new GameData(0,1,-1,"","");
                getCanvas().newGame();
                switchDisplayable(null, getCanvas());
            }
        } else if (displayable == deviceFrm) {
            if (command == exitCommand4) {
                switchDisplayable(null, getBluetoothFrm());
            } else if (command == okConnect1) {
                // Nothing happens when no device is selected, which guards the index passed to the
                // protocol.
                if(devicesChoice.getSelectedIndex() >= 0)
                {
                	try
                	{
                		// Sleeps on the event thread, so the interface freezes for two seconds.
                		Thread.sleep(2000);
                	}catch(InterruptedException e)
                	{
                		e.printStackTrace();
                	}
                	// The index comes from the choice group and must line up with remoteDevices.
                	BTGameProtocol connectProtocol = new BTGameProtocol(GameData.CONNECT_TO_SERVER, devicesChoice.getSelectedIndex(),GameUIMIDlet.this);
                	Thread connectThread = new Thread(connectProtocol);
                	connectThread.start();
                }
            }
        } else if (displayable == list) {
            // SELECT_COMMAND returns early because listAction only reads the selection.
            if (command == List.SELECT_COMMAND) {
                listAction();
                return;
            }
            else if (command == okCommand2) {
                switchDisplayable(null, getBluetoothFrm());
            }

        }
    }

    /**
     * Returns an initiliazed instance of cmdSend component.
     * @return the initialized component instance
     */
    public Command getCmdSend() {
        if (cmdSend == null) {
            cmdSend = new Command("Send", Command.OK, 0);
        }
        return cmdSend;
    }

    /**
     * Returns an initiliazed instance of inviteCmd component.
     * @return the initialized component instance
     */
    public Command getInviteCmd() {
        if (inviteCmd == null) {
            inviteCmd = new Command("Invite", Command.OK, 2);
        }
        return inviteCmd;
    }

    /**
     * Returns an initiliazed instance of joinCmd component.
     * @return the initialized component instance
     */
    public Command getJoinCmd() {
        if (joinCmd == null) {
            joinCmd = new Command("Join", Command.BACK, 1);
        }
        return joinCmd;
    }

    /**
     * Returns an initiliazed instance of ticker component.
     * @return the initialized component instance
     */
    public Ticker getTicker() {
        if (ticker == null) {
            ticker = new Ticker("Play Connect 4 with SMS");
        }
        return ticker;
    }

    /**
     * Returns an initiliazed instance of playCmd component.
     * @return the initialized component instance
     */
    public Command getPlayCmd() {
        if (playCmd == null) {
            playCmd = new Command("Play", Command.OK, 0);
        }
        return playCmd;
    }

    /**
     * Returns an initiliazed instance of backCommand component.
     * @return the initialized component instance
     */
    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command("Back", Command.BACK, 0);
        }
        return backCommand;
    }

    /**
     * Returns an initiliazed instance of backCommand1 component.
     * @return the initialized component instance
     */
    public Command getBackCommand1() {
        if (backCommand1 == null) {
            backCommand1 = new Command("Back", Command.BACK, 0);
        }
        return backCommand1;
    }

    /**
     * Returns an initiliazed instance of exitCommand2 component.
     * @return the initialized component instance
     */
    public Command getExitCommand2() {
        if (exitCommand2 == null) {
            exitCommand2 = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand2;
    }

    private Image image;

    /**
     * Returns an initiliazed instance of image component.
     * @return the initialized component instance
     */
    public Image getImage() {
        if (image == null) {
            try {
                // A failed load leaves image null and the item shows its alternate text.
                image = Image.createImage("/bigconnect-pic.jpg");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    /**
     * Returns an initiliazed instance of singleCmd component.
     * @return the initialized component instance
     */
    public Command getSingleCmd() {
        if (singleCmd == null) {
            singleCmd = new Command("Single Player", Command.OK, 3);
        }
        return singleCmd;
    }

    /**
     * Returns an initiliazed instance of connectForm component.
     * @return the initialized component instance
     */
    public Form getConnectForm() {
        if (connectForm == null) {
            connectForm = new Form("Play Mode", new Item[] { getStringItem(), getImageItem() });
            connectForm.addCommand(getOkConnect());
            connectForm.addCommand(getSingleCmd());
            connectForm.addCommand(getExitCommand3());
            connectForm.setCommandListener(this);
        }
        return connectForm;
    }

    /**
     * Returns an initiliazed instance of okConnect component.
     * @return the initialized component instance
     */
    public Command getOkConnect() {
        if (okConnect == null) {
            okConnect = new Command("Ok", Command.OK, 0);
        }
        return okConnect;
    }

    /**
     * Returns an initiliazed instance of exitCommand3 component.
     * @return the initialized component instance
     */
    public Command getExitCommand3() {
        if (exitCommand3 == null) {
            exitCommand3 = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand3;
    }

    /**
     * Returns an initiliazed instance of bluetoothFrm component.
     * @return the initialized component instance
     */
    public Form getBluetoothFrm() {
        if (bluetoothFrm == null) {
            bluetoothFrm = new Form("Select Device Role", new Item[] {});
            bluetoothFrm.addCommand(getOkRole());
            bluetoothFrm.addCommand(getExitCommand1());
            bluetoothFrm.setCommandListener(this);
        }
        return bluetoothFrm;
    }

    /**
     * Returns an initiliazed instance of okRole component.
     * @return the initialized component instance
     */
    public Command getOkRole() {
        if (okRole == null) {
            okRole = new Command("Ok", Command.OK, 0);
        }
        return okRole;
    }

    /**
     * Returns an initiliazed instance of exitCommand1 component.
     * @return the initialized component instance
     */
    public Command getExitCommand1() {
        if (exitCommand1 == null) {
            exitCommand1 = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand1;
    }

    /**
     * Returns an initiliazed instance of deviceFrm component.
     * @return the initialized component instance
     */
    public Form getDeviceFrm() {
        if (deviceFrm == null) {
            deviceFrm = new Form("Select Device", new Item[] { getDevicesChoice() });
            deviceFrm.addCommand(getOkConnect1());
            deviceFrm.addCommand(getExitCommand4());
            deviceFrm.setCommandListener(this);
        }
        return deviceFrm;
    }

    /**
     * Returns an initiliazed instance of devicesChoice component.
     * @return the initialized component instance
     */
    public ChoiceGroup getDevicesChoice() {
        if (devicesChoice == null) {
            devicesChoice = new ChoiceGroup("", Choice.EXCLUSIVE);
        }
        return devicesChoice;
    }

    /**
     * Returns an initiliazed instance of okConnect1 component.
     * @return the initialized component instance
     */
    public Command getOkConnect1() {
        if (okConnect1 == null) {
            okConnect1 = new Command("Ok", Command.OK, 0);
        }
        return okConnect1;
    }

    /**
     * Returns an initiliazed instance of exitCommand4 component.
     * @return the initialized component instance
     */
    public Command getExitCommand4() {
        if (exitCommand4 == null) {
            exitCommand4 = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand4;
    }

    /**
     * Returns an initiliazed instance of okCommand component.
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Ok", Command.OK, 0);
        }
        return okCommand;
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of resumeCmd component.
     * @return the initialized component instance
     */
    public Command getResumeCmd() {
        if (resumeCmd == null) {
            resumeCmd = new Command("Resume", Command.OK, 0);
        }
        return resumeCmd;
    }

    /**
     * Returns an initiliazed instance of okCommand1 component.
     * @return the initialized component instance
     */
    public Command getOkCommand1() {
        if (okCommand1 == null) {
            okCommand1 = new Command("Resume", Command.OK, 0);
        }
        return okCommand1;
    }

    /**
     * Returns an initiliazed instance of exitCommand5 component.
     * @return the initialized component instance
     */
    public Command getExitCommand5() {
        if (exitCommand5 == null) {
            exitCommand5 = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand5;
    }

    /**
     * Returns an initiliazed instance of stringItem component.
     * @return the initialized component instance
     */
    public StringItem getStringItem() {
        if (stringItem == null) {
            stringItem = new StringItem("Bluetooth Mode", "You can play the game using Bluetooth peer.");
        }
        return stringItem;
    }

    /**
     * Returns an initiliazed instance of imageItem component.
     * @return the initialized component instance
     */
    public ImageItem getImageItem() {
        if (imageItem == null) {
            imageItem = new ImageItem("", getImage(), 0, "<Missing Image>");
        }
        return imageItem;
    }

    /**
     * Returns an initiliazed instance of list component.
     * @return the initialized component instance
     */
    public List getList() {
        if (list == null) {
            list = new List("list", Choice.IMPLICIT);
            list.addCommand(getOkCommand2());
            list.setCommandListener(this);
        }
        return list;
    }

    /**
     * Performs an action assigned to the selected list element in the list component.
     */
    public void listAction() {
        // Throws if nothing is selected, since getSelectedIndex is then -1.
        String __selectedString = getList().getString(getList().getSelectedIndex());
    }

    /**
     * Returns an initiliazed instance of okCommand2 component.
     * @return the initialized component instance
     */
    public Command getOkCommand2() {
        if (okCommand2 == null) {
            okCommand2 = new Command("Ok", Command.OK, 0);
        }
        return okCommand2;
    }


    /**
     * Constructs a connection string for the specified address.
     *
     * @param address phone number to connect to
     * @return a connection string that, e.g.,
     * "sms://+12345:5000" creates (if address =
     * "+12345")
     */
    public String validateAddress(String address) {
        return "sms://" + address + ":" + port;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay () {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // Clearing the display first means destroyApp runs without a visible screen.
        switchDisplayable (null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Returns this MIDlet instance.
     * @return the MIDlet instance
     */
    public GameUIMIDlet getUI() {
        return this;
    }

    /**
     * Called by the system to indicate to a midlet that it has entered the
     * Active state. Start the palpable MIDlet, or bring it back from a paused
     * state.
     */

    public void startApp() {
        // Setup runs only on the first start; a resume keeps the existing canvas and forms.
        if (midletPaused) {
            resumeMIDlet();
        } else {
        	//call initialize setup here
        	initialize();
        	// The canvas is created after the first screen is set, so getCanvas is null until this
        	// method finishes.
        	startMIDlet();
        	display = Display.getDisplay(this);
        	canvas = new GameUICanvas(this);
        }
        midletPaused = false;
    }


    /**
     * Called by the system to indicate that a temporary interruption, such as
     * an incoming phone call, request has halted the Active state. Inactive
     * state.
     */

    public void pauseApp() {
        midletPaused = true;
    }

    /**
     * Called by the system to indicate that the midlet is to enter the
     * Destroyed state. Clean up and release any resources here.
     *
     * @param unconditional
     */
    public void destroyApp(boolean unconditional) {
    	//close the canvas
    	try {
			// Throws a null pointer if the app is destroyed before startApp created the canvas.
			getCanvas().closeGame();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }


	public GameUICanvas getCanvas() {
		return canvas;
	}
}

/*
 * Fetches one numeric setting from the server, lets the user edit it on a SettingsScreen with save
 * and cancel commands, and sends it back. onEnter starts the fetch, or first goes through
 * LoginScreen when no customer is logged in. Each SettingsReceiver reports to onResult, which
 * either builds the form from the fetched value or returns to returnMenu. The requesting flag
 * holds the outcome of the last send and is cleared in onResult; run shows the waiting screen
 * every 500 ms while it is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class GameTipScreen extends BaseController implements Callback, CommandListener, Runnable {

	private javax.microedition.lcdui.Command cmdCancel = null;
	private javax.microedition.lcdui.Command cmdSave = null;
	
	private boolean requesting = false;
	
	private SettingsScreen viewSettings;
	private Canvas returnMenu = null;
	private int smsSetting = 0;
	private String fetchTipRequest = "<get_gametip ver=\"1.0\"></get_gametip>";

	public GameTipScreen(Display display, DialogListener listener, Canvas returnMenu) {
		super(display, listener, true);
		
		this.returnMenu = returnMenu;
	}

	public Displayable currentScreen() {
		return null;
	}
	
	public void onEnter() {
		fetchTip();
	}
	
	private void buildForm() {
		
		viewSettings = new SettingsScreen();
		
		cmdSave = new javax.microedition.lcdui.Command("Spara", javax.microedition.lcdui.Command.OK, 0);
		viewSettings.addCommand(cmdSave);
		
		cmdCancel = new javax.microedition.lcdui.Command("Avbryt", javax.microedition.lcdui.Command.CANCEL, 0);
		viewSettings.addCommand(cmdCancel);
		
		display.setCurrent(viewSettings);
		
		viewSettings.setCommandListener(this);
		
		viewSettings.setSmsSetting(smsSetting);
	}
	
	/**
	 * A false bGameTipResponse brings a value in iGameTipValue, so the form is built from it;
	 * otherwise the display goes back to returnMenu. A login result counts only when LoginScreen's
	 * context is viewSettings, the value fetchTip passed: confirm retries the fetch, refusal
	 * returns to the menu.
	 */
	public void onResult(Object sender, boolean confirm) {
		
		if (sender instanceof SettingsReceiver) {
			
			SettingsReceiver receiver = (SettingsReceiver) sender;
			
			if (!receiver.bGameTipResponse) {
				smsSetting = receiver.iGameTipValue;
				buildForm();
			} else
				display.setCurrent(returnMenu);
			
		} else if (sender instanceof LoginScreen && LoginScreen.getInstance().context == viewSettings) {
			if (confirm)
				fetchTip();
			else
				display.setCurrent(returnMenu);
		}
		
		requesting = false;
	}
	
	public void run() {
		while (requesting) {
			MessageScreen.getInstance().showWaiting(display);
			
			try { Thread.sleep(500); } catch (InterruptedException ie) {}
		}
	}
	
	public void updateLoginState() {
	}
	
	public void onHide() {
	}
	
	public void commandAction(Command c, Displayable d) {
		
		if (c == cmdCancel)
			cancel();
		
		if (c == cmdSave) {
			saveTip();
		}
	}
	
	public void saveTip() {
		smsSetting = viewSettings.getSmsSetting();
		
		sendTip();
	}
	
	public void cancel() {
		
		display.setCurrent(returnMenu);
	}
	
	/**
	 * With no customer the login screen is shown with this screen as its listener, so onResult
	 * resumes the flow afterwards.
	 */
	private void fetchTip() {
		if (ServerGateway.getInstance().customer == null) {
			LoginScreen.getInstance().show(display, viewSettings, this);
			return;
		}
		
		SettingsReceiver receiver = new SettingsReceiver(this);
		
		MessageScreen.getInstance().showWaiting(display);
		
		requesting = ServerGateway.getInstance().sendToHandler(fetchTipRequest, receiver);
	}
	
	private void sendTip() {
		SettingsReceiver receiver = new SettingsReceiver(this);
		
		// smsSetting is written as the text of the gametip element.
		String sendData = "<set_gametip ver=\"1.0\"><gametip>" + smsSetting + "</gametip></set_gametip>";
        
		MessageScreen.getInstance().showWaiting(display);
		
		requesting = ServerGateway.getInstance().sendToHandler(sendData, receiver);
	}
}

/*
 * Starts the application: on first start it sets up the display and server gateway, runs a self
 * test when the stored application GUID differs, loads graphics, then sends one batched startup
 * request whose response builds the main screen or shows an upgrade or error screen. Afterwards it
 * is the central listener: commandAction dispatches main-menu commands, onResult routes
 * completions from screens and loaders, and the setXVisible methods create, restart or drop the
 * game controllers kept in fields. Pending requests are cancelled through flushPending before most
 * navigation.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class SvenskaSpelMidlet extends MIDlet  implements DialogListener, ResponseHandler, CommandListener, Runnable {
	
	public Display display;
	private Command commandSelect = new Command("Välj", Command.SCREEN, 1);
	
	private MainScreen mainScreen;
	private MixenController mixenGame;
	private LangenController langenGame;
	private TrissGame trissGame;
	private TiaGame tiaGame;
	private BingoModule bingoGame;
	private WagerController lottoGame;

	/**
	 * Registers each listed product number with WagerListScreen before anything else runs; the
	 * numbers are used as they stand.
	 */
	public SvenskaSpelMidlet() {
		WagerListScreen.register(32);
		WagerListScreen.register(5);
		WagerListScreen.register(30);
		WagerListScreen.register(1);
		WagerListScreen.register(2);
		WagerListScreen.register(8);
		WagerListScreen.register(22);
		WagerListScreen.register(42);
		WagerListScreen.register(16);
		WagerListScreen.register(17);
	}
	
	/**
	 * display is null only before the first start, so resuming after pauseApp does not repeat the
	 * setup.
	 */
	public void startApp() throws MIDletStateChangeException {
        if (display == null)
            initialize();
	}
	
	public void pauseApp() {
	}
	
	public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
	
	private void initialize() {
        display = Display.getDisplay(this);
            
        MessageScreen.getInstance().showWaiting(display);

		// All four server addresses pass through serverUrl, so one Game-Server property redirects
		// every one of them.
		ServerGateway.getInstance().init(this, 
						serverUrl("http://www.lottery.example/isapi/"), 
			 serverUrl("https://mobile.lottery.example/isapi/"), 
			 serverUrl("http://www.lottery.example/mob/img/"), 
			 serverUrl("http://www.lottery.example/Notification/Notification.ashx"));
         
		AppUtils.midletName = getAppProperty("MIDlet-Name");
		AppUtils.midletVersion = getAppProperty("MIDlet-Version");

		checkSelfTest();
	}
	
	// The JAD property Game-Server, when present, replaces the scheme and host of the server's addresses.
	private String serverUrl(String url) {
		String server = getAppProperty("Game-Server");
		// Searching from index 8 skips the two slashes after either "http:" or "https:", so the
		// first slash found ends the host; the part from that slash on, such as "/isapi/", is
		// appended to the Game-Server value.
		return server == null ? url : server + url.substring(url.indexOf('/', 8));
	}
	
	/**
	 * Any failure opening or reading the store counts as a match, so startup goes on without the
	 * test. If Application-GUID is absent, the stored text never equals it and the test runs at
	 * every start.
	 */
	private void checkSelfTest() {
		
		RecordStore rs = null;
		boolean startNow = false;
		
		try {
			rs = RecordStore.openRecordStore("selftest", true);
			
			String currentAppId = getAppProperty("Application-GUID");
			String lastKnownAppId = "";
			
			if (rs.getNumRecords() > 0)
				lastKnownAppId = new String(rs.getRecord(1));
			
			// the self test runs when the stored GUID differs from the current one
			if (!lastKnownAppId.equals(currentAppId)) {
				
				MessagePage messagePage = new MessagePage("Kör självtest");
				display.setCurrent(messagePage);
				
				// When the test's MessagePage is confirmed with OK, commandAction hands it to
				// onResult, which stores the GUID and loads graphics; startApplication is not
				// called on this path.
				SelfTest selfTest = new SelfTest(this, messagePage, this);
				selfTest.startProbes();
			} else
				startNow = true;
		} catch (Exception e) {
			startNow = true;
		} finally {
			// Closed in finally, so the store is released before the self test or startApplication
			// carries on.
			if (rs != null) try { rs.closeRecordStore(); } catch (Exception e) {};
		}
		
		if (startNow)
			startApplication();
	}
	
	/**
	 * load gets this MIDlet as its listener; the GraphicsResources branch of onResult sends the
	 * startup request.
	 */
	private void startApplication() {
		MessageScreen.getInstance().showWaiting(display);
		
		GraphicsResources.load(this);
	}
	
	/**
	 * beforeCommand runs first for any command from the main screen. OK on a MessagePage goes to
	 * onResult; every other command first cancels a busy request through flushPending.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (displayable instanceof MainScreen)
			((MainScreen)displayable).beforeCommand();
		
		if (displayable instanceof MessagePage && command == GraphicsResources.cmdOk) {
			onResult(displayable, true);    		
		} else {
			flushPending();
			
    		if (command == GraphicsResources.cmdHelp)
    			openPlatformLink();
    		else if (command == GraphicsResources.cmdExit)
	        {
	        	destroyApp(true);
	        }
    		else if (command == GraphicsResources.cmdHome) {
    			
        		// Requests fresh live rounds; because mainScreen already exists, onResponse only
        		// updates and repaints it. Every game controller is then released, so the next
        		// open builds a new one.
        		ServerGateway.getInstance().sendRequest("<get_mixen_livespel ver=\"2.0\"/>", this);
        		
        		updateMainCommands();
        		display.setCurrent(mainScreen);        		
        		mainScreen.activate();
        		
        		setLangenVisible(false);
        		setMixenVisible(false, false, 0);
        		setTrissVisible(false, "");
        		setTiaVisible(false, "");
        		setBingoVisible(false, "");
        		setLottoVisible(false);
        		setStryktipsetVisible(false);
        		setBombenVisible(false);
        	}
    		else if (command == GraphicsResources.cmdLogin)
    			LoginScreen.getInstance().show(display, display.getCurrent(), this);
    		else if (command == GraphicsResources.cmdTransfer)
    			showTransfer();
    		else if (command == GraphicsResources.cmdMyGames)
    			showMyGames();
    		else if (command == GraphicsResources.cmdBecomeCustomer)
    			showRegistration();
    		else if (command == GraphicsResources.cmdLogout)
    		{
    			LoginScreen.getInstance().logout();
    			updateMainCommands();
    		}
    		else if (command == GraphicsResources.cmdAbout)
    			GuideScreen.getInstance().show(display, mainScreen);
    		else if (command == GraphicsResources.cmdGoalService)
    			showGoalService();
    		else if (command == GraphicsResources.cmdGameService)
    			showGameService();
    		else if (command == GraphicsResources.cmdRecommend)
    			showTipFriend();
    		else if (command == GraphicsResources.cmdNewVersion)
    			showUpgrade(mainScreen);
    		else if (command == commandSelect)
    			mainScreen.selectCurrent();
		}
	}
	
	/**
	 * Product numbers 1, 2 and 30, and any unlisted number, open nothing. 132 opens the same
	 * controller as 32 but with live set. Case 9 breaks instead of returning, with the same
	 * effect.
	 */
	public void openGame(int productId, String text) {
		flushPending();
		
		switch (productId) {
			case 1:
			case 2:
				return;
				
			case 5:
				setLangenVisible(true);
				return;
				
			case 9:
				setLottoVisible(true);
				break;
				
			case 16:
				setTrissVisible(true, text);
				return;
				
			case 17:
				setTiaVisible(true, text);
				return;
				
			case 30:
				return;
				
			case 32:
				setMixenVisible(true, false, 0);
				return;
				
			case 42:
				setBingoVisible(true, text);
				return;
				
			case 132:
				setMixenVisible(true, true, 0);
				return;
		}
	}
	
	public void setBombenVisible(boolean visible) {
		
		// Every Throwable, errors included, is swallowed, so a failure here never reaches the
		// caller.
		try {
			if (visible) {
				CouponScreen couponScreen = new CouponScreen(display, this);
				couponScreen.init();
			} else {
				System.gc();
			}
			
		} catch (Throwable e) {
		}
	}
	
	public void setLangenVisible(boolean visible) {
		
		// An existing controller is reused; hiding drops the reference so a later show builds a
		// new one.
		if (visible) {
			if (langenGame == null)
				langenGame = new LangenController(display, this, true);
			
			langenGame.onShown();
        } else {
        	langenGame = null;
        	System.gc();
        }
    }
	
	public void setMixenVisible(boolean visible, boolean live, int roundId) {
		
		if (visible) {
			if (mixenGame == null)
				mixenGame = new MixenController(display, this, true);
			
			mixenGame.startGame(live, roundId);
        } else {
        	mixenGame = null;
        	System.gc();
        }
    }
	
	public void setTrissVisible(boolean visible, String text) {
		
		// A running game is stopped before both showing and hiding, so showing again restarts it.
		// An empty text starts it without an argument; text must be non-null when visible is true.
		if (trissGame != null) trissGame.stop();
		
		if (visible) {
			if (trissGame == null)
				trissGame = new TrissGame(display, this, true);
			
			if (text.equals(""))
				trissGame.start();
			else
				trissGame.start(text);
        } else {
        	trissGame = null;
        }
		
		System.gc();
    }
	
	public void setTiaVisible(boolean visible, String text) {
		
		if (tiaGame != null) tiaGame.stop();
		
		if (visible) {
			if (tiaGame == null)
				tiaGame = new TiaGame(display, this, true);
			
			if (text.equals(""))
				tiaGame.start();
			else
				tiaGame.start(text);
        } else {
        	tiaGame = null;
        }
		
		System.gc();
    }
	
	public void setBingoVisible(boolean visible, String games) {
		
		if (visible) {
			if (bingoGame == null)
				bingoGame = new BingoModule(display, this, true);
			
			// An empty games string starts the default view; otherwise the string is passed on
			// unchanged.
			if (games.equals(""))
				bingoGame.startDefault();
			else
				bingoGame.startWithGames(games);
        } else {
        	bingoGame = null;
			System.gc();
        }
    }
		
	private void openPlatformLink() {
        try {
                // The MIDlet exits right after handing the address to the platform. If the
                // platform cannot handle it, the stack trace is printed and the application keeps
                // running.
                this.platformRequest("http://wap.lottery.example");
                this.notifyDestroyed();
                
        } catch (ConnectionNotFoundException err) {
                err.printStackTrace();
        }
	}
	
	/**
	 * A new RowController is built each time, with product number 1 for Stryktipset and 2 for
	 * Europatipset; hiding only requests a collection.
	 */
	private void setTipsetVisible(boolean visible, int productId) {
		
		if (visible) {
			RowController tipset = new RowController(display, this, productId);
			tipset.show();
        } else
			System.gc();
	}
	
	public void setStryktipsetVisible(boolean visible) {
		setTipsetVisible(visible, 1);
    }
	
	public void setEuropatipsetVisible(boolean visible) {
		setTipsetVisible(visible, 2);
	}
	
	public void setLottoVisible(boolean visible) {
		
		if (visible) {
			if (lottoGame == null)
				lottoGame = new WagerController(display, this);
			
			lottoGame.onStart();
        } else {
        	lottoGame = null;
			System.gc();
        }
    }
	
	public void showGameService() {
		MenuGridCanvas gameService = new MenuGridCanvas(display, this);
		gameService.show();
	}
	
	public void showGameTip() {
		// The game-tip screen gets a new menu grid as the screen it returns to.
		MenuGridCanvas returnCanvas = new MenuGridCanvas(display, this);
		
        GameTipScreen gameTipScreen = new GameTipScreen(display, this, returnCanvas);
        gameTipScreen.onEnter(); 
    }
	
	public void showUpgrade(Displayable returnScreen) {
		
		UpgradeScreen upgrade = UpgradeScreen.getInstance();
		upgrade.start(display, returnScreen, "", AppUtils.versionStatus, this, this);
	}
	
	public void showRegistration() {
		AccountFlow accountFlow = AccountFlow.getInstance();
		accountFlow.start(display, display.getCurrent(), this);
	}
	
	public void showTransfer() {
		BankCardScreen transferScreen = new BankCardScreen(this);
		transferScreen.show(display, display.getCurrent());
	}
	
	public void showMyGames() {
		WagerListScreen myGames = new WagerListScreen(display, this);
		myGames.show();
	}
	
	public void showGoalService() {
		GoalServiceController goalService = new GoalServiceController(display, this, true);
		goalService.checkAvailability();
	}
	
	public void showTipFriend() {
		TipFriendScreen screen = new TipFriendScreen(display, this);
		display.setCurrent(screen);
	}
	
	/**
	 * Branch order matters: the TipFriendScreen and "Friendtip" test comes before the general
	 * MessageScreen test, so a message with that pending action leads to the game service, not the
	 * main screen. The MessagePage and cmdHelp branches return before the final System.gc.
	 */
	public void onResult(Object sender, boolean confirm) {
	
		if (sender instanceof MessagePage) {
			MessageScreen.getInstance().showMessage(display, null, "Programmet laddas...", 1, null);
			
			RecordStore rs = null;
			
			try {
				rs = RecordStore.openRecordStore("selftest", true);
				
				String currentAppId = getAppProperty("Application-GUID");
				
				// The first confirmation adds record 1 and later ones overwrite it, so the next
				// checkSelfTest finds the current GUID and skips the test.
				if (rs.getNumRecords() < 1)
					rs.addRecord(currentAppId.getBytes(), 0, currentAppId.getBytes().length);
				else
					rs.setRecord(1, currentAppId.getBytes(), 0, currentAppId.getBytes().length);
			} catch (Exception e) {} finally {
				if (rs != null) try { rs.closeRecordStore(); } catch (Exception e) {};
			}
			
			GraphicsResources.load(this);
			return;
		} else if (sender == GraphicsResources.cmdHelp) {
			openPlatformLink();
			return;
		} else if (sender instanceof GraphicsResources) {
			
			System.out.println("notification from GraphicalResources..." + confirm);
			
			if (confirm) {
				
				// On a successful load, one request carries several elements: guide 2001, the
				// version check, live rounds, jackpot and, when needed, a retail id lookup.
				// onResponse handles their answers together.
				StringBuffer request = new StringBuffer("<get_guide ver=\"1.0\"><guide_id>");
				request.append(2001);
				request.append("</guide_id></get_guide>");
					
				request.append("<check_midlet_version ver=\"1.0\"><user_agent>");
				String userAgent = System.getProperty("microedition.platform");
				// Devices without microedition.platform report a fixed profile string instead.
				if (userAgent == null)
					userAgent = "Profile/MIDP-1.0 Configuration/CLDC-1.0";
				request.append(userAgent);
				request.append("</user_agent><application_id>");
				request.append(getAppProperty("Application-ID"));
				request.append("</application_id><version_id>");
				request.append(getAppProperty("MIDlet-Version"));
				request.append("</version_id></check_midlet_version>");
				request.append("<get_mixen_livespel ver=\"2.0\"/>");
				request.append("<get_jackpot ver=\"1.0\"></get_jackpot>");
				
				// A stored rid wins. Otherwise the comma-separated vsid property decides:
				// "10,20,30" sets retailId to 30 and stores it, "10,20" asks the server with aid
				// 10 and pid 20, and fewer parts use the fixed aid and pid. An exception, such as
				// a non-numeric third part, is ignored and the request goes out without a rid
				// lookup.
				String currentId = AppUtils.readRecordString("rid");
				
				if (currentId.equals(""))
					try {
						Vector sessionIds = AppUtils.splitToVector(getAppProperty("vsid") == null ? "" : getAppProperty("vsid"), ",");
    				
						if (sessionIds.size() > 2)
						{
							GraphicsResources.retailId = Integer.parseInt((String) sessionIds.elementAt(2));
    					
							AppUtils.writeRecordString("rid", String.valueOf(GraphicsResources.retailId));
						} else {
							
							request.append("<get_rid ver=\"1.0\"><aid>");
							
							if (sessionIds != null && sessionIds.size() > 1) {
								request.append(sessionIds.elementAt(0));
								request.append("</aid><pid>");
								request.append(sessionIds.elementAt(1));
								request.append("</pid></get_rid>");
							} else
								request.append("1</aid><pid>27900</pid></get_rid>");
						}
					} catch (Exception e) {}
    			else
    				GraphicsResources.retailId = Integer.parseInt(currentId);
				
				// The helper thread shows the waiting screen for 2.5 seconds while the request is
				// sent.
				Thread bg = new Thread(this);
				bg.start();
				
				ServerGateway.getInstance().sendRequest(request.toString(), this);
				
			} else {
				String errorText = "";
				
				if (((GraphicsResources)sender).loadError != null)
					errorText = ((GraphicsResources)sender).loadError.getMessage();
				// With pendingAction set to "exit", the MessageScreen branch below ends the
				// application when the message screen reports back.
				MessageScreen.getInstance().pendingAction = "exit";
				MessageScreen.getInstance().showMessage(display, display.getCurrent(), ConsoleLog.defaultMessage() + "\n\nEtt fel uppstod vid laddning av grafikfilen (SvenskaSpelMidlet) - " + errorText, 2, this);
			}
		} else if (sender == LoginScreen.getInstance()) {
			updateMainCommands();
			display.setCurrent(mainScreen);
    		mainScreen.activate();
		} else if (sender instanceof TipFriendScreen || (sender instanceof MessageScreen && MessageScreen.getInstance().pendingAction.equals("Friendtip"))) {
			updateMainCommands();
			showGameService();
		} else if (sender == MessageScreen.getInstance()) {
			
			if (MessageScreen.getInstance().pendingAction.equals("exit"))
				destroyApp(true);
			else {
				display.setCurrent(mainScreen);
				mainScreen.activate();
			}
		}  else if (sender instanceof BankCardScreen || sender instanceof WagerListScreen) {
			updateMainCommands();
			display.setCurrent(mainScreen);
    		mainScreen.activate();
        } else if (sender instanceof AccountFlow) {
			updateMainCommands();
    		display.setCurrent(mainScreen);
    		mainScreen.activate();
        } else if (sender instanceof UpgradeScreen) {
			// A refused upgrade ends the application; an accepted one changes nothing here.
			if (!confirm) destroyApp(true);
        } else
			updateMainCommands();
		
		System.gc();
	}

	/**
	 * Logged in means a customer with a non-empty handle; the login and logout commands are
	 * swapped to match. Does nothing before the main screen exists.
	 */
	private void updateMainCommands() {
		
		if (mainScreen != null) {
			boolean loggedIn = false;
			Customer customer = ServerGateway.getInstance().customer;
			
			if (customer != null)
				if (customer.handle != null && customer.handle.length() > 0)
					loggedIn = true;
			
			if (loggedIn) {
				mainScreen.removeCommand(GraphicsResources.cmdLogin);
				mainScreen.addCommand(GraphicsResources.cmdLogout);
			} else {
				mainScreen.addCommand(GraphicsResources.cmdLogin);
				mainScreen.removeCommand(GraphicsResources.cmdLogout);
			}
		}
	}
	
	public void flushPending() {
		
		// Cancels only while the gateway reports busy; otherwise nothing happens.
		if (ServerGateway.getInstance().busy)
			ServerGateway.getInstance().cancel();
	}

	/**
	 * Collects any of the four response elements, and stores a returned rid, before acting. If
	 * mainScreen already exists, this is a refresh: live rounds are applied when present and the
	 * screen is reactivated. Otherwise it is the startup answer and needs a version result with
	 * code 0.
	 */
	public void onResponse(byte[] res) {
		
		MidletVersionResponse version = null;
		LiveRoundsResponse liveRounds = null;
		GuideResponse guide = null;
		JackpotResponse jackpot = null;
		
		try {
			XmlReader reader = new XmlReader(res);
			
			while (reader.next() != 1) {
				
				if (reader.eventType == 2) {
					if (reader.isTag("get_guide_response"))
						guide = new GuideResponse(reader);
					else if (reader.isTag("check_midlet_version_response")) {
						version = new MidletVersionResponse(reader);
						AppUtils.setFuncIds(version.funcs);
					} else if (reader.isTag("get_mixen_livespel_response")) {
						liveRounds = new LiveRoundsResponse(reader);
						
					} else if (reader.isTag("get_jackpot_response"))
						jackpot = new JackpotResponse(reader);
					else if (reader.isTag("rid")) {
						
						GraphicsResources.retailId = Integer.parseInt(reader.getText());
						
						AppUtils.writeRecordString("rid", String.valueOf(GraphicsResources.retailId));
					}
				}
			}
			
			if (mainScreen != null) {
				if (liveRounds != null) {
					if (liveRounds.rounds != null) {
						
		        		mainScreen.setLiveRounds(liveRounds.rounds);
		        	}
				}
        		mainScreen.activate();
        		
        		mainScreen.repaint();
			} else if (version != null && version.getResult() != null && version.getResult().code == 0) {
				ServerGateway.getInstance().setSessionIds(GraphicsResources.retailId);
				
				AppUtils.versionStatus = version.status;
				
				// A status below 3 builds the main screen. Status 1 shows it directly; any other
				// status goes through UpgradeScreen with the server's message, and for 3 or more
				// its return screen is still null.
				if (version.status < 3) {
					NamedValue[] rounds = null;
					
					if (liveRounds != null) {
						rounds = liveRounds.rounds;
					}
					
					mainScreen = new MainScreen(this, guide.guideText, guide.textType, rounds, jackpot.jackpots);
					mainScreen.addCommand(commandSelect);
					updateMainCommands();
				}
					
				if (version.status == 1) {
					display.setCurrent(mainScreen);
					mainScreen.activate();
				} else {
					UpgradeScreen upgrade = UpgradeScreen.getInstance();
					upgrade.start(display, mainScreen, version.statusMessage, version.status, this, this);
				}
				
				MessageScreen.getInstance().cancelScreen = mainScreen;
			} else {
				
				// Reached at startup when the version check is missing or not successful; the
				// application exits after this message.
				String errorMessage = "Fel vid kommunikation med servern. Version " + getAppProperty("MIDlet-Version") + " av " + getAppProperty("Application-ID") + " ej korrekt administrerad, var god försök senare.";
				
				MessageScreen.getInstance().pendingAction = "exit";
				MessageScreen.getInstance().showMessage(display, null, errorMessage, 2, this);
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
			String errorMessage = null;
			
			// The version result's message is preferred; if version or its result is missing, the
			// exception's own message is used.
			try {
				errorMessage = version.getResult().message;
			} catch (Exception ee) {
				errorMessage = e.getMessage();
			}

			ConsoleLog.warn(e.getMessage() + "\n\n" + errorMessage);
			
			MessageScreen.getInstance().pendingAction = "exit";
			MessageScreen.getInstance().showMessage(display, null, errorMessage, 2, this);
		}
	}

	/**
	 * Only keeps the waiting screen shown for 2.5 seconds after the thread starts.
	 */
	public void run() {		
		MessageScreen.getInstance().showWaiting(display);
		
		try { Thread.sleep(2500); } catch (InterruptedException ie) {}		
	}

	public void onResult(ErrorException error) {
		MessageScreen.getInstance().showException(display, null, error, this);
	}
}

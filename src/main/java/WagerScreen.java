/*
 * Drives a ticket game flow over ServerGateway, built as a chain of server requests. Each request
 * method sets state to the step whose reply it awaits. onResponse parses the "&"-separated reply
 * and branches on state: game info (0) leads to onTicketReady, login (8) leads to buying (2), and
 * a bought ticket builds a DrawInfo and may fetch campaign details (9) before
 * gameForm.onTicketMessage. getwager (4) leads to gameForm.onTicketBought, and claimwin (3)
 * updates the customer's balance. Error replies show a message and set state 5 or 6. onResult then
 * reads that state when the message screen reports back, and also routes callbacks from the image
 * loader, the prize plan, the bank card screen and the login screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public abstract class WagerScreen extends BaseController implements Callback, ResponseHandler {
    /**
     * -1 means idle; other values name the pending step: 0 game info, 1 info loaded, 2 buy, 3
     * claim, 4 get wager, 5 message shown, 6 transfer prompt, 7 transfer screen, 8 login, 9
     * campaign details.
     */
    private byte state = -1;
    private final String gameId;
    /**
     * True when resuming a ticket that was already bought, so that after the images load
     * requestWager runs instead of showUnpaidCard.
     */
    private boolean waiting = false;
    public StatusScreen gameForm = null;
    public PrizePlanScreen prizePlanScreen = null;
    public BankCardScreen transferScreen = null;
    public ImageLoader loader = new ImageLoader();
    public ScratchGameInfo gameInfo = null;
    public boolean quickPick = false;
    private String reference = "";
    private final Command soundOnCommand = new Command("Ljud P\u00e5", 1, 3);
	private final Command soundOffCommand = new Command("Ljud Av", 1, 3);
	/**
	 * Static, so the sound setting carries over to later WagerScreen instances.
	 */
	private static boolean muted = false;
	private int productId;
	private Campaign offer = null;
	private DrawInfo wager = null;
	public final Image[] images = new Image[18];
	public WagerScreen(Display display, DialogListener listener, boolean bClearBannerContext, String gameId, int productId){
	    super(display, listener,bClearBannerContext);
	    this.gameId = gameId;
        this.productId = productId;
	}
	// "Vinstplan"
	public final void showPrizePlan() {
		// Requires gameInfo, which is set only by a successful game-info reply.
		prizePlanScreen = new PrizePlanScreen(gameInfo, gameInfo.colours[0], images[0], GraphicsResources.font, gameInfo.prizePlan, gameInfo.promoText, display, this);
		prizePlanScreen.show();
	}
	public final void start() {
		waiting = false;
        requestGameInfo();
    }
	public final void stop() {
		if(gameForm != null)
		    gameForm.stopRepainting();
    }
	private final void requestGameInfo() {
		String cmd;
		// The game-info reply is handled in the state 0 branch of onResponse.
		state = 0;
		MessageScreen.getInstance().showWaiting(display);
		cmd = "action=getgameinfo&cid=" + "100" + "&gameid=" + gameId + "&ct=2";
		ServerGateway.getInstance().sendGameRequest( cmd, this);
    }
	public abstract void onBeforeShow();
    public final void requestLogin() {
		waiting = false;

		// A successful login reply goes straight on to requestBuyTicket.
		state = 8;
        MessageScreen.getInstance().showWaiting(display);
        String cmd = "action=login&cid=" + "100" + "&ct=2&username=" + AppUtils.readRecordString("gamenr") + "&token=" + ServerGateway.getInstance().customer.handle + "&campaign=" + ((ServerGateway.getInstance().customer.notifyFlag == 0) ? "FALSE" : "TRUE") + "&nocookie=1" + "&language=EN" + "&retailid=" + GraphicsResources.retailId;
        ServerGateway.getInstance().sendGameRequest(cmd, this);

	}

    private final void requestBuyTicket() {
		String cmd;
        
		waiting = false;

        this.state = 2;
        MessageScreen.getInstance().showWaiting(this.display);
        // The ticket is bought at gameInfo.basePrice.
        cmd = "action=buyticket&gameid=" + gameId + "&cid=" + "100" + "&token=" + ServerGateway.getInstance().customer.handle + "&basepriceindex=1&amount=" + this.gameInfo.basePrice + "&ct=2";
		ServerGateway.getInstance().sendGameRequest( cmd, this);
    }
	// Resumes a bought ticket: "reference,quickPick"
	public final void start(String csv) {
		DelimitedTokenizer parts;
		waiting = true;
		parts = new DelimitedTokenizer(csv, ",");
		this.reference = parts.nextToken();
		// The text must hold two comma-separated tokens; a second token of "1" marks a quick pick.
		this.quickPick = parts.nextToken().equals("1");
        this.requestGameInfo();
    }
    public final void requestWager() {
        String cmd;
		state = 4;
		waiting = true;
		// Uses the reference set by start(String), and shows no waiting screen.
		cmd = "action=getwager&" + "gameid=" + gameId + "&" + "cid=" + "100" + "&" + "wagerid=0&reference=" + reference + "&" + "ct=2";
		ServerGateway.getInstance().sendGameRequest( cmd, this);
    }
    public final void claimWin(DrawInfo ticket) {
		String cmd;

        state = 3;
        cmd = "action=claimwin&" + "gameid=" + gameId + "&" + "cid=" + "100" + "&wagerid=" + ticket.wagerId + "&ct=2";
        ServerGateway.getInstance().sendGameRequest(cmd, this);
    }
	public abstract void onTicketReady();
    public abstract void showUnpaidCard();

    public final void onResult(ErrorException error) {
		// Falls back to the message screen's cancel screen when no game form exists yet.
		MessageScreen.getInstance().showException(display, gameForm != null ? gameForm : MessageScreen.getInstance().cancelScreen, error, null);
	}
	public final void onResult(Object sender, boolean ok) {
		if (sender == prizePlanScreen) {
            display.setCurrent(gameForm);
            prizePlanScreen = null;
		} else if (sender == loader) {
            state = -1;
			// Commands are added only when loading succeeded; the sound command offered is the
			// opposite of the current setting.
			if (ok) {
                this.onBeforeShow();
                
				if (muted) {
					gameForm.addCommand( soundOnCommand);
                } else {
					gameForm.addCommand( soundOffCommand);
                }
                this.addCommands(this.gameForm);

				if (waiting) {
					this.requestWager();
            	} else {
					showUnpaidCard();
				}
			}
		} else if (sender == MessageScreen.getInstance() && state == 5) {
			state = -1;
			// After a message, control goes home only when no game form exists; otherwise the
			// current screen stays.
			if (gameForm == null) {
				this.handleCommand(GraphicsResources.cmdHome,gameForm);
				return;
			}
		} else if (sender == MessageScreen.getInstance() && state == 6) {
			// Answer to the transfer prompt: yes opens the bank card screen, no returns to the
			// game form.
			if (ok) {
				transferScreen = new BankCardScreen(this);
                transferScreen.show(display,gameForm);
                state = 7;
			} else {
				state = -1;
				display.setCurrent(gameForm);
			}
		} else if (sender == transferScreen) {
			state = -1;
			display.setCurrent(gameForm);
		} else if (sender == LoginScreen.getInstance() && state == 9) {
			// Wrapping up fetching campaign data

			offer = LoginScreen.getInstance().findNextCampaign(offer);
			String suffix = "";
			if (offer != null) {
				suffix = "\n\n" +"Du har ett nytt erbjudande p\u00e5 spelet "+ AppUtils.productName(offer.productId);
			}
			gameForm.onTicketMessage(wager, suffix);
		} else {
			super.onResult(sender, ok);
		}
	}
	public final void onResponse( byte[] raw) {
			String errorId;
			PropertyFile props;

			// An empty or missing reply is treated as a technical error.
			if (raw == null || raw.length == 0) {
				MessageScreen.getInstance().showMessage(this.display,gameForm, "Tekniskt fel! V\u00e4nligen f\u00f6rs\u00f6k igen.",2, this);
				state = 5;
				return;
		    }
			props = new PropertyFile( true, "&", raw);
			if ((errorId = props.getProperty("rc")) == null) {
				MessageScreen.getInstance().showMessage(this.display,gameForm, "Tekniskt fel!, v\u00e4nligen f\u00f6rs\u00f6k igen eller kontakta Kundservice",2, this);
				state = 5;
			} else if (!errorId.equals("0")) {
				String errtext = props.getProperty("message");
				String category = props.getProperty("action");
				// Code 10002 logs the customer out locally and swaps the logout command for login.
				if (errorId.equals("10002")) {
					MessageScreen.getInstance().showMessage(this.display,gameForm, "Du har blivit utloggad. V\u00e4nligen logga in igen.",2, this);
					ServerGateway.getInstance().setCustomer(null);
					this.updateLoginState();
					state = 5;
				} else if (errorId.equals("11003") && !AppUtils.hasFunc(501)) {
					MessageScreen.getInstance().show(this.display,gameForm, "Du har inte tillr\u00e4ckligt med pengar p\u00e5 ditt spelkonto. Vill du g\u00f6ra en \u00f6verf\u00f6ring?", "\u00d6verf\u00f6r", "Avbryt", this);
					state = 6;
				} else if (errorId.equals("11005")) {
					MessageScreen.getInstance().showMessage(this.display,gameForm, "Tekniskt fel, v\u00e4nligen f\u00f6rs\u00f6k igen eller kontakta Kundservice",2, this);
					state = 5;
				} else if (errorId.equals("11014")) {
					MessageScreen.getInstance().showMessage(this.display,gameForm, "Den dagliga beloppsgr\u00e4nsen f\u00f6r lotter \u00e4r uppn\u00e5dd, v\u00e4lkommen \u00e5ter i morgon",2, this);
					state = 5;
				} else if ("user".equals(category)) {
					MessageScreen.getInstance().showMessage(this.display,gameForm, errtext,2, this);
					state = 5;
				} else {
					MessageScreen.getInstance().showMessage(this.display,gameForm, "Tekniskt fel! V\u00e4nligen f\u00f6rs\u00f6k igen.",2, this);
					state = 5;
				}
			} else if (state == 0) {
                this.gameInfo = new ScratchGameInfo(props);
				// Only an available game moves on to onTicketReady; otherwise the user gets an
				// error message.
				if (this.gameInfo.available) {
					state = 1;
					this.onTicketReady();
				} else {
					MessageScreen.getInstance().showMessage(this.display,gameForm, "Tekniskt fel, v\u00e4nligen f\u00f6rs\u00f6k senare eller kontakta kundtj\u00e4nst.",2, this);
					state = 5;
				}
			} else if (state == 8) {
                state = -1;
				this.requestBuyTicket();
            } else if (state == 2) {
				String wagerId;
				String bonusAmount;
                state = -1;
				String ticketData = props.getProperty("ticketdata");
				String reference = props.getProperty("ticketid");
				wagerId = props.getProperty("wagerid");
				String balance = props.getProperty("balance");
				bonusAmount = props.getProperty("bonus_amount");
				String cost = props.getProperty("wagerPrice");
				String totalPaid = props.getProperty("total_payed_amount");

                // The balance from the reply replaces the customer's stored balance before the
                // ticket is shown.
                ServerGateway.getInstance().customer.balance = balance;
				wager = new DrawInfo(this.gameInfo, ticketData, reference, wagerId, cost, bonusAmount, totalPaid, false);

                // When the product has a campaign, the ticket message waits until the campaign
                // details arrive in onResult under state 9.
                offer = LoginScreen.getInstance().findCampaignByProduct(productId);
				if (offer != null ) {
					state = 9;
					LoginScreen.getInstance().requestCampaignDetails(this);
				} else {
					gameForm.onTicketMessage(wager, "");
				}
			} else if (state == 3) {
				String balance;
                state = -1;
				props.getProperty("wonamount");
                balance = props.getProperty("balance");
                ServerGateway.getInstance().customer.balance = balance;
			} else if (state == 4) {
				String ticketData;
				String reference;
				String wagerId;
				DrawInfo ticket;
				state = -1;
				ticketData = props.getProperty("ticketdata");
				reference = props.getProperty("ticketid");
				wagerId = props.getProperty("wagerid");
				// Rebuilds the ticket from the server data using the quick-pick flag from
				// start(String).
				ticket = new DrawInfo(this.gameInfo, ticketData, reference, wagerId, this.quickPick);
				gameForm.onTicketBought(ticket);
			}
			System.gc();
	}
	/**
	 * Shows exactly one of the login and logout commands, depending on whether a customer is set.
	 */
	public final void updateLoginState() {
		if (ServerGateway.getInstance().customer == null) {
			gameForm.removeCommand( GraphicsResources.cmdLogout);
			gameForm.addCommand( GraphicsResources.cmdLogin);
		} else {
			gameForm.removeCommand( GraphicsResources.cmdLogin);
			gameForm.addCommand( GraphicsResources.cmdLogout);
		}
	}
	public final void onEnter() {
		requestGameInfo();
	}
	public final Displayable currentScreen() {
		return gameForm;
	}
	public final void commandAction(Command cmd, Displayable disp) {
		if ( cmd.equals(soundOnCommand)) {
			gameForm.removeCommand( soundOnCommand);
			gameForm.addCommand( soundOffCommand);
			// The assignment updates the static flag and passes the same value to the form.
			gameForm.setMuted(muted = false);
		} else if ( cmd.equals(soundOffCommand)) {
			gameForm.removeCommand( soundOffCommand);
			gameForm.addCommand( soundOnCommand);
			gameForm.setMuted( muted = true);
		}else{
		    this.handleCommand(cmd,disp);
		}
	}
}

/*
 * Runs the bingo purchase flow as a state machine held in the byte field state, with screens,
 * dialogs and network requests all reporting back through onResult. onResult dispatches first on a
 * few states, then on the type or identity of the reporting object, and hands off to
 * handleResponse, handleMessage, handleDialogResult or handleDisplayChange. Menu commands arrive
 * in commandAction. A typical path is game list, icon load, game info, game screen, buy command,
 * login or payment confirmation, ticket purchase, purchase summary, then, once the countdown
 * passes, draw info and the wager screen. Most branches read or set state, screen and gameInfo, so
 * the order of calls decides which branch a later callback takes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class BingoModule extends BaseController implements Callback, CommandListener
{
	/**
	 * Shared list of game titles, filled with three entries in the static initializer.
	 */
	public static final java.util.Vector gameNames = new java.util.Vector();
	/**
	 * Flow state, -1 until a flow starts. Values set here include 0 (game info requested), 3 (list
	 * shown), 4 (game screen), 5 (awaiting payment confirmation), 6 (purchase summary), 7
	 * (selection screen), 8 (error shown), 9 (insufficient funds prompt), 14 (buy blocked after
	 * the countdown), 18 (finishing the draw), 20 (wager screen), 21 (buy request in flight), 22
	 * (countdown passed with no buy pending) and 23 (login request in flight).
	 */
	private byte state;
	/**
	 * Current screen, replaced as the flow moves between GameListCanvas, BingoScreen and
	 * BingoGameScreen. It is null right after finishGame.
	 */
	public FormCanvas screen;
	private ImageLoader imageLoader;
    private BetEntry gameInfo;
    /**
     * Set by the buy command and cleared by other commands and by showGameScreen. handleMessage
     * reads it to choose between state 14 and state 22 when the countdown expires.
     */
    private boolean buyPending;
    /**
     * Five slots, filled by imageLoader in onEnter and read by index in getIcon.
     */
    private static final Image[] icons;    
    public static final Command buyCommand;
    public static final Command soundOnCommand;
    public static final Command soundOffCommand;
	/**
	 * When true, the finished icon load requests a wager by reference instead of fetching game
	 * info.
	 */
	private boolean gameSelected;
	private String reference;	

    /**
     * Java requires super to run first, so BaseController receives the arguments before they are
     * checked for null.
     */
    public BingoModule(final Display display, final DialogListener listener, final boolean homeCommandEnabled) {
        super(display, listener, homeCommandEnabled);
        this.state = -1;
        this.gameSelected = false;
        this.reference = "";
        this.imageLoader = new ImageLoader();
        this.buyPending = false;
        if (display == null || listener == null) {
            throw new IllegalArgumentException("The arguments 'display' and 'listener' must not be null");
        }
    }
    
    public final void startDefault() {
        this.gameSelected = false;
        this.showGameList();
    }
    
    /**
     * Only the first comma-separated token is kept; for example "abc,def" gives reference "abc".
     */
    public final void startWithGames(final String s) {
        this.gameSelected = true;
        this.reference = new DelimitedTokenizer(s, ",").nextToken();
        this.showGameList();
    }
    
    /**
     * Sets state 3 and installs a fresh list canvas with this module as its command listener
     * before graphics loading begins.
     */
    private void showGameList() {
        this.state = 3;
        final GameListCanvas screen = new GameListCanvas(super.display, super.listener);
        this.screen = screen;
        this.addCommands(screen);
        this.updateLoginState();
        GraphicsResources.load(this);
    }
    
    /**
     * Registers this module as the listener after the base commands are added, so every command
     * from the screen reaches commandAction.
     */
    public final void addCommands(final Displayable screen) {
        super.addCommands(screen);
        screen.setCommandListener(this);
    }
    
    /**
     * Shows a waiting screen first; when loading finishes, imageLoader reports to onResult, which
     * chooses between a wager request and a game info request.
     */
    public final void onEnter() {
        MessageScreen.getInstance().showWaiting(super.display);
        this.imageLoader.load("graphicBingo_ver1", "bingogfx", BingoModule.icons, this);
    }
    
    /**
     * b must be between 0 and 4, or the array access throws.
     */
    public static final Image getIcon(final byte b) {
        return BingoModule.icons[b];
    }
    
    /**
     * Setting state 8 makes the next onResult call, from the message dismissal, either restart the
     * game list or exit.
     */
    public final void showError(final String str, final Throwable t) {
        ConsoleLog.warn("Exception: " + t.getMessage());
        MessageScreen.getInstance().showMessage(super.display, null, str, 2, this);
        this.state = 8;
    }
    
    /**
     * Swaps in the logout command when a customer is logged in and the login command otherwise;
     * does nothing while no screen exists.
     */
    public final void updateLoginState() {
        Customer customer;
        if (this.screen == null) {
            return;
        }
        if ((customer = ServerGateway.getInstance().customer) != null) {
            this.screen.removeCommand(GraphicsResources.cmdLogin);
            this.screen.addCommand(GraphicsResources.cmdLogout);
            return;
        }
        this.screen.removeCommand(GraphicsResources.cmdLogout);
        this.screen.addCommand(GraphicsResources.cmdLogin);
    }
    
    public final Displayable currentScreen() {
        return this.screen;
    }
    
    /**
     * The order of branches matters: the state 8 and state 19 checks come before any type checks,
     * so in those states every callback counts as the dialog being dismissed.
     */
    public final synchronized void onResult(final Object o, final boolean b) {
        if (this.state == 8) {
            if (super.homeCommandEnabled) {
                this.showGameList();
                this.startDefault();
            }
            else {
                super.handleCommand(GraphicsResources.cmdExit, this.screen);
            }
        }
        else if (this.state == 19) {
            this.showError("Tekniskt fel, v\u00e4nligen f\u00f6rs\u00f6k senare.", null);
        }
        else if (o instanceof Throwable) {
            // A failure during the draw or wager phases (states 18, 20 and 14) reopens the wager
            // screen instead of showing an error.
            if (this.state == 18 || this.state == 20 || this.state == 14) {
                this.showWagerScreen();
            }
            else {
                // Forces the home path so that dismissing the error returns to the game list
                // instead of exiting.
                super.homeCommandEnabled = true;
                this.showError("Tekniskt fel, v\u00e4nligen f\u00f6rs\u00f6k senare.Du hittar ditt spel under MINA SPEL i menyn", (Throwable)o);
            }
        }
        else if (o == LoginScreen.getInstance() && this.state == 6) {
            final Campaign nextCampaign = LoginScreen.getInstance().findNextCampaign(this.findOffer());
            String str = "";
            if (nextCampaign != null) {
                str = "\n\nDu har ett nytt erbjudande p\u00e5 spelet " + AppUtils.productName(nextCampaign.productId);
            }
            this.showPurchaseSummary(str);
        }
        else if (o instanceof LoginScreen) {
            this.handleDisplayChange((LoginScreen)o, b);
            super.onResult(o, b);
        }
        else if (o == this.imageLoader) {
            if (this.gameSelected) { // default is false for bingo module.
                this.requestWager(this.reference, new Request(this));
                this.gameSelected = false;
            }
            else {
                this.requestGameInfo(new Request((GameListCanvas)this.screen));
            }
        }
        else if (o instanceof BingoScreen) {
            MessageScreen.getInstance().showWaiting(super.display);
            this.showGameList();
        }
        else if (o instanceof BingoGameScreen) {
            MessageScreen.getInstance().showWaiting(super.display);
            this.showGameList();
        }
        else if (o instanceof Request) {
            this.handleResponse((Request)o);
        }
        else if (o instanceof String) {
            this.handleMessage((String)o);
        }
        else if (o instanceof BetEntry) {
            this.showMenu((BetEntry)o);
        }
        else if (o instanceof MessageScreen) {
            this.handleDialogResult((MessageScreen)o, b);
        }
        else if (o instanceof BankCardScreen && this.state == 22) {
            this.showGameScreen(this.screen);
            super.onResult(o, b);
        }
        else if (o instanceof GuideScreen && this.state == 22) {
            this.showGameScreen(this.screen);
        }
        else if (!b) {
            MessageScreen.getInstance().showWaiting(super.display);
            this.showGameList();
        }
        else {
            super.onResult(o, b);
        }
    }
    
    /**
     * Runs after the login screen reports. In state 5 with the flag set, or in state 14 with the
     * flag set, the interrupted buy is replayed. Otherwise it reopens the game screen or restores
     * the canvas saved in the login screen's context.
     */
    private void handleDisplayChange(final LoginScreen loginScreen, final boolean buyPending) {
        final Canvas canvas = (Canvas)loginScreen.context;
        if (this.state == 5 && buyPending) {
            this.commandAction(BingoModule.buyCommand, this.screen);
        }
        else if (this.state == 14) {
            this.buyPending = buyPending;
            if (this.buyPending) {
                this.buyPending = false;
                this.commandAction(BingoModule.buyCommand, this.screen);
            }
            else {
                this.showGameScreen(this.screen);
            }
        }
        else if (this.state == 22) {
            this.showGameScreen(this.screen);
        }
        else if (canvas != null) {
            super.display.setCurrent(canvas);
        }
        else {
            super.display.setCurrent(this.screen);
        }
    }
    
    /**
     * Routes a dialog result by state; ok is true for the first (confirming) button.
     */
    private void handleDialogResult(final MessageScreen messageScreen, final boolean ok) {
        if (this.state == 6) {
            this.showSelectionScreen();
        }
        else if (this.state == 9 && ok) {
            this.commandAction(GraphicsResources.cmdTransfer, this.screen);
            this.state = 10;
        }
        else if (this.state == 14) {
            MessageScreen.getInstance().show(super.display, null, "K\u00f6pet kunde ej genomf\u00f6ras pga. dragningen redan startat. F\u00f6rs\u00f6k med n\u00e4sta dragning", "Ok", "", this);
            this.state = 4;
        }
        else if (this.state == 15 || this.state == 17) {
            this.showGameScreen(this.screen);
        }
        else if (this.state == 4 || this.state == 22) {
            this.showGameScreen(this.screen);
        }
        else if (this.state == 5 && ok) {
            if (this.findOffer() != null) {
                this.loginUser();
            }
            else {
                this.buyTicket();
            }
        }
        else if (this.state == 12 && ok) {
            LoginScreen.getInstance().show(super.display, this.screen, this);
        }
        else if (this.state == 7) {
            if (ok) {
                ((BingoScreen)this.screen).cancelTimers();
                MessageScreen.getInstance().showWaiting(super.display);
                this.showGameList();
            }
            else {
                super.display.setCurrent(this.screen);
            }
        }
        else if (this.state != 18) {
            this.showGameScreen(this.screen);
        }
    }
    
    /**
     * A nonzero errorCode always ends in a dialog and a new state; the success branches are chosen
     * by request.action.
     */
    private void handleResponse(final Request request) {
        if (request.errorCode != 0) {
            switch (request.errorCode) {
                default: {
                    // Makes sure the error dialog has a screen to return to, even before any
                    // screen was built.
                    if (this.screen == null) {
                        this.screen = new GameListCanvas(super.display, super.listener);
                    }
                    this.state = 8;
                    MessageScreen.getInstance().showMessage(super.display, this.screen, "Tekniskt fel, v\u00e4nligen f\u00f6rs\u00f6k senare.", 2, this);
                    return;
                }
                case 9: {
                    MessageScreen.getInstance().show(super.display, this.screen, "Du har inte tillr\u00e4ckligt med pengar p\u00e5 ditt spelkonto. Vill du g\u00f6ra en \u00f6verf\u00f6ring?", "\u00d6verf\u00f6r", "Avbryt", this);
                    this.state = 9;
                    return;
                }
                case 12: {
                    // Clears the customer so the login command is shown; choosing "Logga in" then
                    // triggers the state 12 branch of handleDialogResult.
                    ServerGateway.getInstance().setCustomer(null);
                    this.updateLoginState();
                    MessageScreen.getInstance().show(super.display, null, "Din session \u00e4r inte giltig. F\u00f6rs\u00f6k att logga in igen.", "Logga in", "Avbryt", this);
                    this.state = 12;
                    return;
                }
                case 15: {
                    MessageScreen.getInstance().show(super.display, this.screen, request.message, "Ok", "", this);
                    this.state = 15;
                    return;
                }
                case 14: {
                    MessageScreen.getInstance().show(super.display, this.screen, "K\u00f6pet kunde ej genomf\u00f6ras pga. dragningen redan startat. F\u00f6rs\u00f6k med n\u00e4sta dragning", "Ok", "", this);
                    this.state = 4;
                    return;
                }
                // This case has no return of its own; it falls through to the return after the
                // switch.
                case 17: {
                    MessageScreen.getInstance().showMessage(super.display, this.screen, "Den dagliga beloppsgr\u00e4nsen f\u00f6r lotter \u00e4r uppn\u00e5dd, v\u00e4lkommen \u00e5ter i morgon", 2, this);
                    this.state = 17;
                }
            }
            return;
        }
        if ("GetDrawInfo".equals(request.action)) {
            // Draw info is acted on only while finishing the game in state 18.
            if (this.state == 18) {
                this.showWagerScreen();
            }
        }
        else if ("BuyTicket".equals(request.action)) {
            // Copies the balance held in gameInfo into the customer and stores the returned cards
            // as an array sized exactly to the vector.
            ServerGateway.getInstance().customer.balance = this.gameInfo.balance;
            final java.util.Vector vector = (java.util.Vector)request.payload;
            vector.trimToSize();
            final BingoCard[] cards = new BingoCard[vector.size()];
            vector.copyInto(cards);
            this.gameInfo.cards = cards;
            if (this.findOffer() != null) {
                // The campaign details reply comes back later as a LoginScreen callback in state
                // 6.
                LoginScreen.getInstance().requestCampaignDetails(this);
            }
            // State 18 here means the countdown expired while the buy was in flight (state 21), so
            // the game finishes at once instead of showing the summary.
            if (this.state == 18) {
                this.finishGame();
            }
            else {
                this.state = 6;
                this.showPurchaseSummary("");
            }
        }
        else if ("GetWager".equals(request.action)) {
            // Pace is set to 1 before the reply is shown on a new BingoGameScreen.
            final BetEntry data = (BetEntry)request.payload;
            data.pace = 1;
            final BingoGameScreen screen = new BingoGameScreen();
            this.screen = screen;
            screen.open(this, super.display, data);
            super.display.setCurrent(screen);
        }
        else if (this.state == 23) {
            this.buyTicket();
        }
    }
    
    /**
     * Without a bonus (null, "0.00" or "0") the summary lists card count, title and total paid,
     * using "bricka" for one card and "brickor" otherwise. With a bonus it lists wager price,
     * discount and total paid. A non-empty str is appended last.
     */
    private void showPurchaseSummary(final String str) {
        final StringBuffer sb = new StringBuffer();
        final String bonusAmount = this.gameInfo.bonusAmount;
        if (bonusAmount == null || bonusAmount.equals("0.00") || bonusAmount.equals("0")) {
            sb.append("Du har betalat ");
            sb.append(this.gameInfo.cards.length);
            sb.append((this.gameInfo.cards.length == 1) ? " bricka " : " brickor ");
            sb.append(this.gameInfo.title);
            sb.append(" f\u00f6r ");
            sb.append(AppUtils.formatKronor(this.gameInfo.totalPaid));
        }
        else {
            sb.append("Du deltager med spel: ");
            sb.append(AppUtils.formatKronor(this.gameInfo.wagerPrice));
            sb.append("\n");
            sb.append("Rabatt: ");
            sb.append(AppUtils.formatKronor(this.gameInfo.bonusAmount));
            sb.append("\n");
            sb.append("Du har betalat: ");
            sb.append(AppUtils.formatKronor(this.gameInfo.totalPaid));
        }
        sb.append("\n");
        sb.append("\n");
        sb.append("Pengarna har dragits fr\u00e5n ditt spelkonto.");
        if (!str.equals("")) {
            sb.append("\n");
            sb.append(str);
        }
        MessageScreen.getInstance().show(super.display, null, sb.toString(), "OK", "", this);
    }
    
    private void showMenu(final BetEntry betEntry) {
        this.buildMenu(betEntry);
        super.display.setCurrent(this.screen);
    }
    
    /**
     * When the countdown expires, an open BingoScreen in state 4 or 5 is reset. State 6 finishes
     * the game, and state 21 moves to 18 so the pending BuyTicket reply finishes it. Any other
     * state becomes 14 or 22, depending on buyPending.
     */
    private void handleMessage(final String s) {
        if ("countdown timer timeout".equals(s)) {
            ConsoleLog.debug("BingoModule.processString() - Countdown for game start passed");
            if ((this.state == 4 || this.state == 5) && super.display.getCurrent() instanceof BingoScreen) {
                this.showGameScreen(this.screen);
            }
            else if (this.state == 6) {
                this.finishGame();
            }
            else if (this.state == 21) {
                this.state = 18;
            }
            else if (!this.buyPending) {
                this.state = 22;
            }
            else {
                this.state = 14;
            }
        }
        else if ("game start".equals(s)) {
            this.finishGame();
        }
    }
    
    /**
     * The buy command keeps state 14 if it is already set and otherwise sets 5. With no customer
     * it opens the login screen, and handleDisplayChange resumes the buy afterwards.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == GameListCanvas.playCommand) {
            this.showGameScreen(displayable);
        }
        else if (command == BingoModule.buyCommand) {
            this.buyPending = true;
            if (this.state != 14) {
                this.state = 5;
            }
            if (ServerGateway.getInstance().customer == null) {
                LoginScreen.getInstance().show(super.display, null, this);
            }
            else {
                final int ticketCount = ((BingoScreen)displayable).getTicketCount();
                // A ticket count outside 1 to 4, for example 0, only resets the game screen.
                if (ticketCount < 1 || ticketCount > 4) {
                    this.showGameScreen(displayable);
                }
                else if (this.state == 14) {
                    MessageScreen.getInstance().show(super.display, this.screen, "K\u00f6pet kunde ej genomf\u00f6ras pga. dragningen redan startat. F\u00f6rs\u00f6k med n\u00e4sta dragning", "Ok", "", this);
                    this.state = 4;
                }
                else {
                    this.showPaymentConfirm(displayable);
                }
            }
        }
        else {
            // Any other command cancels a pending buy before the base controller handles it.
            this.buyPending = false;
            super.handleCommand(command, displayable);
        }
    }
    
    /**
     * gameInfo changes only when called from the game list. An existing BingoScreen is reset, and
     * otherwise a new one is built for gameInfo.
     */
    private void showGameScreen(final Displayable displayable) {
        this.buyPending = false;
        this.state = 4;
        if (displayable instanceof GameListCanvas) {
            this.gameInfo =((GameListCanvas)displayable).selectedGame;
        }
        if (this.screen != null && this.screen instanceof BingoScreen) {
            ((BingoScreen)this.screen).reset();
        }
        else {
            this.screen = new BingoScreen(super.display, this, this.gameInfo);
        }
        this.updateLoginState();
        this.addCommands(this.screen);
    }
    
    /**
     * Builds the confirmation from the screen's ticket count and total stake; for example, 2 cards
     * gives "2 brickor" followed by the title and the formatted total.
     */
    private void showPaymentConfirm(final Displayable displayable) {
        this.state = 5;
        final int ticketCount = ((BingoScreen)displayable).getTicketCount();
        final StringBuffer sb = new StringBuffer();
        sb.append("Du vill betala ");
        sb.append(ticketCount);
        sb.append((ticketCount == 1) ? " bricka " : " brickor ");
        sb.append(this.gameInfo.title);
        sb.append(" f\u00f6r totalt ");
        sb.append(AppUtils.formatKronor(Integer.toString(((BingoScreen)displayable).getTotalStake())));
        sb.append("\n");
        sb.append("\n");
        sb.append("Observera att k\u00f6pet inte g\u00e5r att annullera.");
        MessageScreen.getInstance().show(super.display, null, sb.toString(), "K\u00f6p", "Avbryt", this);
    }
    
    private Campaign findOffer() {
        return LoginScreen.getInstance().findCampaignByProduct(42);
    }
    
    /**
     * Expects screen to be a BingoScreen. It stops the screen and cancels its timers, then drops
     * the reference before System.gc() so the screen can be collected. The draw info reply then
     * opens the wager screen in state 18.
     */
    private void finishGame() {
        this.state = 18;
        ((BingoScreen)this.screen).stopped = true;
        ((BingoScreen)this.screen).cancelTimers();
        this.screen = null;
        System.gc();
        this.requestDrawInfo(this.gameInfo);
    }
    
    /**
     * State 20 lets a later failure reopen this same wager screen.
     */
    private void showWagerScreen() {
        System.gc();
        this.state = 20;
        this.screen = new BingoGameScreen();
        ((BingoGameScreen)this.screen).open(this, super.display, this.gameInfo);
        super.display.setCurrent(this.screen);
    }
    
    /**
     * Removes the module's commands and marks the game as started so BingoScreen installs its own
     * commands.
     */
    private void showSelectionScreen() {
        this.state = 7;
        this.removeCommands(this.screen);
        ((BingoScreen)this.screen).gameStarted = true;
        ((BingoScreen)this.screen).updateCommands();
        super.display.setCurrent(this.screen);
    }
    
    /**
     * Expects a logged-in customer and a BingoScreen. It records the current balance as
     * refundBalance before sending, and the BuyTicket reply is handled in handleResponse.
     */
    private void buyTicket() {
        this.state = 21;
        final Request request = new Request(this, this.gameInfo);
        this.gameInfo.refundBalance = ServerGateway.getInstance().customer.balance;
        final int ticketCount = ((BingoScreen)this.screen).getTicketCount();
        final String str = "action=BuyTicket&cid=100&ct=1&gameid=" + this.gameInfo.gameId + "&token=" + ServerGateway.getInstance().customer.handle + "&drawid=" + this.gameInfo.getDrawId() + "&number=" + ticketCount + "&amount=" + ((BingoScreen)this.screen).getTotalStake();
        ServerGateway.getInstance().sendGameRequest(str, request);
    }
    
    /**
     * The campaign parameter is FALSE when notifyFlag is 0 and TRUE otherwise; the reply triggers
     * the state 23 branch of handleResponse.
     */
    private final void loginUser() {
        this.state = 23;
        final Request request = new Request(this, this.gameInfo);
        this.gameInfo.refundBalance = ServerGateway.getInstance().customer.balance;
        MessageScreen.getInstance().showWaiting(super.display);
        final String str = "action=login&cid=100&ct=2&username=" + AppUtils.readRecordString("gamenr") + "&token=" + ServerGateway.getInstance().customer.handle + "&campaign=" + ((ServerGateway.getInstance().customer.notifyFlag == 0) ? "FALSE" : "TRUE") + "&nocookie=1" + "&language=" + "EN" + "&retailid=" + GraphicsResources.retailId;
        ServerGateway.getInstance().sendGameRequest(str, request);
    }
    
    /**
     * Valid only in state 0, which requestGameInfo sets; any other state throws.
     */
    private void buildMenu(final BetEntry betEntry) {
        if (this.state == 0) {
            ((GameListCanvas)this.screen).onResult(betEntry, true);
            return;
        }
        throw new IllegalStateException("Wrong state: '" + this.state + "' when building the menu list.");
    }
    
    /**
     * State 16 is set after the request has been handed to the gateway.
     */
    private void requestWager(final String str, final ResponseHandler responseHandler) {
        final String cmd = "action=getwager&gameid=" + 42 + "&cid=" + 100 + "&wagerid=0" + "&reference=" + str + "&ct=" + 1;
        ServerGateway.getInstance().sendGameRequest(cmd, responseHandler);
        this.state = 16;
    }
    
    /**
     * The gateway's boolean result is passed back, but finishGame does not use it.
     */
    private boolean requestDrawInfo(final BetEntry betEntry) {
        final Request returnTo = new Request(this, betEntry);
        final String str = "action=GetDrawInfo&cid=" + 100 + "&ct=" + 1 + "&gameid=" + betEntry.gameId + "&drawid=" + betEntry.getDrawId();
        return ServerGateway.getInstance().sendGameRequest(str, returnTo);
    }
    
    /**
     * Sets state 0 before sending so that the BetEntry reply passes the check in buildMenu.
     */
    private boolean requestGameInfo(final ResponseHandler responseHandler) {
        this.state = 0;
        return ServerGateway.getInstance().sendGameRequest("action=GetGameInfo&cid=100&ct=1&gameid=7", responseHandler);
    }
    
    static {
        // Command type 1 is Command.SCREEN; the two sound commands share priority 3.
        gameNames.addElement("Kometen");
        gameNames.addElement("Kometbingo");
        gameNames.addElement("Komet 500");
        icons = new Image[5];
        buyCommand = new Command("Betala", 1, 1);
        soundOnCommand = new Command("Ljud P\u00e5", 1, 3);
        soundOffCommand = new Command("Ljud Av", 1, 3);
    }
}

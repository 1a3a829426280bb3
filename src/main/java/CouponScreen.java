/*
 * Controls a four-tab betting coupon: it builds one ListScreen page per tab, registers each page
 * as an observer of a shared OddsController, and switches between pages with screen commands. An
 * integer state field drives the payment flow: pay, an optional login, a confirmation dialog,
 * wager submission, an optional campaign refresh and a payment summary. Each dialog reports back
 * through onResult, which reads both the state and the source to pick the next step.
 * handleResponse maps server result codes to messages and follow-up states. prepareScreen runs
 * after each tab change so that the visible page carries the right commands and listener.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Kupongvy med fyra flikar: Spelprogram, Spelalternativ, Min kupong och
 * Odds. Kommandona växlar mellan flikarna och betalar kupongen.
 */
public final class CouponScreen extends BaseController implements Callback, CommandListener {

    /** Commands added to this screen */
    public static Command gameCommand  = new Command("Spelprogram",    Command.SCREEN, 1),
                        alternativesCommand  = new Command("Spelalternativ", Command.SCREEN, 1);
    /**
     * Commands are static, so every instance and every tab share the same objects; addCommands,
     * removeCommands and commandAction rely on identity with these objects.
     */
    public static Command couponCommand = new Command("Min Kupong", Command.SCREEN, 1);
    public static Command oddsCommand  = new Command("Odds",         Command.SCREEN, 1);
    public static Command payCommand  = new Command("Betala",     Command.SCREEN, 1);

    static
    {
        // Back command; created but never kept.
        new Command("Tillbaka", Command.SCREEN, 2);
    }

    /** Labels of the tabs */
    public static final String[] tabLabels = new String[]
            {"Spel-\nprogram", "Spel-\nalternativ", "Min \nKupong", "Odds"};

    /** Application state */
    private int state = 0;

    /** Controller */
    private OddsController controller;

    /* Tabs */
    private ListScreen[] tabs = new ListScreen[tabLabels.length];
    /**
     * Index into tabs and tabLabels of the open tab; getCurrentTab throws when it leaves 0..3, and
     * the slot it points at is null until that tab is created.
     */
    private int selectedTab = 0;

    /**
     * Campaign found after the last payment; it is passed to findNextCampaign when campaign
     * details arrive and is replaced by the result.
     */
    private Campaign offer;

    public CouponScreen(Display display, DialogListener callback)
    {
        super(display, callback, true);
    } // ctor

    /* -------------------------------------------------------------------
     * About initialization
     * ------------------------------------------------------------------- */

    public void init()
    {
        try
        {
            // State 0 marks the first load; the first successful onResult then shows the current
            // tab and moves the state to 2.
            state = 0;

            // Left edge of each tab
            int[] tabStarts = new int[] {0, 44, 90, 134};
            // Tab labels and their left edges are registered once, in the same order as the tabs
            // array and the createTab indexes.
            ListScreen.init(display, tabLabels, tabStarts);
            ListScreen.setOpenTab(0);

            // No tab focused
            ListScreen.setFocusedTab(-1);

            // The controller must exist before the tabs, because createTab registers each new page
            // with it as an observer.
            controller = new OddsController(this);

            // Create the tabs
            ListScreen firstTab = createTab(0);
            // createTab stores each page in tabs itself, so only the first return value is needed
            // here.
            createTab(1);
            createTab(2);
            createTab(3);

            // Update screen
            this.prepareScreen(firstTab);

            // The waiting screen covers the page until the program fetch answers.
            MessageScreen.getInstance().showWaiting(this.display);

            controller.fetchGameProgram();
        } // try
        catch (Throwable e)
        {
            // Any failure during setup leaves the screen in the idle state 2 instead of
            // propagating.
            state = 2;
        }

    } // init

    /* --------------------------------------------------------------------
     * Operations
     * ------------------------------------------------------------------ */

    /**
     * Refresh the tabs. This is done every time the user re-enters this
     * screen.
     */
    public void refresh()
    {
        // refresh always ends in the idle state; reset failures are only printed, so the tab
        // switch below still happens.
        state = 2;
        try
        {
            controller.reset();
        }
        catch (ChainedException e)
        {
            e.printStackTrace();
        }

        // When the options or coupon page is open the view returns to the program tab; the program
        // and odds tabs stay as they are.
        if (getCurrentTab() instanceof GameOptionsPage ||
            getCurrentTab() instanceof MyCouponPage)
            this.selectTab(0);
    } // refresh

    /**
     * For internal use.
     *
     * @param which  Screen to prepare, this is one of the tabs.
     */
    private void prepareScreen(Displayable which)
    {
        // Removing before adding keeps a command from appearing twice when the same page is
        // prepared again. updateLoginState works on getCurrentTab, so which should be the current
        // tab, as every caller here passes.
        removeCommands(which);
        addCommands(which);
        updateLoginState();
        which.setCommandListener(this);
    } // prepareScreen

    /** Adds the tab-switching commands that fit the current tab. */
    public void addCommands(Displayable trg)
    {
        // Each tab gets the commands for the other three tabs, and only the coupon tab also gets
        // payCommand; the set is chosen from getCurrentTab, not from trg.
        if (getCurrentTab() instanceof ProgramScreen)
        {
            trg.addCommand(alternativesCommand);
            trg.addCommand(couponCommand);
            trg.addCommand(oddsCommand);
        }
        else if (getCurrentTab() instanceof GameOptionsPage)
        {
            trg.addCommand(couponCommand);
            trg.addCommand(gameCommand);
            trg.addCommand(oddsCommand);
        }
        else if (getCurrentTab() instanceof MyCouponPage)
        {
            trg.addCommand(oddsCommand);
            trg.addCommand(payCommand);
            trg.addCommand(gameCommand);
            trg.addCommand(alternativesCommand);
        }
        else if (getCurrentTab() instanceof OddsPage)
        {
            trg.addCommand(gameCommand);
            trg.addCommand(alternativesCommand);
            trg.addCommand(couponCommand);
        }

        super.addCommands(trg);
    } // addCommands

    /** Removes all commands this screen may have added. */
    public void removeCommands(Displayable trg)
    {
        // MIDP's Displayable.removeCommand ignores a command the page does not carry, so the whole
        // set can be removed without checking which commands are present.
        super.removeCommands(trg);
        trg.removeCommand(payCommand);
        trg.removeCommand(GraphicsResources.cmdPay);
        trg.removeCommand(GraphicsResources.cmdSelect);
        trg.removeCommand(GraphicsResources.cmdCancel);
        trg.removeCommand(GraphicsResources.cmdBack);
        trg.removeCommand(gameCommand);
        trg.removeCommand(alternativesCommand);
        trg.removeCommand(couponCommand);
        trg.removeCommand(oddsCommand);
    } // removeCommands

    /**
     * Display a plain info message.
     *
     * @param text Your message.
     * @param nextDisplayable Screen to show when user clicks 'next'.
     */
    private void showMessage(String text, Displayable nextDisplayable)
    {
        // The font is shared through GraphicsResources, so the plain weight and colour index 2 set
        // here also apply to later text drawn with it.
        GraphicsResources.font.setBold(0);
        GraphicsResources.font.colorIndex = 2;
        // This screen is passed as the callback, so dismissing the message comes back through
        // onResult.
        MessageScreen.getInstance().showPlain(
                this.display,
                nextDisplayable,
                text,
                2,
                this);
    } // showMessage

    /** For internal use. */
    private void handleResponse(ServerResult result)
    {
        // The generic text is used when result is null or the code has no text of its own; state
        // 10, set after a failed payment, replaces it with advice to check ongoing games.
        String msg = "<b>Tekniskt fel.</b>\n\n Var god försök senare. Eller kontakta kundservice: 0700-000000";

        if (state == 10)
            msg = "Ett fel inträffade - var god kontrollera ditt spel under \"Mina Spel - Pågående\"";

        if (result != null)
        {
            // Each code picks a message and a next state: 7 makes the next confirmed dismissal go
            // home, and 2 returns to the idle coupon. For example, code 20004 in any state shows
            // the no-open-round text and sets 7.
            switch (result.code)
            {
                // Code 20 shows no message; it only sets the idle state and repaints the current
                // canvas.
                case 20:
                    state = 2;
                    ((Canvas) display.getCurrent()).repaint();
                    return;

                case 20004: // No open round
                    msg = "Det finns ingen öppen omgång av Bomben. Var god försök senare.";
                    state = 7;
                    break;

                // A transfer request shows the server text as an OK/cancel question, and state 9
                // lets onResult send the transfer command when the user accepts.
                case 20507: // Ask the user to confirm a transfer
                    state = 9;
                    confirmTransfer(result.message);
                    return;

                case 20528:
                    msg = result.message; // Use server message
                    state = 7;
                    break;

                case 20610:
                    msg = result.message;
                    state = 2;
                    break;

                default:
                    state = 7;
                    break;
            } // switch
        } // result != null

        showMessage(msg, null);
    } // handleResponse

    private void confirmTransfer(String msg)
    {
        // Cancelling returns to the current tab and reaches onResult as not OK, which sets state
        // 2.
        MessageScreen.getInstance().show(
                this.display,
                getCurrentTab(),
                msg,
                "Överför",
                "Avbryt",
                this);
    } // confirmTransfer

    /**
     * Shows the logout command when a customer is logged in, otherwise the
     * login command.
     */
    public void updateLoginState()
    {
        // The login command is swapped for logout, or the reverse, on the current tab only; other
        // tabs get theirs when prepareScreen runs for them.
        Customer customer = ServerGateway.getInstance().customer;
        if (customer != null)
        {
            // Select Logout
            getCurrentTab().removeCommand(GraphicsResources.cmdLogin);
            getCurrentTab().addCommand(GraphicsResources.cmdLogout);
        } // have customer
        else
        {
            // Select Login
            getCurrentTab().removeCommand(GraphicsResources.cmdLogout);
            getCurrentTab().addCommand(GraphicsResources.cmdLogin);
        } // no customer
    } // updateLoginState

    public void onEnter()
    {
    } // onEnter

    public Displayable currentScreen()
    {
        return getCurrentTab();
    } // currentScreen

    /* --------------------------------------------------------------------
     * CommandListener
     * ------------------------------------------------------------------ */

    public void commandAction(Command cmd, Displayable trg)
    {
        // Selecting a tab rebuilds that tab's commands through selectTab; payCommand starts the
        // validation and payment flow.
        if (cmd == gameCommand) selectTab(0);
        else if (cmd == alternativesCommand) selectTab(1);
        else if (cmd == couponCommand)
        {
            selectTab(2);
        }
        else if (cmd == oddsCommand)
        {
            selectTab(3);
        }
        else if (cmd == payCommand)
        {
            pay();
        }

        // Always call the inherited method, also if the command has
        // been handled above.
        super.handleCommand(cmd, trg);
    } // commandAction

    /* --------------------------------------------------------------------
     * Callback methods
     * ------------------------------------------------------------------ */

    public void onResult(Object source, boolean isOk)
    {
        // State 8 means campaign details were requested after a payment; this answer finishes
        // there and skips the inherited handling and everything below.
        if (state == 8)
        {
            // Campaign data has been received
            state = 6;
            // showSummaryWithOffer sets state 1, overriding the 6 set above, so dismissing the
            // summary reaches refresh through case 1.
            offer = LoginScreen.getInstance().findNextCampaign(offer);
            if (offer != null) showSummaryWithOffer(offer);
            else showSummary();
            return;
        } // Look for offer

        // Inherited handling runs first, then the current tab's commands are rebuilt so the login
        // or logout command matches the customer after, for example, a login dialog.
        super.onResult(source, isOk);
        prepareScreen(getCurrentTab());

        if (isOk)
        {
            // State-specific stuff
            switch (state)
            {
                // This state switch runs before the source checks below, so those checks see any
                // state it changes, for example from 0 to 2.
                case 0:
                    // Show focused row.
                    display.setCurrent(getCurrentTab());
                    state = 2;
                    break;

                case 1:
                    refresh();
                    break;

                case 7:
                    // State 7 follows an error message; confirming it sends the home command
                    // through commandAction, and the MessageScreen branch then returns.
                    commandAction(GraphicsResources.cmdHome, null);
                    break;

                default:
                    // Do nothing.
                    break;
            } // switch

            // A successful login in state 3 resumes pay, which now finds a customer and asks for
            // confirmation; any other login result returns to idle.
            if (source instanceof LoginScreen)
            {
                if (state == 3 && isOk)
                {
                    // Pay after login was successful
                    pay();
                } // pay after login
                else
                {
                    state = 2;
                }
            } // source is LoginScreen
            else if (source instanceof MessageScreen)
            {
                // OK on the pay confirmation (state 3), or after a transfer (state 4), submits the
                // wager; these branches return before the final repaints.
                if (state == 3 && isOk)
                {
                    // Payment confirmed
                    startPayment();
                    return;
                }
                else if (state == 4 && isOk)
                {
                    startPayment();
                    return;
                }
                else if (state == 9 && isOk)
                {
                    // State 4 is set before the transfer command is sent, so a later OK from a
                    // MessageScreen reaches the startPayment branch above.
                    state = 4;
                    commandAction(GraphicsResources.cmdTransfer, getCurrentTab());
                    return;
                }
                else if (state == 6)
                {
                    // Payment summary closed
                    refresh();
                }
                else if (state != -1)
                {
                    // Error message shown
                    if (state == 7)
                    {
                        // In state 7 the home command was already sent by the switch above, so
                        // nothing more is done here.
                        return;
                    }
                    else
                    {
                        // Other dismissed messages return to the current tab in the idle state.
                        state = 2;
                        display.setCurrent(getCurrentTab());
                        return;
                    }
                }
                else
                    state = 7;
            } // source is MessageScreen
            else if (source instanceof PayWagerHandler)
            {
                // The PayWagerHandler source is read as the payment response; a null result or a
                // non-zero code counts as failure.
                PayWagerResponse response = (PayWagerHandler) source;
                // Games have been paid; Show summary.
                if (!isOk || response.result == null || response.result.code != 0)
                {
                    // Error, show message.
                    state = 10;
                    // State 10 makes handleResponse use the ongoing-games message for codes that
                    // have no text of their own.
                    handleResponse(response.result);
                    return;
                } // not ok

                // Update the logged-in customer from the response
                Customer customer = ServerGateway.getInstance().customer;
                // The balance from the response replaces the cached customer balance only when a
                // customer is logged in.
                if (customer != null)
                        customer.balance = response.accountBalance;

                // Look for a campaign offer for the game.
                offer = LoginScreen.getInstance().findCampaignByProduct(30);
                if (offer != null)
                {
                    showCampaignUpdate();
                    return;
                }
                else
                {
                    // Show payment summary.
                    showSummary();
                    // State 6 overrides the 1 set by showSummary, so dismissing this summary
                    // reaches refresh through the state-6 MessageScreen branch.
                    state = 6;
                }
            } // source is PayWagerHandler
            else if (display.getCurrent() instanceof OddsPage)
            {
                // A successful result from any other source, while the odds page is showing, is
                // passed to that page as an observer update.
                OddsPage page = (OddsPage) display.getCurrent();
                try
                {
                    controller.notifyObserver(page);
                }
                catch (ChainedException e)
                {
                    e.cause.printStackTrace();
                }
            } // OddsPage

            ((Canvas) display.getCurrent()).repaint();
        } // isOk
        else
        {
            // Response with error.
            if (source instanceof MessageScreen)
            {
                // Cancelling a dialog, including the pay confirmation, returns to idle.
                state = 2;
            } // MessageScreen
            else if (source instanceof ServerResult)
            {
                // A failed server result goes through the code table in handleResponse.
                handleResponse((ServerResult) source);
            }
        }
        // Every path that reaches the end of onResult repaints the current tab.
        getCurrentTab().repaint();

    } // onResult

    private void showCampaignUpdate()
    {
        MessageScreen.getInstance().showMessage(
                display,
                null,
                "Kampanjinformation uppdateras...",
                1,
                null);

        // Update campaign before continuing.
        state = 8;
        // This screen is the callback, and onResult checks state 8 first so that it can finish the
        // summary once the details arrive.
        LoginScreen.getInstance().requestCampaignDetails(this);
    } // showCampaignUpdate

    private void showSummary()
    {
        showSummaryWithOffer(null);
    } // showSummary

    private void showSummaryWithOffer(Campaign offer)
    {
        // State 1 makes a confirmed dismissal refresh the tabs through the onResult switch, unless
        // the caller sets another state afterwards.
        state = 1;

        MessageScreen messageScreen = MessageScreen.getInstance();
        StringBuffer sb = new StringBuffer();

        String discountStr = controller.payWagerResponse.bonusAmount;

        // A bonus of null, "0" or "0.00" means no discount. Any other value gives three lines: for
        // example, a stake of 100 with bonus 20.00 shows the stake, the 20.00 discount and the
        // paid amount from totalPayedAmount.
        if (discountStr == null || discountStr.equals("0") || discountStr.equals("0.00"))
        {
            sb.append("Du har betalat spel för ");
            sb.append(AppUtils.formatKronor(Integer.toString(controller.getCurrentRound().getTotalStake())));
        }
        else
        {
            sb.append("Du deltar med spel för ");
            sb.append(AppUtils.formatKronor(Integer.toString(controller.getCurrentRound().getTotalStake())));
            sb.append("\n");
            sb.append("Rabatt ");
            sb.append(AppUtils.formatKronor(discountStr));
            sb.append("\n");
            sb.append("Du har betalat ");
            sb.append(AppUtils.formatKronor(controller.payWagerResponse.totalPayedAmount));
        }

        sb.append("\n\n");
        sb.append("Ditt spel hittar du i <b>Mina spel</b> (i menyn). ");
        sb.append("Där kan du också rätta spelen.");

        // The offer line names the product of the campaign passed in; the parameter hides the
        // offer field.
        if (offer != null)
        {
            sb.append("\n\n");
            sb.append("Du har ett nytt erbjudande på spelet ");
            sb.append(AppUtils.productName(offer.productId));
        }

        messageScreen.showPlain(display, null, sb.toString(), 2, this);
    } // showSummaryWithOffer

    /* --------------------------------------------------------------------
     * Navigation.
     * ------------------------------------------------------------------ */

    /**
     * Navigation: Select one tab.
     *
     * @param tabnum Tab to to select, range: 0..#rows-1.
     */
    public void selectTab(int tabnum)
    {
        // Indexes outside tabLabels throw instead of being clamped.
        if (tabnum < 0 || tabnum >= tabLabels.length)
            throw new IllegalStateException("Illegal tab index, index=" + tabnum);

        ListScreen.setOpenTab(tabnum);
        this.selectedTab = tabnum;

        // A missing page is created on demand, and createTab registers it with the controller.
        if (tabs[tabnum] == null)
        {
            // Create the tab
            tabs[tabnum] = createTab(tabnum);
        }

        // The == comparison holds only for index 3, because the array entry and this literal are
        // the same interned string constant; odds are fetched only when a round is known.
        if (tabLabels[tabnum] == "Odds")
        {
            if (controller.getCurrentRound() != null)
            {
            	controller.fetchOddsList();
            }
        }

        // The page is laid out before it becomes current, and its commands are rebuilt afterwards
        // because addCommands reads the new selectedTab.
        tabs[tabnum].updateLayout();

        display.setCurrent(tabs[tabnum]);
        prepareScreen(getCurrentTab());
        ListScreen.setFocusedTab(-1);
    } // selectTab

    /**
     * Create screen for the given tab index
     *
     * @param index Tab's index
     * @return Tab screen;
     */
    private ListScreen createTab(int index)
    {
        // Each page is stored in its slot and added as a controller observer, so notifyObservers
        // in setRoundId reaches it.
        switch (index)
        {
            case 0:
                tabs[0] = new ProgramScreen(this);
                controller.addObserver(tabs[0]);
                break;

            case 1:
                tabs[1] = new GameOptionsPage(this);
                controller.addObserver(tabs[1]);
                break;

            case 2:
            	tabs[2] = new MyCouponPage(this);
                controller.addObserver(tabs[2]);
                break;

            case 3:
                tabs[3] = new OddsPage(this);
                controller.addObserver(tabs[3]);
                break;

            default:
                throw new IllegalStateException("Illegal tab index, index=" + selectedTab);
        } // switch

        return tabs[index];

    } // createTab

    public ListScreen getCurrentTab()
    {
        // Returns null for a slot not yet created; init creates all four slots.
        if (selectedTab < 0 || selectedTab >= tabLabels.length)
            throw new IllegalStateException("Illegal tab index, index=" + selectedTab);

        return tabs[selectedTab];
    } // getCurrentTab

    /* --------------------------------------------------------------------
     * Some specific operations
     * ------------------------------------------------------------------ */

    /**
     * Set the round (used contexts: program, options).
     *
     * @param roundId  Round ID
     */
    public void setRoundId(int roundId)
    {
        // Sets the round directly on the controller and notifies every observer page; an exception
        // is printed and otherwise ignored.
        controller.roundId = roundId;
        try
        {
            controller.notifyObservers();
        }
        catch (ChainedException e)
        {
            e.cause.printStackTrace();
        }

    } // setRoundId

    /** Returns the selected round id. */
    public int getRoundId()
    {
        // Returns -1 until init has created the controller.
        if (controller != null)
            return controller.roundId;
        else return -1;
    } // getRoundId

    /**
     * Refresh the offered odds.
     */
    public void refreshOdds()
    {
        controller.fetchBetOdds();
    } // refreshOdds

    /** Start payment. */
    private void startPayment()
    {
        // State 5 marks a submitted wager with no answer yet; onResult has no branch for this
        // state, so only the PayWagerHandler source moves the flow on.
        state = 5;
        MessageScreen.getInstance().showMessage(
                display,
                null,
                "Ditt vad betalas...",
                1,
                null);
        controller.submitWager();
    } // startPayment

    /** Pay wager. */
    public void pay()
    {
        // State 3 stays set while a login or confirmation dialog is open, so onResult knows to
        // continue the payment.
        state = 3;

        String msg = null;
        // An invalid round builds one message with a part for each broken limit; if neither limit
        // check fails, only the first sentence is shown.
        if (!controller.getCurrentRound().isValid())
        {
            msg = "Kupongen kan inte betalas.";
            if (!controller.getCurrentRound().isWithinRowLimit())
            {
                msg += "\n\nAntalet rader är inte korrekt. Varje hemma/borta-match måste ha minst en markering så att antalet rader minst är 1. Det totala antalet rader får inte överstiga 10000\n\nDitt system består av "
                + controller.getCurrentRound().getCombinations()
                + " antal rader.";
            }

            if (!controller.getCurrentRound().isWithinStakeLimit())
            {
                msg += "\n\nDen totala insatsen får inte överstiga "
                + AppUtils.formatKronor(Integer.toString(25000))
                + ". Ditt vad är just nu värt "
                + AppUtils.formatKronor(Integer.toString(controller.getCurrentRound().getTotalStake()));
            }
        }

        if (msg != null)
        {
            // A coupon that cannot be paid returns to idle, and the message leads back to the
            // current tab.
            state = 2;
            GraphicsResources.font.setBold(0);
            GraphicsResources.font.colorIndex = 2;

            MessageScreen messageScreen = MessageScreen.getInstance();
            msg = AppUtils.replaceBreaks(msg);
            messageScreen.showPlain(this.display, getCurrentTab(), msg, 2, this);
            return;
        } // not payable

        // Payable: Check if user is logged in
        if (ServerGateway.getInstance().customer == null)
        {
            // Customer not yet logged in. Ask to log in before paying.
            LoginScreen loginScreen = LoginScreen.getInstance();

            // State remains 3, so a successful login returns through onResult's LoginScreen branch
            // and calls pay again.
            loginScreen.show(this.display,
                    getCurrentTab(),
                    this);
            return;
        }

        StringBuffer sb = new StringBuffer();

        // Request confirmation from user
        GraphicsResources.font.setBold(0);
        GraphicsResources.font.colorIndex = 2;

        MessageScreen messageScreen = MessageScreen.getInstance();
        sb.append("Du vill betala ett spel för ");
        sb.append(AppUtils.formatKronor(
                Integer.toString(controller.getCurrentRound().getTotalStake())));
        sb.append("\n\n");
        sb.append("Bekräfta genom att klicka OK eller klicka ");
        sb.append("på Avbryt för att komma tillbaka till kupongen.");
        // OK reaches onResult in state 3 and starts payment; Avbryt reaches it as not OK and
        // returns to idle.
        messageScreen.show(this.display, getCurrentTab(), sb.toString(), "Ok", "Avbryt", this);
    } // pay

} // class CouponScreen

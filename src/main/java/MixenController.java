/*
 * Runs a tabbed game of program, alternatives, coupon and, in live mode, goals screens: startGame
 * builds them into a tab ring and must precede onEnter, which resets the slip and starts loading.
 * Loading goes through a LiveEventLoader given this controller; handleCode reacts to its result
 * codes, showList fills the program screen and insertRow merges rows into the shared row array
 * shown on the alternatives screen. Commands from every screen come back to commandAction for tab
 * changes and payment. In live mode a timer thread reloads the list when the program screen stays
 * open past its timeout; starting a newer timer or cancelling retires older ones.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class MixenController extends BaseController implements Controller, Callback, CommandListener, Runnable
{
    /**
     * onEnter replaces this loader with a fresh one each time, and setState hands it to the
     * notification manager in live mode.
     */
    private LiveEventLoader roundLoader;
    private AlternativesScreen alternativesScreen;
    private BettingScreen couponScreen;
    private SpellListCanvas programScreen;
    private SportsStandingsScreen goalsScreen;
    /**
     * Only the first rowCount slots are in use; insertRow keeps rows that carry a subtitle ordered
     * by objectNumber.
     */
    private BoardRow[] rows;
    private int rowCount;
    private WagerModel slip;
    private Command alternativesCommand;
    private Command programCommand;
    private Command resultsCommand;
    /**
     * Set by any failing code in handleCode so that run() does not replace the message with a game
     * screen.
     */
    private boolean errorShown;
    /**
     * Time string from the first row ever passed to insertRow; getName returns it.
     */
    private String serverTime;
    /**
     * Static, so one value serves all instances; the home command sets it back to false.
     */
    public static boolean liveMode = false;
    private int roundId;
    /**
     * A running timer stops acting as soon as this field refers to a different thread, so starting
     * a new timer retires the old one.
     */
    private volatile Thread timerThread;
    private boolean timerCancelled;
    /**
     * True from the start of the current timer's run until it finishes while still in charge.
     */
    private boolean timerDone;
    /**
     * Seconds by tab index (0 program, 1 alternatives, 2 coupon, 3 goals) as looked up in
     * getTimeout; the coupon entry starts at 0.
     */
    private int[] timeouts;
    /**
     * When set, the next timer skips the per-tab wait after its initial 3 second pause.
     */
    private boolean skipWait;
    /**
     * True until the first code 1 in handleCode, so a round requested at startGame is opened only
     * once.
     */
    private boolean firstRun;

    /**
     * tab must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
     */
    public final void setTimeout(int tab, int seconds)
    {
        timeouts[tab] = seconds;
    }

    public final int getTimeout()
    {
        // Any screen other than program, alternatives or goals, including the coupon screen, uses
        // entry 2.
        return currentScreen() == programScreen ? timeouts[0] : currentScreen() == alternativesScreen ? timeouts[1] : currentScreen() == goalsScreen ? timeouts[3] : timeouts[2];
    }

    public final void startTimer()
    {
        runTimer(false);
    }

    public final void runTimer(boolean overrideWait)
    {
        // Stored before the thread starts so the new thread reads the requested mode.
        skipWait = overrideWait;
        cancelTimer();
        // getTimerThread builds a fresh thread on every call, so each call starts a new timer; the
        // previous one sees timerThread change and ends without reloading or clearing the field.
        getTimerThread().start();
    }

    private Thread getTimerThread()
    {
        initTimerThread();
        return timerThread;
    }

    private void cancelTimer()
    {
        timerCancelled = true;
    }

    private void initTimerThread()
    {
        // The flag is cleared as the new thread is built, so a cancel made before this point no
        // longer holds; older threads stop because timerThread now refers to the new one.
        timerCancelled = false;
        timerThread = new Thread() {
            private final MixenController owner = MixenController.this;

            public final void run()
            {
                timerCancelled = false;
                timerDone = true;
                long timerStart = System.currentTimeMillis();
                try {
                    // Fixed pause before the screen is sampled; it counts toward the timeout
                    // because endTime is measured from timerStart.
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                }
                Displayable screen = null;
                // Polls until a current screen exists, ignoring any exception from the lookup.
                while (screen == null) try {
                    screen = owner.currentScreen();
                } catch (Exception e) { /* ignore */ }
                // Example: on the program screen with the default 60 seconds, endTime is
                // timerStart + 60000 ms, so the reload comes about 57 seconds after the pause
                // ends.
                long endTime = timerStart + owner.getTimeout() * 1000;
                // Only the timer in charge consumes skipWait; with endTime equal to the start time
                // the wait below ends at once.
                if (skipWait && timerThread == this) {
                    endTime = timerStart;
                    skipWait = false;
                }
                // busy-wait until the screen changes, the timeout passes, the timer is cancelled or a newer timer replaces it
                while (owner.currentScreen().equals(screen) && System.currentTimeMillis() < endTime && !timerCancelled && timerThread == this) {
                }
                // Reloads only when the program screen is still showing and this timer was neither
                // cancelled nor replaced; on other tabs the timer just runs out.
                if (owner.currentScreen().equals(screen) && !timerCancelled && timerThread == this && screen == programScreen) {
                    roundLoader.loadList(owner);
                    programScreen.repaint();
                }
                // A replaced timer leaves the field alone so it does not clear its successor.
                if (timerThread == this) {
                    timerThread = null;
                    timerDone = false;
                }
            }
        };
    }

    public MixenController(Display display, DialogListener parent, boolean flag)
    {
        super(display, parent, flag);
        rowCount = 0;
        errorShown = false;
        roundId = 0;
        timerCancelled = false;
        timerDone = false;
        timeouts = new int[] {
            60, 60, 0, 60
        };
        skipWait = false;
        firstRun = true;
        // alternativesCommand opens the alternatives screen, programCommand the program screen and
        // resultsCommand the goals screen, as routed in commandAction.
        alternativesCommand = new Command("Spelalt", Command.SCREEN, 1);
        programCommand = new Command("Spelprg", Command.SCREEN, 1);
        resultsCommand = new Command("Sen. m\u00e5len", Command.SCREEN, 1);
    }

    public final void startGame(boolean live, int idx)
    {
        // Static flag; it keeps this value until the home command clears it or startGame runs
        // again.
        liveMode = live;
        roundId = idx;
        PaymentScreen.setScreenWidth(MessageScreen.getInstance().getWidth());
        buildScreens();
    }

    private void buildScreens()
    {
        // A fresh 150-slot row array and empty slip each time a game starts; insertRow writes into
        // this fixed array, so its length caps the rows held.
        rows = new BoardRow[150];
        rowCount = 0;
        slip = new WagerModel();
        // One label and one offset per tab: four tabs in live mode, three otherwise;
        // BaseScreen.setup takes the tab count from offsets.length.
        String labels[] = new String[liveMode ? 4 : 3];
        int offsets[] = new int[liveMode ? 4 : 3];
        if (liveMode) {
            labels[0] = "Spel-\nprogram";
            labels[1] = "Spel-\nalternativ";
            labels[2] = "Min\nKupong";
            labels[3] = "Sen.\nm\u00E5len";
            offsets[0] = 0;
            offsets[1] = 41;
            offsets[2] = 85;
            offsets[3] = 126;
        } else {
            labels[0] = "Spelprog.";
            labels[1] = "Spelalt.";
            labels[2] = "Min kupong";
            offsets[0] = 0;
            offsets[1] = 50;
            offsets[2] = 100;
        }
        BaseScreen.setup(offsets.length, rows, super.display, slip, this, labels, offsets);
        alternativesScreen = new AlternativesScreen();
        couponScreen = new BettingScreen();
        programScreen = new SpellListCanvas();
        // Each init receives the tab index and the screens at the following and preceding index,
        // closing a ring: 0, 1, 2, 3 and back to 0 in live mode, 0, 1, 2 and back to 0 otherwise.
        if (liveMode) {
            goalsScreen = new SportsStandingsScreen();
            programScreen.init(0, alternativesScreen, goalsScreen);
            alternativesScreen.init(1, couponScreen, programScreen);
            couponScreen.init(2, goalsScreen, alternativesScreen);
            goalsScreen.init(3, programScreen, couponScreen);
            addCommands(goalsScreen);
            NotificationManager.getInstance().clearNotifications();
        } else {
            programScreen.init(0, alternativesScreen, couponScreen);
            alternativesScreen.init(1, couponScreen, programScreen);
            couponScreen.init(2, programScreen, alternativesScreen);
        }
        addCommands(programScreen);
        addCommands(alternativesScreen);
        addCommands(couponScreen);
        // Must follow screen creation because it swaps login commands on every screen, including
        // goalsScreen in live mode.
        updateLoginState();
        // Row layouts are sized to the alternatives screen's content width, so they are computed
        // only after that screen exists.
        AlternativeRow.setRightEdge(alternativesScreen.getContentWidth());
        TipRow.computeLayout(alternativesScreen.getContentWidth());
        OddsSelector.layoutTabs(alternativesScreen.getContentWidth());
        GraphicsResources.load(this);
    }

    /**
     * Each screen gets the navigation commands for the other tabs but not its own, the results
     * command only in live mode, then the pay command and the superclass commands, with this
     * controller as listener.
     */
    public final void addCommands(Displayable screen)
    {
        if (screen == alternativesScreen) {
            screen.addCommand(CouponScreen.couponCommand);
            if (liveMode) {
                screen.addCommand(resultsCommand);
            }
            screen.addCommand(programCommand);
        }
        if (screen == programScreen) {
            screen.addCommand(alternativesCommand);
            screen.addCommand(CouponScreen.couponCommand);
            if (liveMode) {
                screen.addCommand(resultsCommand);
            }
        }
        if (screen == couponScreen) {
            if (liveMode) {
                screen.addCommand(resultsCommand);
            }
            screen.addCommand(programCommand);
            screen.addCommand(alternativesCommand);
        }
        if (liveMode && screen == goalsScreen) {
            screen.addCommand(programCommand);
            screen.addCommand(alternativesCommand);
            screen.addCommand(CouponScreen.couponCommand);
        }
        screen.addCommand(GraphicsResources.cmdPay);
        super.addCommands(screen);
        screen.setCommandListener(this);
    }

    public final void onEnter()
    {
        // Clears the slip and alternatives screen and discards the previous loader before any load
        // starts.
        slip.reset();
        alternativesScreen.reset();
        roundLoader = null;
        roundLoader = new LiveEventLoader();
        if (liveMode) {
            // A round requested at startGame is opened only on the first entry: the list loads
            // first and code 1 in handleCode then calls setState for it.
            if (roundId > 0 && firstRun) {
                MessageScreen.getInstance().showWaiting(super.display);
                roundLoader.loadList(this);
            } else {
                programScreen.show(null, true, true);
            }
        } else {
            // Outside live mode the list loads while run() shows a waiting screen for 2.5 seconds
            // and then opens a game screen.
            roundLoader.loadList(this);
            (new Thread(this)).start();
        }
    }

    public final void updateLoginState()
    {
        // Swaps login and logout commands on each screen by whether a customer is signed in;
        // removing first keeps a screen from holding both.
        Customer account = ServerGateway.getInstance().customer;
        if (account != null) {
            alternativesScreen.removeCommand(GraphicsResources.cmdLogin);
            couponScreen.removeCommand(GraphicsResources.cmdLogin);
            programScreen.removeCommand(GraphicsResources.cmdLogin);
            alternativesScreen.addCommand(GraphicsResources.cmdLogout);
            couponScreen.addCommand(GraphicsResources.cmdLogout);
            programScreen.addCommand(GraphicsResources.cmdLogout);
            if (liveMode) {
                goalsScreen.removeCommand(GraphicsResources.cmdLogin);
                goalsScreen.addCommand(GraphicsResources.cmdLogout);
            }
        } else {
            alternativesScreen.removeCommand(GraphicsResources.cmdLogout);
            couponScreen.removeCommand(GraphicsResources.cmdLogout);
            programScreen.removeCommand(GraphicsResources.cmdLogout);
            alternativesScreen.addCommand(GraphicsResources.cmdLogin);
            couponScreen.addCommand(GraphicsResources.cmdLogin);
            programScreen.addCommand(GraphicsResources.cmdLogin);
            if (liveMode) {
                goalsScreen.removeCommand(GraphicsResources.cmdLogout);
                goalsScreen.addCommand(GraphicsResources.cmdLogin);
            }
        }
        if (BaseScreen.getCurrent() == couponScreen) {
            couponScreen.repaint();
        }
    }

    public final Displayable currentScreen()
    {
        return BaseScreen.getCurrent();
    }

    public final String getName()
    {
        return serverTime;
    }

    public final void insertRow(BoardRow newRow, String time)
    {
        // Only the first time string is kept; later ones are ignored.
        if (serverTime == null) {
            serverTime = time;
        }
        // A subtitled row matching on roundId, objectNumber and extraSpacing replaces the match in
        // place when it is unlocked state 2, or state 1 or locked state 2 that is first or starts
        // a new objectNumber; otherwise the match is removed and the new row is not added.
        if (newRow.hasSubtitle) {
            boolean removedFlag = false;
            int i;
            for (i = 0; i < rowCount; i++) {
                BoardRow existing;
                if ((existing = rows[i]).roundId == newRow.roundId && existing.objectNumber == newRow.objectNumber && existing.extraSpacing == newRow.extraSpacing) {
                    removedFlag = true;
                    if (newRow.state == 2 && !newRow.isLocked()) {
                        rows[i] = newRow;
                        alternativesScreen.layoutRow(i, newRow);
                        break;
                    }
                    if (newRow.state == 1 || newRow.state == 2 && newRow.isLocked()) {
                        if (i <= 0) {
                            rows[i] = newRow;
                            alternativesScreen.layoutRow(i, newRow);
                            break;
                        }
                        if (newRow.objectNumber != rows[i - 1].objectNumber) {
                            rows[i] = newRow;
                            alternativesScreen.layoutRow(i, newRow);
                            break;
                        }
                    }
                }
                // once a matching row was dropped, the following rows move up one slot
                if (removedFlag) {
                    alternativesScreen.decrementSelection(i);
                    // Example: objectNumbers 1, 2, 3 with a state 3 match at index 1: slot 1 takes
                    // row 3, then slot 2 is cleared and rowCount drops to 2.
                    if (i < rowCount - 1) {
                        rows[i] = rows[i + 1];
                    } else {
                        rows[i] = null;
                        rowCount--;
                    }
                }
            }

            boolean insertedFlag = false;
            // Rows in state 3 or higher are never inserted; a new row goes before the first row
            // with a larger objectNumber, so equal numbers keep arrival order.
            if (!removedFlag && newRow.state < 3) {
                insertedFlag = false;
                for (i = 0; i < rowCount; i++) {
                    if (rows[i].objectNumber <= newRow.objectNumber) {
                        continue;
                    }
                    boolean skipFlag = false;
                    // skipFlag set means the row is inserted: at the front, for an unlocked state
                    // 2 row, or when the row before has a different objectNumber. Example: with
                    // objectNumbers 2 and 5, a state 1 row numbered 3 lands at index 1, while a
                    // state 1 row numbered 2 is dropped.
                    if (newRow.state == 2 && !newRow.isLocked() || i == 0) {
                        skipFlag = true;
                    } else if (i > 0 && rows[i - 1].objectNumber != newRow.objectNumber) {
                        skipFlag = true;
                    }
                    if (skipFlag) {
                        // Shifting starts at index rowCount, so the array needs a free slot at
                        // rowCount + 1.
                        for (int j = rowCount; j >= i; j--) {
                            rows[j + 1] = rows[j];
                        }

                        rows[i] = newRow;
                        alternativesScreen.layoutRow(i, newRow);
                        rowCount++;
                    }
                    // Set even when the row was not inserted, so a dropped row is not appended at
                    // the end either.
                    insertedFlag = true;
                    break;
                }

                // No row has a larger objectNumber, so the new row goes last.
                if (!insertedFlag) {
                    rows[rowCount] = newRow;
                    alternativesScreen.layoutRow(rowCount, newRow);
                    rowCount++;
                }
            }
            // Second pass re-lays out rows and marks the screen ready: unlocked state 2 rows
            // always, state 1 or locked rows only when their objectNumber differs from the row
            // before or that row's is 0. Example: for two adjacent state 1 rows numbered 4, only
            // the first is laid out again.
            int lastAmount = 0;
            for (i = 0; i < rowCount; i++) {
                if (rows[i].state == 1 || rows[i].isLocked()) {
                    if (rows[i].objectNumber != lastAmount || lastAmount == 0) {
                        alternativesScreen.layoutRow(i, rows[i]);
                        alternativesScreen.ready = true;
                    }
                } else if (rows[i].state == 2 && !rows[i].isLocked()) {
                    alternativesScreen.layoutRow(i, rows[i]);
                    alternativesScreen.ready = true;
                }

                lastAmount = rows[i].objectNumber;
            }

            alternativesScreen.repaint();
        } else {
            // Rows without a subtitle are appended in arrival order with no matching or sorting.
            rows[rowCount] = newRow;
            alternativesScreen.layoutRow(rowCount, newRow);
            rowCount++;
            alternativesScreen.ready = true;
        }
    }

    public final void showList(Vector entries)
    {
        programScreen.setItems(entries);
    }

    public final void handleCode(int code)
    {
        String message = "Tekniskt fel. Det gick inte att ladda listan. Spelet kommer att avslutas";
        // Code 1 rebuilds the program rows, then either opens the round requested at startGame via
        // setState once or, in live mode, starts the refresh timer.
        if (code == 1) {
            programScreen.rebuildRows();
            if (roundId > 0 && firstRun) {
                setState(roundId, false);
            } else if (liveMode) {
                startTimer();
            }
            firstRun = false;
            return;
        }
        // Code 7 restarts the timer and code 2 marks the alternatives screen ready; neither shows
        // a message.
        if (code == 7) {
            startTimer();
            return;
        }
        if (code == 2) {
            alternativesScreen.ready = true;
            return;
        }
        // Every other code is an error: errorShown stops run() from opening a game screen, and the
        // message returns to the current display unless the code is 6, which returns to the
        // program screen.
        errorShown = true;
        Displayable current = super.display.getCurrent();
        if (code == 5) {
            message = "Det finns ingen \u00F6ppen spelomg\u00E5ng just nu. Spelet kommer att avslutas";
            // The noround action makes onResult send the home command for this message.
            MessageScreen.getInstance().pendingAction = "noround";
        } else if (code == 6) {
            message = "Det finns ingen \u00F6ppen spelomg\u00E5ng just nu. Spelet kommer att avslutas";
            current = programScreen;
        }

        MessageScreen.getInstance().showMessage(super.display, current, message, 2, this);
    }

    public final void onResult(Object target, boolean paymentResult)
    {
        ConsoleLog.setLevel(0);
        if (liveMode && currentScreen() == alternativesScreen) {
            NotificationManager.getInstance().send();
        }
        // Results from the message screen dispatch on pendingAction: update restarts via onEnter,
        // noround goes home, pay only sends a notification in live mode, and any other value goes
        // to the superclass.
        if (target == MessageScreen.getInstance()) {
            if (MessageScreen.getInstance().pendingAction.equals("update")) {
                onEnter();
                return;
            }
            if (MessageScreen.getInstance().pendingAction.equals("noround")) {
                super.handleCommand(GraphicsResources.cmdHome, alternativesScreen);
                return;
            }
            if (!MessageScreen.getInstance().pendingAction.equals("pay")) {
                super.onResult(target, paymentResult);
                return;
            }
            if (liveMode) {
                NotificationManager.getInstance().send();
            }
        } else {
            super.onResult(target, paymentResult);
        }
    }

    public final void commandAction(Command cmd, Displayable screen)
    {
        // In live mode any pending gateway request is cancelled before the command is handled.
        if (liveMode) {
            ServerGateway.getInstance().cancel();
        }
        if (cmd == alternativesCommand) {
            alternativesScreen.show(BaseScreen.getCurrent(), true, true);
            alternativesScreen.repaint();
            return;
        }
        if (cmd == programCommand) {
            if (liveMode) {
                programScreen.show(BaseScreen.getCurrent(), true, true);
                return;
            }
            programScreen.show(BaseScreen.getCurrent(), true, true);
            programScreen.repaint();
            return;
        }
        // The pay command opens the coupon screen from other tabs; on the coupon screen it falls
        // through to pay() below.
        if (cmd == CouponScreen.couponCommand || cmd == GraphicsResources.cmdPay && !(BaseScreen.getCurrent() instanceof BettingScreen)) {
            couponScreen.show(BaseScreen.getCurrent(), true, true);
            couponScreen.repaint();
            return;
        }
        if (cmd == resultsCommand) {
            goalsScreen.show(BaseScreen.getCurrent(), true, true);
            goalsScreen.repaint();
            return;
        }
        if (cmd == GraphicsResources.cmdPay) {
            pay();
            return;
        }
        // Home leaves live mode and cancels a running timer before the superclass handles the
        // command.
        if (cmd == GraphicsResources.cmdHome) {
            liveMode = false;
            if (timerThread != null) {
                cancelTimer();
            }
        }
        super.handleCommand(cmd, screen);
    }

    public final void setState(int idx, boolean reload)
    {
        roundId = idx;
        alternativesScreen.ready = false;
        // Rows are cleared by resetting rowCount only; old entries stay in the array until
        // insertRow overwrites them.
        rowCount = 0;
        alternativesScreen.reset();
        // idx 1 switches both the screen and the static TipRow flag to compact layout; any other
        // value switches both back.
        if (idx == 1) {
            alternativesScreen.compact = true;
            TipRow.compactLayout = true;
        } else {
            alternativesScreen.compact = false;
            TipRow.compactLayout = false;
        }
        // Cancelling first stops a running timer from reloading the list while the round loads.
        cancelTimer();
        if (liveMode) {
            NotificationManager.getInstance().loader = roundLoader;
            NotificationManager.getInstance().setRoundId(idx);
        }
        roundLoader.loadRound(this, idx, super.display, alternativesScreen, reload);
    }

    public final boolean isReady()
    {
        return slip.isComplete() && !slip.exceedsMaxPayout();
    }

    public final void pay()
    {
        if (liveMode) {
            ServerGateway.getInstance().cancel();
        }
        PaymentScreen paymentScreen = new PaymentScreen();
        paymentScreen.init(super.display, slip, this, couponScreen, liveMode ? alternativesScreen : programScreen, liveMode ? 132 : 32, this);
    }

    public final void run()
    {
        // Started by onEnter outside live mode: a waiting screen shows for 2.5 seconds, then the
        // requested round's alternatives or the program screen opens.
        MessageScreen.getInstance().showWaiting(super.display);
        try {
            Thread.sleep(2500L);
        }
        catch (InterruptedException interruptedException) { }
        // Skipped when handleCode already showed an error message.
        if (!errorShown) {
            if (roundId > 0) {
                alternativesScreen.show(null, true, false);
            } else {
                programScreen.show(null, true, true);
            }
        }
    }
}

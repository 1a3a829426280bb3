import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class MixenController extends BaseController implements Controller, Callback, CommandListener, Runnable
{
    private LiveEventLoader roundLoader;
    private AlternativesScreen couponScreen;
    private BettingScreen programScreen;
    private SpellListCanvas selectionScreen;
    private SportsStandingsScreen optionsScreen;
    private BoardRow[] rows;
    private int rowCount;
    private WagerModel state;
    private Command alternativesCommand;
    private Command programCommand;
    private Command resultsCommand;
    private boolean errorShown;
    private String statusText;
    public static boolean extendedMode = false;
    private int roundIndex;
    private volatile Thread timerThread;
    private boolean timerCancelled;
    private boolean timerDone;
    private MixenController self;
    private int[] timeouts;
    private boolean skipWait;
    private boolean firstRun;

    public final void setTimeout(int a, int b)
    {
        timeouts[a] = b;
    }

    public final int getTimeout()
    {
        return currentScreen() == selectionScreen ? timeouts[0] : currentScreen() == couponScreen ? timeouts[1] : currentScreen() == optionsScreen ? timeouts[3] : timeouts[2];
    }

    public final void startTimer()
    {
        runTimer(false);
    }

    public final void runTimer(boolean overrideWait)
    {
        skipWait = overrideWait;
        cancelTimer();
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
        timerCancelled = false;
        timerThread = new Thread() {
            private final MixenController owner = MixenController.this;

            public final void run()
            {
                timerCancelled = false;
                timerDone = true;
                long timerStart = System.currentTimeMillis();
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                }
                Displayable screen = null;
                while (screen == null) try {
                    screen = owner.currentScreen();
                } catch (Exception e) { /* ignore */ }
                long endTime = timerStart + owner.getTimeout() * 1000;
                if (skipWait && timerThread == this) {
                    endTime = timerStart;
                    skipWait = false;
                }
                // busy-wait until the screen changes, the timeout passes, the timer is cancelled or a newer timer replaces it
                while (owner.currentScreen().equals(screen) && System.currentTimeMillis() < endTime && !timerCancelled && timerThread == this) {
                }
                if (owner.currentScreen().equals(screen) && !timerCancelled && timerThread == this && screen == selectionScreen) {
                    roundLoader.start4(self);
                    selectionScreen.repaint();
                }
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
        roundIndex = 0;
        timerCancelled = false;
        timerDone = false;
        self = this;
        timeouts = new int[] {
            60, 60, 0, 60
        };
        skipWait = false;
        firstRun = true;
        alternativesCommand = new Command("Spelalt", 1, 1);
        programCommand = new Command("Spelprg", 1, 1);
        resultsCommand = new Command("Sen. m\u00e5len", 1, 1);
    }

    public final void startGame(boolean extended, int idx)
    {
        extendedMode = extended;
        roundIndex = idx;
        PaymentScreen.setScreenWidth((int)MessageScreen.getInstance().getWidth());
        buildScreens();
    }

    private void buildScreens()
    {
        rows = new BoardRow[150];
        state = new WagerModel();
        String labels[] = new String[extendedMode ? 4 : 3];
        int offsets[] = new int[extendedMode ? 4 : 3];
        if (extendedMode) {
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
        BaseScreen.setup(offsets.length, rows, super.display, state, this, labels, offsets);
        couponScreen = new AlternativesScreen();
        programScreen = new BettingScreen();
        selectionScreen = new SpellListCanvas();
        if (extendedMode) {
            optionsScreen = new SportsStandingsScreen();
            selectionScreen.init(0, couponScreen, optionsScreen);
            couponScreen.init(1, programScreen, selectionScreen);
            programScreen.init(2, optionsScreen, couponScreen);
            optionsScreen.init(3, selectionScreen, programScreen);
            addCommands(optionsScreen);
            NotificationManager.getInstance().clearNotifications();
        } else {
            selectionScreen.init(0, couponScreen, programScreen);
            couponScreen.init(1, programScreen, selectionScreen);
            programScreen.init(2, selectionScreen, couponScreen);
        }
        addCommands(selectionScreen);
        addCommands(couponScreen);
        addCommands(programScreen);
        updateLoginState();
        AlternativeRow.setRightEdge((int)couponScreen.getContentWidth());
        TipRow.computeLayout((int)couponScreen.getContentWidth());
        OddsSelector.layoutTabs(couponScreen.getContentWidth());
        GraphicsResources.load(this);
    }

    public final void addCommands(Displayable screen)
    {
        if (screen == couponScreen) {
            screen.addCommand(CouponScreen.couponCommand);
            if (extendedMode) {
                screen.addCommand(resultsCommand);
            }
            screen.addCommand(programCommand);
        }
        if (screen == selectionScreen) {
            screen.addCommand(alternativesCommand);
            screen.addCommand(CouponScreen.couponCommand);
            if (extendedMode) {
                screen.addCommand(resultsCommand);
            }
        }
        if (screen == programScreen) {
            if (extendedMode) {
                screen.addCommand(resultsCommand);
            }
            screen.addCommand(programCommand);
            screen.addCommand(alternativesCommand);
        }
        if (extendedMode && screen == optionsScreen) {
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
        state.reset();
        couponScreen.reset();
        roundLoader = null;
        roundLoader = new LiveEventLoader();
        if (extendedMode) {
            if (roundIndex > 0 && firstRun) {
                MessageScreen.getInstance().showWaiting(super.display);
                roundLoader.start4(this);
            } else {
                selectionScreen.show(null, true, true);
            }
        } else {
            roundLoader.start4(this);
            (new Thread(this)).start();
        }
    }

    public final void updateLoginState()
    {
        Customer account = ServerGateway.getInstance().customer;
        if (account != null) {
            couponScreen.removeCommand(GraphicsResources.cmdLogin);
            programScreen.removeCommand(GraphicsResources.cmdLogin);
            selectionScreen.removeCommand(GraphicsResources.cmdLogin);
            couponScreen.addCommand(GraphicsResources.cmdLogout);
            programScreen.addCommand(GraphicsResources.cmdLogout);
            selectionScreen.addCommand(GraphicsResources.cmdLogout);
            if (extendedMode) {
                optionsScreen.removeCommand(GraphicsResources.cmdLogin);
                optionsScreen.addCommand(GraphicsResources.cmdLogout);
            }
        } else {
            couponScreen.removeCommand(GraphicsResources.cmdLogout);
            programScreen.removeCommand(GraphicsResources.cmdLogout);
            selectionScreen.removeCommand(GraphicsResources.cmdLogout);
            couponScreen.addCommand(GraphicsResources.cmdLogin);
            programScreen.addCommand(GraphicsResources.cmdLogin);
            selectionScreen.addCommand(GraphicsResources.cmdLogin);
            if (extendedMode) {
                optionsScreen.removeCommand(GraphicsResources.cmdLogout);
                optionsScreen.addCommand(GraphicsResources.cmdLogin);
            }
        }
        if (BaseScreen.getCurrent() == programScreen) {
            programScreen.repaint();
        }
    }

    public final Displayable currentScreen()
    {
        return BaseScreen.getCurrent();
    }

    public final String getName()
    {
        return statusText;
    }

    public final void insertRow(BoardRow newRow, String status)
    {
        if (statusText == null) {
            statusText = status;
        }
        if (newRow.hasSubtitle) {
            boolean removedFlag = false;
            int i;
            for (i = 0; i < rowCount; i++) {
                BoardRow existing;
                if ((existing = rows[i]).checksum == newRow.checksum && existing.objectNumber == newRow.objectNumber && existing.extraSpacing == newRow.extraSpacing) {
                    removedFlag = true;
                    if (newRow.state == 2 && !newRow.isLocked()) {
                        rows[i] = newRow;
                        couponScreen.onSelect(i, newRow);
                        break;
                    }
                    if (newRow.state == 1 || newRow.state == 2 && newRow.isLocked()) {
                        if (i <= 0) {
                            rows[i] = newRow;
                            couponScreen.onSelect(i, newRow);
                            break;
                        }
                        if (newRow.objectNumber != rows[i - 1].objectNumber) {
                            rows[i] = newRow;
                            couponScreen.onSelect(i, newRow);
                            break;
                        }
                    }
                }
                // once a matching row was dropped, the following rows move up one slot
                if (removedFlag) {
                    couponScreen.decrementSelection(i);
                    if (i < rowCount - 1) {
                        rows[i] = rows[i + 1];
                    } else {
                        rows[i] = null;
                        rowCount--;
                    }
                }
            }

            boolean insertedFlag = false;
            if (!removedFlag && newRow.state < 3) {
                insertedFlag = false;
                for (i = 0; i < rowCount; i++) {
                    if (rows[i].objectNumber <= newRow.objectNumber) {
                        continue;
                    }
                    boolean skipFlag = false;
                    if (newRow.state == 2 && !newRow.isLocked() || i == 0) {
                        skipFlag = true;
                    } else if (i > 0 && rows[i - 1].objectNumber != newRow.objectNumber) {
                        skipFlag = true;
                    }
                    if (skipFlag) {
                        for (int j = rowCount; j >= i; j--) {
                            rows[j + 1] = rows[j];
                        }

                        rows[i] = newRow;
                        couponScreen.onSelect(i, newRow);
                        rowCount++;
                    }
                    insertedFlag = true;
                    break;
                }

                if (!insertedFlag) {
                    rows[rowCount] = newRow;
                    couponScreen.onSelect(rowCount, newRow);
                    rowCount++;
                }
            }
            int lastAmount = 0;
            for (i = 0; i < rowCount; i++) {
                if (rows[i].state == 1 || rows[i].isLocked()) {
                    if (rows[i].objectNumber != lastAmount || lastAmount == 0) {
                        couponScreen.onSelect(i, rows[i]);
                        couponScreen.ready = true;
                    }
                } else if (rows[i].state == 2 && !rows[i].isLocked()) {
                    couponScreen.onSelect(i, rows[i]);
                    couponScreen.ready = true;
                }

                lastAmount = rows[i].objectNumber;
            }

            couponScreen.repaint();
        } else {
            rows[rowCount] = newRow;
            couponScreen.onSelect(rowCount, newRow);
            rowCount++;
            couponScreen.ready = true;
        }
    }

    public final void showList(Vector entries)
    {
        selectionScreen.setItems(entries);
    }

    public final void handleCode(int code)
    {
        String message = "Tekniskt fel. Det gick inte att ladda listan. Spelet kommer att avslutas";
        if (code == 1) {
            selectionScreen.refresh2();
            if (roundIndex > 0 && firstRun) {
                setState(roundIndex, false);
            } else if (extendedMode) {
                startTimer();
            }
            firstRun = false;
            return;
        }
        if (code == 7) {
            startTimer();
            return;
        }
        if (code == 2) {
            couponScreen.ready = true;
            return;
        }
        errorShown = true;
        Displayable current = super.display.getCurrent();
        if (code == 5) {
            message = "Det finns ingen \u00F6ppen spelomg\u00E5ng just nu. Spelet kommer att avslutas";
            MessageScreen.getInstance().pendingAction = "noround";
        } else if (code == 6) {
            message = "Det finns ingen \u00F6ppen spelomg\u00E5ng just nu. Spelet kommer att avslutas";
            current = selectionScreen;
        }

        MessageScreen.getInstance().showMessage(super.display, current, message, 2, this);
    }

    public final void onResult(Object target, boolean paymentResult)
    {
        ConsoleLog.setLevel(0);
        if (extendedMode && currentScreen() == couponScreen) {
            NotificationManager.getInstance().send();
        }
        if (target == MessageScreen.getInstance()) {
            if (MessageScreen.getInstance().pendingAction.equals("update")) {
                onEnter();
                return;
            }
            if (MessageScreen.getInstance().pendingAction.equals("noround")) {
                super.handleCommand(GraphicsResources.cmdHome, couponScreen);
                return;
            }
            if (!MessageScreen.getInstance().pendingAction.equals("pay")) {
                super.onResult(target, paymentResult);
                return;
            }
            if (extendedMode) {
                NotificationManager.getInstance().send();
            }
        } else {
            super.onResult(target, paymentResult);
        }
    }

    public final void commandAction(Command cmd, Displayable screen)
    {
        if (extendedMode) {
            ServerGateway.getInstance().cancel();
        }
        if (cmd == alternativesCommand) {
            couponScreen.show(BaseScreen.getCurrent(), true, true);
            couponScreen.repaint();
            return;
        }
        if (cmd == programCommand) {
            if (extendedMode) {
                selectionScreen.show(BaseScreen.getCurrent(), true, true);
                return;
            }
            selectionScreen.show(BaseScreen.getCurrent(), true, true);
            selectionScreen.repaint();
            return;
        }
        if (cmd == CouponScreen.couponCommand || cmd == GraphicsResources.cmdPay && !(BaseScreen.getCurrent() instanceof BettingScreen)) {
            programScreen.show(BaseScreen.getCurrent(), true, true);
            programScreen.repaint();
            return;
        }
        if (cmd == resultsCommand) {
            optionsScreen.show(BaseScreen.getCurrent(), true, true);
            optionsScreen.repaint();
            return;
        }
        if (cmd == GraphicsResources.cmdPay) {
            pay();
            return;
        }
        if (cmd == GraphicsResources.cmdHome) {
            extendedMode = false;
            if (timerThread != null) {
                cancelTimer();
            }
        }
        super.handleCommand(cmd, screen);
    }

    public final void setState(int idx, boolean flag)
    {
        roundIndex = idx;
        couponScreen.ready = false;
        rowCount = 0;
        couponScreen.reset();
        if (idx == 1) {
            couponScreen.compact = true;
            TipRow.compactLayout = true;
        } else {
            couponScreen.compact = false;
            TipRow.compactLayout = false;
        }
        cancelTimer();
        if (extendedMode) {
            NotificationManager.getInstance().renderer = roundLoader;
            NotificationManager.getInstance().setCategory(idx);
        }
        roundLoader.loadRound(this, idx, super.display, couponScreen, flag);
    }

    public final boolean isReady()
    {
        return state.isComplete() && !state.exceedsMaxPayout();
    }

    public final void pay()
    {
        if (extendedMode) {
            ServerGateway.getInstance().cancel();
        }
        PaymentScreen paymentScreen = new PaymentScreen();
        paymentScreen.init(super.display, state, this, programScreen, extendedMode ? ((Displayable) (couponScreen)) : ((Displayable) (selectionScreen)), extendedMode ? 132 : 32, this);
    }

    public final void run()
    {
        MessageScreen.getInstance().showWaiting(super.display);
        try {
            Thread.sleep(2500L);
        }
        catch (InterruptedException interruptedException) { }
        if (!errorShown) {
            if (roundIndex > 0) {
                couponScreen.show(null, true, false);
            } else {
                selectionScreen.show(null, true, true);
            }
        }
    }

    public static final boolean setTimerCancelled(MixenController screen, boolean val) {
        screen.timerCancelled = val;
        return val;
    }

    public static final boolean setTimerDone(MixenController screen, boolean val) {
        screen.timerDone = val;
        return val;
    }

    public static final boolean isSkipWait(MixenController screen) {
        return screen.skipWait;
    }

    public static final boolean setSkipWait(MixenController screen, boolean val) {
        screen.skipWait = val;
        return val;
    }

    public static final boolean isTimerCancelled(MixenController screen) {
        return screen.timerCancelled;
    }

    public static final SpellListCanvas getSelectionScreen(MixenController screen) {
        return screen.selectionScreen;
    }

    public static final MixenController getSelf(MixenController screen) {
        return screen.self;
    }

    public static final LiveEventLoader getRoundLoader(MixenController screen) {
        return screen.roundLoader;
    }

    public static final Thread setTimerThread(MixenController screen, Thread val) {
        screen.timerThread = val;
        return val;
    }
}

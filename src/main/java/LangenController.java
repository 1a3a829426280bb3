/*
 * Runs one betting game across a program list screen and a coupon screen. Both screens share a
 * BetRow array and a Wager form. Round data is loaded through RoundInfoLoader, while addRow,
 * setRoundId and onError receive the rows, the round id and any load failures. onShown creates the
 * screens and the form that onEnter then resets. onEnter starts a thread whose run shows a waiting
 * screen and then the list, unless an error was recorded in the meantime.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class LangenController extends BaseController implements Controller, Callback, CommandListener, Runnable
{
  private RoundInfoLoader loader;
  private LangenProgramScreen selectionScreen;
  private BettingScreen couponScreen;
  private BetRow[] rows;
  private int rowCount = 0;
  private BettingSlip couponForm;
  private Command gameCommand = new Command("Spelpgm", Command.SCREEN, 1);
  private boolean errorShown = false;
  private boolean initialized = false;
  private String drawName;

  public LangenController(Display disp, DialogListener list, boolean n)
  {
    super(disp, list, n);
  }

  public final void onShown()
  {
    PaymentScreen.setScreenWidth(MessageScreen.getInstance().getWidth());
    setupScreens();
  }

  private void setupScreens()
  {
    // Fixed room for 120 rows, filled in order by addRow.
    this.rows = new BetRow[120];
    this.couponForm = new Wager();
    String[] titles = { "Spelprogram", "Min Kupong" };
    int[] tabStarts = { 0, 65 };

    // couponScreen is assigned before addCommands(selectionScreen) runs, because addCommands
    // compares its argument with couponScreen to choose which commands to add.
    BaseScreen.setup(2, this.rows, this.display, this.couponForm, this, titles, tabStarts);
    this.selectionScreen = new LangenProgramScreen();
    this.couponScreen = new BettingScreen();
    this.selectionScreen.init(0, this.couponScreen, this.couponScreen);
    addCommands(this.selectionScreen);
    this.couponScreen.init(1, this.selectionScreen, this.selectionScreen);
    addCommands(this.couponScreen);
    // Both screens must exist first, since login and logout commands are switched on each of them.
    updateLoginState();
    BetRow.initColumns(this.selectionScreen.getContentWidth());
    GraphicsResources.load(this);
  }

  public final void addCommands(Displayable disp)
  {
  	// The coupon screen gets only the command back to the program, and other screens get the
  	// coupon and refresh commands. Every screen gets pay, the base commands and this controller as
  	// its listener.
  	if(disp == couponScreen)
    	disp.addCommand(gameCommand);
    else {
	    disp.addCommand(CouponScreen.couponCommand);
	    disp.addCommand(PaymentScreen.refreshCommand);
    }
    disp.addCommand(GraphicsResources.cmdPay);
    super.addCommands(disp);
    disp.setCommandListener(this);
  }

  public final void onEnter()
  {
    if (!this.initialized) {
      this.errorShown = false;
      this.rowCount = 0;
      this.couponForm.reset();
      this.selectionScreen.resetList();
      this.loader = new RoundInfoLoader();
      this.loader.load(this, 2);
    }
    new Thread(this).start();
  }

  public final void updateLoginState()
  {

    Customer customer = ServerGateway.getInstance().customer;
    if (customer != null) {
      this.selectionScreen.removeCommand(GraphicsResources.cmdLogin);
      this.couponScreen.removeCommand(GraphicsResources.cmdLogin);
      this.selectionScreen.addCommand(GraphicsResources.cmdLogout);
      this.couponScreen.addCommand(GraphicsResources.cmdLogout);
    } else {
      this.selectionScreen.removeCommand(GraphicsResources.cmdLogout);
      this.couponScreen.removeCommand(GraphicsResources.cmdLogout);
      this.selectionScreen.addCommand(GraphicsResources.cmdLogin);
      this.couponScreen.addCommand(GraphicsResources.cmdLogin);
    }
    if (BaseScreen.getCurrent() == this.couponScreen)
    	this.couponScreen.repaint();
  }

  public final Displayable currentScreen()
  {
    return BaseScreen.getCurrent();
  }

  public final String getName()
  {
    return this.drawName;
  }

  public final void addRow(BetRow row, String name)
  {
    if (this.drawName == null) {
      this.drawName = name;
    }
    // rowCount is incremented inside the store, so refreshItem receives the index just written.
    // The first name that arrives becomes the draw name.
    this.rows[(this.rowCount++)] = row;
    this.selectionScreen.refreshItem(this.rowCount-1, row);
    this.selectionScreen.loaded = true;
  }

  public final void setRoundId(String roundId)
  {
    this.couponForm.setRoundId(roundId);
  }

  public final void onError(int type)
  {

    // Type 3 only marks the list as loaded. Every other type shows a message and sets errorShown,
    // which stops run from showing the list.
    if (type == 3) {
      this.selectionScreen.loaded = true;
      return;
    }
    if(type==5){
      this.errorShown = true;
      MessageScreen.getInstance().showMessage(this.display, null, "Det finns ingen öppen spelomgång just nu. Spelet kommer att avslutas", 2, this.listener);      
      return;
    }
    this.errorShown = true;
    MessageScreen.getInstance().showMessage(this.display, null, "Tekniskt fel. Det gick inte att ladda Långenlistan. Spelet kommer att avslutas", 2, this.listener);
  }

  public final void onResult(Object source, boolean confirmed) {
    // pendingAction "update" comes from the refresh confirmation. Confirming reloads and
    // cancelling returns to the current screen. Login commands are refreshed afterwards on every
    // path.
    if ((source == MessageScreen.getInstance()) && (MessageScreen.getInstance().pendingAction.equals("update"))) {
      MessageScreen.getInstance().pendingAction = "";
      if (confirmed)
        onEnter();
      else
        this.display.setCurrent(currentScreen());
    } else
      super.onResult(source, confirmed);
    updateLoginState();
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == this.gameCommand) {
      BaseScreen current = BaseScreen.getCurrent();
      this.selectionScreen.show(current, true, true);
      this.selectionScreen.repaint();
      return;
    }
    // Pay on any screen that is not a BettingScreen opens the coupon first, and only from a
    // BettingScreen does it start payment.
    if ((command == CouponScreen.couponCommand) || ((command == GraphicsResources.cmdPay) && (!(BaseScreen.getCurrent() instanceof BettingScreen)))) {
      BaseScreen current = BaseScreen.getCurrent();
      this.couponScreen.show(current, true, true);
      this.couponScreen.repaint();
      return;
    }
    if (command == GraphicsResources.cmdPay) {
      pay();
      return;
    }
    if (command == PaymentScreen.refreshCommand) {
      // Refreshing clears the coupon, so confirmation is asked only when the coupon has
      // selections.
      if (this.couponForm.getSelectionCount() > 0) {
        MessageScreen.getInstance().pendingAction = "update";
        MessageScreen.getInstance().show(this.display, BaseScreen.getCurrent(), "Din kupong kommer att rensas", "OK", "Avbryt", this);
      } else {
        onEnter();
      }
      return;
    }
    super.handleCommand(command, displayable);
  }

  public final void pay() {
    PaymentScreen paymentScreen= new PaymentScreen();
    paymentScreen.init(this.display, this.couponForm, this, this.couponScreen, this.selectionScreen, 5, this);
  }

  public final boolean isReady()
  {
    return (this.couponForm.isComplete()) && (!this.couponForm.exceedsMaxPayout());
  }

  public final void setState(int state, boolean enabled)
  {
  }

  public final void run()
  {
    // The waiting screen stays up for at least 2.5 seconds. If onError ran in that time, its
    // message is left in place.
    MessageScreen.getInstance().showWaiting(this.display);
    try {
      Thread.sleep(2500L);
    } catch (InterruptedException ignored) {
    }
    if (!this.errorShown)
      this.selectionScreen.show(null, true, true);
  }
}

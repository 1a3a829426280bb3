/*
 * Base for screen controllers. It installs menu commands on a screen and dispatches them to the
 * guide, login, bank card and my-games screens. As a DialogListener it also receives those
 * screens' results. Subclasses supply the screen currently shown, what happens on entry, and how
 * login-dependent UI is refreshed. onResult calls updateLoginState at the end of every path. Exit,
 * home and game-opening requests go to the listener given at construction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public abstract class BaseController
  implements DialogListener
{
  public Display display;
  public DialogListener listener;
  /**
   * Created on the first my-games command and set back to null when it reports back, so the next
   * request builds a new instance.
   */
  private WagerListScreen myGamesScreen;
  public boolean homeCommandEnabled;
  
  public BaseController(Display display, DialogListener listener, boolean homeCommandEnabled)
  {
    this.display = display;
    this.listener = listener;
    this.homeCommandEnabled = homeCommandEnabled;
  }
  
  /**
   * Each optional command is added only when AppUtils.hasFunc returns false for its code; exit is
   * always added. removeCommands applies the same tests, so the two methods must change together.
   */
  public void addCommands(Displayable displayable) {
    if (!AppUtils.hasFunc(501))
    {
		displayable.addCommand(GraphicsResources.cmdTransfer);
    }
    if (!AppUtils.hasFunc(502)) {
      displayable.addCommand(GraphicsResources.cmdMyGames);
    }
    if (!AppUtils.hasFunc(503)) {
      displayable.addCommand(GraphicsResources.cmdAbout);
    }
    if (homeCommandEnabled) {
      displayable.addCommand(GraphicsResources.cmdHome);
    }
    displayable.addCommand(GraphicsResources.cmdExit);
  }
  
  public void removeCommands(Displayable displayable) {
    if (!AppUtils.hasFunc(501))
    {
      displayable.removeCommand(GraphicsResources.cmdTransfer);
    }
    if (!AppUtils.hasFunc(502)) {
      displayable.removeCommand(GraphicsResources.cmdMyGames);
    }
    if (!AppUtils.hasFunc(503)) {
      displayable.removeCommand(GraphicsResources.cmdAbout);
    }
    if (homeCommandEnabled) {
      displayable.removeCommand(GraphicsResources.cmdHome);
    }
    displayable.removeCommand(GraphicsResources.cmdExit);
  }
  
  /**
   * Matches by identity against the shared command objects in GraphicsResources; a command that
   * matches none of them does nothing.
   */
  public final void handleCommand(Command command, Displayable displayable) {
    if (command == GraphicsResources.cmdAbout)
    {
      GuideScreen.getInstance().show(display, currentScreen(), this);
    }
    else if (command == GraphicsResources.cmdExit)
    {
      listener.commandAction(GraphicsResources.cmdExit, currentScreen());
    }
    else if (command == GraphicsResources.cmdHome)
    {
      // Clears references held by the shared login and message screens and resets the guide screen
      // before passing home on to the listener.
      LoginScreen.getInstance().clearReferences();
      GuideScreen.getInstance().reset();
      MessageScreen.getInstance().clearReferences();
      
      listener.commandAction(GraphicsResources.cmdHome, currentScreen());
    }
    else if (command == GraphicsResources.cmdLogout) {
      // Logout runs only while a customer is set on ServerGateway; otherwise the command has no
      // effect.
      if (ServerGateway.getInstance().customer != null)
      {
        LoginScreen.getInstance().logout();
        
        updateLoginState();
      }
    } else if (command == GraphicsResources.cmdLogin)
    {
      LoginScreen.getInstance().show(display, display.getCurrent(), this);
	}
	else if (command == GraphicsResources.cmdTransfer)
    {
      BankCardScreen bankScreen = new BankCardScreen(this);
      bankScreen.show(display, display.getCurrent());
    } else if (command == GraphicsResources.cmdMyGames)
    {
      if (myGamesScreen == null)
      {
        myGamesScreen = new WagerListScreen(display, this);
      }
      myGamesScreen.show();
    }
  }
  
  public final void openGame(int productId, String context) {
    listener.openGame(productId, context);
  }
  
  /**
   * Branches on which object reported. A message screen result matters only when its pendingAction
   * is "transfer"; if confirmed, a new BankCardScreen opens.
   */
  public void onResult(Object sender, boolean confirmed)
  {
    if ((sender == MessageScreen.getInstance()) && (MessageScreen.getInstance().pendingAction.equals("transfer")))
    {
      if (confirmed)
      {
        BankCardScreen bankScreen = new BankCardScreen(this);
        
        bankScreen.show(display, currentScreen());
      }
      
    }
    else if (sender == GraphicsResources.getInstance())
    {
      // The GraphicsResources instance reports here. Success calls onEnter. Failure shows
      // ConsoleLog's default message with an extra note appended.
      if (confirmed)
      {
        onEnter();
      }
      else
      {
        String message = ConsoleLog.defaultMessage();
        message = new StringBuffer().append(message).append("\n\nEtt fel uppstod under laddning av grafikfilen (ActionHelper)").toString();
        MessageScreen.getInstance().showMessage(display, display.getCurrent(), message, 2, this);
      }
      
    }
    else if (((sender instanceof BankCardScreen)) || (sender == myGamesScreen))
    {
      // The bank card and my-games screens both lead back to currentScreen(), and the my-games
      // instance is dropped.
      display.setCurrent(currentScreen());
      myGamesScreen = null;
    }
    else if ((sender == LoginScreen.getInstance()) && (LoginScreen.getInstance().context != null))
    {
      // The login screen leads back to its stored context, but only when one is set.
      display.setCurrent((Displayable)LoginScreen.getInstance().context);
    }
    // Runs after every branch, including senders that match none of them.
    updateLoginState();
  }
  
  public abstract void updateLoginState();
  
  public abstract void onEnter();
  
  public abstract Displayable currentScreen();
  
  public abstract void commandAction(Command command, Displayable displayable);
}

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public abstract class BaseController
  implements DialogListener
{
  public Display display;
  public DialogListener listener;
  private PreviewScreen subScreen;
  public boolean extraCommandEnabled;
  
  public BaseController(Display display, DialogListener controller, boolean flag)
  {
    this.display = display;
    listener = controller;
    extraCommandEnabled = flag;
  }
  
  public void addCommands(Displayable displayable) {
    if (!AppUtils.contains(501))
    {
		displayable.addCommand(GraphicsResources.cmdTransfer);
    }
    if (!AppUtils.contains(502)) {
      displayable.addCommand(GraphicsResources.cmdMyGames);
    }
    if (!AppUtils.contains(503)) {
      displayable.addCommand(GraphicsResources.cmdAbout);
    }
    if (extraCommandEnabled) {
      displayable.addCommand(GraphicsResources.cmdHome);
    }
    displayable.addCommand(GraphicsResources.cmdExit);
  }
  
  public void removeCommands(Displayable displayable) {
    if (!AppUtils.contains(501))
    {
      displayable.removeCommand(GraphicsResources.cmdTransfer);
    }
    if (!AppUtils.contains(502)) {
      displayable.removeCommand(GraphicsResources.cmdMyGames);
    }
    if (!AppUtils.contains(503)) {
      displayable.removeCommand(GraphicsResources.cmdAbout);
    }
    if (extraCommandEnabled) {
      displayable.removeCommand(GraphicsResources.cmdHome);
    }
    displayable.removeCommand(GraphicsResources.cmdExit);
  }
  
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
      LoginScreen.getInstance().clearReferences();
      GuideScreen.getInstance().reset();
      MessageScreen.getInstance().clearReferences();
      
      listener.commandAction(GraphicsResources.cmdHome, currentScreen());
    }
    else if (command == GraphicsResources.cmdLogout) {
      if (ServerGateway.getInstance().customer != null)
      {
        LoginScreen.getInstance().logout();
        
        start3();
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
      if (subScreen == null)
      {
        subScreen = new PreviewScreen(display, this);
      }
      subScreen.show();
    }
  }
  
  public final void showMessage(int messageCode, String context) {
    listener.showMessage(messageCode, context);
  }
  
  public void onResult(Object result, boolean confirmed)
  {
    if ((result == MessageScreen.getInstance()) && (MessageScreen.getInstance().pendingAction.equals("transfer")))
    {
      if (confirmed)
      {
        BankCardScreen bankScreen = new BankCardScreen(this);
        
        bankScreen.show(display, currentScreen());
      }
      
    }
    else if (result == GraphicsResources.getInstance())
    {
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
    else if (((result instanceof BankCardScreen)) || (result == subScreen))
    {
      display.setCurrent(currentScreen());
      subScreen = null;
    }
    else if ((result == LoginScreen.getInstance()) && (LoginScreen.getInstance().context != null))
    {
      display.setCurrent((Displayable)LoginScreen.getInstance().context);
    }
    start3();
  }
  
  public abstract void start3();
  
  public abstract void onEnter();
  
  public abstract Displayable currentScreen();
  
  public abstract void commandAction(Command command, Displayable displayable);
}

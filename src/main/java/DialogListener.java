import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public interface DialogListener extends Callback {
    void openGame(int i, String s);
    void commandAction(Command command, Displayable parent);
}

/*
 * Callback that also takes game-open requests and LCDUI command events.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public interface DialogListener extends Callback {
    void openGame(int productId, String text);
    void commandAction(Command command, Displayable parent);
}

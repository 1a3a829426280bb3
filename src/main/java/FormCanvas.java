/*
 * Abstract LCDUI canvas that is also an Observer; subclasses implement handle.
 */
import javax.microedition.lcdui.Canvas;

public abstract class FormCanvas extends Canvas implements Observer {
    public abstract void handle(Observable observable);
}

import javax.microedition.lcdui.Canvas;

public abstract class FormCanvas extends Canvas implements Callback2 {
    public abstract void handle(Observable observable);
}

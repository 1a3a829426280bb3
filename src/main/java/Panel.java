/*
 * Contract for a component that can be selected, enabled, positioned, measured, given keys and
 * painted.
 */
import javax.microedition.lcdui.Graphics;

public interface Panel
{
    void setSelected(boolean b);

    boolean isEnabled();

    void setX(int x);

    void setY(int y);

    int getHeight();

    void handleKey(int keyCode);

    void paint(Graphics g);
}

import javax.microedition.lcdui.Graphics;

public abstract class FocusListItem
    implements Panel
{
    public boolean isActive;
    public boolean isVisible;
    public int offsetX;
    public int offsetY;
    public String textData;
    public int textLength;

    public abstract void paint(Graphics g);

    public final void setVisible(boolean visible)
    {
        isActive = visible;
    }

    public final void setEnabled(boolean enabled)
    {
        isVisible = enabled;
    }

    public final boolean isVisible()
    {
        return isVisible;
    }

    public final void setWidth(int w)
    {
        offsetX = w;
    }

    public final void setHeight(int h)
    {
        offsetY = h;
    }

    public FocusListItem()
    {
        isActive = false;
        isVisible = true;
        offsetX = 0;
        offsetY = 0;
        textData = "";
        textLength = 5;
    }
}

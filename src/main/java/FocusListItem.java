/*
 * Abstract base for paintable list items that keeps their common state (selection, enabled flag, x
 * and y offset, title and title spacing) behind final setters, leaving only paint(Graphics) to
 * subclasses.
 */
import javax.microedition.lcdui.Graphics;

public abstract class FocusListItem
    implements Panel
{
    public boolean isActive;
    public boolean enabled;
    public int offsetX;
    public int offsetY;
    public String title;
    public int titleSpacing;

    public abstract void paint(Graphics g);

    public final void setSelected(boolean selected)
    {
        isActive = selected;
    }

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final void setX(int x)
    {
        offsetX = x;
    }

    public final void setY(int y)
    {
        offsetY = y;
    }

    /**
     * Items start unselected, enabled, at offset 0,0, with an empty title and a title spacing of
     * 5.
     */
    public FocusListItem()
    {
        isActive = false;
        enabled = true;
        offsetX = 0;
        offsetY = 0;
        title = "";
        titleSpacing = 5;
    }
}

/*
 * Draws a focusable check box with an optional bold title above it and a plain label to its right,
 * and toggles it on the fire key. Each toggle passes the new state to every Panel in listeners
 * through setSelected. A disabled box is painted grey, and painting it also clears the checked
 * flag.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Checkbox
public final class CheckBox extends FocusListItem
{
  private Image checkImage = null;
  public boolean checked = false;
  private int boxWidth = 10;
  private int boxHeight = 10;
  private int boxColor = 0xFFFFFF;
  private Vector listeners = null;
  public String label = "";
  


  public CheckBox(boolean _checked)
  {
    this.checkImage = GraphicsResources.getImage(46);
    this.checked = _checked;
    this.listeners = new Vector();
  }


  /**
  * Returnerar elementets höjd.
  *
  * @return höjden.
  */
  public final int getHeight()
  {
    // A title adds one font line above the box.
    int h = this.boxHeight;

    if (this.title != "")
      h += GraphicsResources.fontHeight;
    return h;
  }


  public final void paint(Graphics g)
  {
    int y = this.offsetY;

    if (this.title != "")
    {
      GraphicsResources.font.setBold(Font.STYLE_BOLD);
      GraphicsResources.font.drawText(g, this.title, this.offsetX, this.offsetY);
      y += GraphicsResources.fontHeight + this.titleSpacing;
    }

    // A focused box gets a solid red outline and an unfocused one a dotted black outline, and both
    // are filled white.
    if (this.enabled)
    {
      if (this.isActive)
      {
        g.setColor(0xFF0000);
        g.setStrokeStyle(Graphics.SOLID);
      }
      else
      {
        g.setColor(0);
        g.setStrokeStyle(Graphics.DOTTED);
      }

      this.boxColor = 0xFFFFFF;
    }
    else
    {
      g.setColor(0x666666);
      g.setStrokeStyle(Graphics.SOLID);
      this.boxColor = 0xD6D6D6;
      // A disabled box is forced unchecked each time it is painted, so it shows empty once it is
      // enabled again.
      this.checked = false;
    }

    g.drawRect(this.offsetX, y, this.boxWidth, this.boxHeight);

    g.setColor(this.boxColor);
    // The fill starts one pixel inside the outline so the drawRect border stays visible, and the
    // check image is inset by two pixels.
    g.fillRect(this.offsetX + 1, y + 1, this.boxWidth - 1, this.boxHeight - 1);

    if (this.checked)
      g.drawImage(this.checkImage, this.offsetX + 2, y + 2, Graphics.LEFT|Graphics.TOP);

    GraphicsResources.font.setBold(Font.STYLE_PLAIN);
    // The label starts 15 pixels right of the box's left edge, five pixels past the 10-pixel box.
    GraphicsResources.font.drawText(g, this.label, this.offsetX + 15, y);
  }


  public final void handleKey(int keyCode)
  {
    // Only the fire key is handled, and other key codes leave the state unchanged.
    if (keyCode == KeyCodes.FIRE)
    {
      if (this.checked)
      {
        this.checked = false;
        this.uncheckAll();
      }
      else
      {
        this.checked = true;
        this.checkAll();
      }
    }
  }


  private void uncheckAll()
  {
    Panel p = null;

    // Elements are cast to Panel, so listeners must hold only Panel objects.
    if (this.listeners.size() > 0)
      for (int i = 0; i < this.listeners.size(); i++)
      {
        p = (Panel)this.listeners.elementAt(i);
        p.setSelected(false);
      }
  }

  private void checkAll()
  {
    Panel p = null;

    if (this.listeners.size() > 0)
    {
      for (int i = 0; i < this.listeners.size(); i++)
      {
        p = (Panel)this.listeners.elementAt(i);
        p.setSelected(true);
      }
    }
  }
}

/*
 * Checkbox item drawn as a 10-pixel square with its label to the right. selected draws a double
 * border in a different color, and checked draws a cross inside the square. The first key event
 * selects the box and activate clears the selection; neither one changes checked.
 */
import javax.microedition.lcdui.Graphics;

public final class CheckBox2
  extends ClickableItem
{
  private String text;
  public boolean checked;
  
  public CheckBox2(String label)
  {
    text = label;
  }
  
  /**
   * Always returns false. It selects the box if it is not already selected and otherwise does
   * nothing.
   */
  public final boolean handleTouch(int keyCode, int gameAction, boolean navigation) {
    if (selected == false) {
      selected = true;
    }
    return false;
  }
  
  public final void activate() {
    selected = false;
  }
  
  public final Boundary paint(Graphics graphics, Boundary boundary) {
	//Paint CheckBox item
	
	//Make a Boundary for the item
    Boundary bounds;
	(bounds = new Boundary(boundary)).width = getWidth();
    bounds.height = getHeight();
    
    setBounds(bounds);
    
	//Draw the CheckBox	
	graphics.setColor(16777215);
    graphics.fillRect(bounds.xStart, bounds.yStart, 10, 10);
    
    graphics.setColor(selected ? 13369344 : 0);
    graphics.drawRect(bounds.xStart, bounds.yStart, 9, 9);
    
    if (selected) {
      graphics.drawRect(bounds.xStart + 1, bounds.yStart + 1, 7, 7);
    }
    
    if (checked) {
      // Two diagonals from offset 2 to offset 7 form the cross inside the 10-pixel square.
      graphics.drawLine(bounds.xStart + 2, bounds.yStart + 2, bounds.xStart + 10 - 3, bounds.yStart + 10 - 3);
      graphics.drawLine(bounds.xStart + 2, bounds.yStart + 10 - 3, bounds.xStart + 10 - 3, bounds.yStart + 2);
    }
    
	//Print the Text for the checkBox
    GraphicsResources.font.colorIndex = 2;
    GraphicsResources.font.setBold(1);
    
    // Text starts 12 pixels right of the box edge (the box plus a 2-pixel gap), which matches
    // getWidth, and 2 pixels above the box top.
    GraphicsResources.font.drawText(graphics, text, bounds.xStart + 2 + 10, bounds.yStart - 2);
    
    return bounds;
  }
  
  public final int getWidth() {
    GraphicsResources.font.setBold(1);
    return 10 + 2 + GraphicsResources.font.textWidth(text);
  }
  
  public final int getHeight() {
    // Fixed height: the 10-pixel box plus 2 pixels.
    return 12;
  }
}

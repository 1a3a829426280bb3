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
  
  public final boolean handleTouch(int x, int key, boolean pressed) {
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
    Boundary boundary1;
	(boundary1 = new Boundary(boundary)).width = getWidth();
    boundary1.height = getHeight();
    
    setBounds(boundary1);
    
	//Draw the CheckBox	
	graphics.setColor(16777215);
    graphics.fillRect(boundary1.xStart, boundary1.yStart, 10, 10);
    
    graphics.setColor(selected ? 13369344 : 0);
    graphics.drawRect(boundary1.xStart, boundary1.yStart, 9, 9);
    
    if (selected) {
      graphics.drawRect(boundary1.xStart + 1, boundary1.yStart + 1, 7, 7);
    }
    
    if (checked) {
      graphics.drawLine(boundary1.xStart + 2, boundary1.yStart + 2, boundary1.xStart + 10 - 3, boundary1.yStart + 10 - 3);
      graphics.drawLine(boundary1.xStart + 2, boundary1.yStart + 10 - 3, boundary1.xStart + 10 - 3, boundary1.yStart + 2);
    }
    
	//Print the Text for the checkBox
    GraphicsResources.font.colorIndex = 2;
    GraphicsResources.font.setBold(1);
    
    GraphicsResources.font.drawText(graphics, text, boundary1.xStart + 2 + 10, boundary1.yStart - 2);
    
    return boundary1;
  }
  
  public final int getWidth() {
    GraphicsResources.font.setBold(1);
    return 10 + 2 + GraphicsResources.font.textWidth(text);
  }
  
  public final int getHeight() {
    return 12;
  }
}

/*
 * Stake panel for a coupon. The top row holds plus and minus buttons for the per-row multiplier,
 * the resulting total stake and a pay button. A second row shows the customer's name and balance
 * when a customer is logged in. Keyboard focus moves over three controls: 0 plus, 1 minus and 2
 * pay. FIRE applies the focused one to the bet round or calls pay on the coupon screen. The first
 * key event only selects the panel, and activate deselects it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WagerPanel
  extends ClickableItem
{
  /**
   * One text line tall. heightFor adds a second line plus 1 pixel when a customer exists; with
   * fontHeight 12 that is 25 instead of 12.
   */
  public static final int rowHeight = GraphicsResources.fontHeight;
  
  private static final Image imgPlusFocused = GraphicsResources.getImage(5);
  private static final Image imgPlusIdle = GraphicsResources.getImage(6);
  private static final Image imgMinusFocused = GraphicsResources.getImage(7);
  private static final Image imgMinusIdle = GraphicsResources.getImage(8);
  
  private BetRound wagerModel;
  private CouponScreen payController;
  /**
   * Holds -1 while the panel is not selected and 0 to 2 while it is.
   */
  private int focusIndex = -1;
  
  public WagerPanel(CouponScreen payController, BetRound wagerModel)
  {
    this.payController = payController;
    this.wagerModel = wagerModel;
  }
  
  public static final int heightFor(Customer customer) {
    return customer != null ? rowHeight * 2 + 1 : rowHeight;
  }
  
  /**
   * Returns false only for UP on the first control; every other event returns true, because the
   * panel is selected by then.
   */
  public final boolean handleTouch(int keyCode, int gameAction, boolean navigation) {
    if (!super.selected) {
      super.selected = true;
      focusIndex = 0;
    } else {
      switch (gameAction) {
      // Returns false at index 0; otherwise UP falls through and moves focus back like LEFT.
      case Canvas.UP: 
        if (focusIndex == 0) {
          return false;
        }
        // otherwise moves the focus back like LEFT
      case Canvas.LEFT: 
        if (focusIndex <= 0) {
          focusIndex = 0;
        } else {
          focusIndex -= 1;
        }
        break;
      case Canvas.RIGHT: 
      case Canvas.DOWN: 
        // RIGHT and DOWN stop at 2: from 1 they move to 2, and from 2 they stay at 2.
        if (focusIndex >= 2) {
          focusIndex = 2;
        } else {
          focusIndex += 1;
        }
        break;
        
      case Canvas.FIRE: 
        activateFocus();
      }
    }
    
    return super.selected;
  }
  
  private void activateFocus() {
    switch (focusIndex)
    {
    case 0: 
      wagerModel.incrementMultiplier();
      break;
    
    case 1: 
      wagerModel.decrementMultiplier();
      break;
    
    case 2: 
      payController.pay();
      break;
    
    default: 
      // Reached only when focusIndex is outside 0 to 2, for example -1 if this runs while the
      // panel is unselected.
      throw new IllegalStateException(new StringBuffer().append("Illegal focus point, focus: ").append(focusIndex).toString());
    }
  }
  

  public final void activate()
  {
    ConsoleLog.info(new StringBuffer().append(getClass().getName()).append(".traverseOut()").toString());
    super.selected = false;
    focusIndex = -1;
  }
  
  /**
   * Clips to the given area and draws the summary in the top rowHeight strip, with the balance 1
   * pixel below it. It then restores the state that GraphicsState captured and returns a copy of
   * the input boundary.
   */
  public final Boundary paint(Graphics graphics, Boundary boundary) {
    Boundary boundary1 = new Boundary(boundary);
    GraphicsState graphicsState = new GraphicsState(graphics);
    
    graphics.setClip(boundary.xStart, boundary.yStart, boundary.width, boundary.height);
    Boundary boundary2 = new Boundary(boundary);
    boundary2.height = rowHeight;
    boundary2 = drawSummary(graphics, boundary2);
    boundary2.yStart += boundary2.height + 1;
    
    drawBalance(graphics, boundary2, ServerGateway.getInstance().customer);
    
    graphicsState.restore(graphics);
    return boundary1;
  }
  
  /**
   * Lays out left to right: the filled "Insats: " label, the plus image and the minus image, each
   * followed by a 1-pixel gap, then the stake text. The text fills the space up to the
   * right-aligned pay button. Returns the input boundary unchanged.
   */
  private Boundary drawSummary(Graphics graphics, Boundary boundary)
  {
    Boundary boundary1 = new Boundary(boundary);
    
    GraphicsResources.font.colorIndex = 0;
    GraphicsResources.font.setBold(0);
    
    graphics.setColor(0);
    
    boundary1.width = (GraphicsResources.font.textWidth("Insats: ") + 2);
    graphics.fillRect(boundary1.xStart, boundary1.yStart, boundary1.width, boundary1.height);
    GraphicsResources.font.drawText(graphics, "Insats: ", boundary1.xStart + 2, boundary1.yStart);
    
    boundary1.xStart += boundary1.width + 1;
    
    boundary1.width = imgPlusIdle.getWidth();
    boundary1 = drawBetButton(graphics, boundary1, true, isFocused(0));
    boundary1.xStart += boundary1.width + 1;
    
    boundary1.width = imgMinusIdle.getWidth();
    boundary1 = drawBetButton(graphics, boundary1, false, isFocused(1));
    boundary1.xStart += boundary1.width + 1;
    Boundary boundary2 = new Boundary(boundary);
    boundary2 = drawPayButton(graphics, boundary2, wagerModel.isValid(), isFocused(2));
    
    graphics.setColor(0);
    
    // The stake text gets the remaining width. For example, width 176, x now 80 and a pay button
    // 40 wide give 176 - 80 - 40 - 1 = 55.
    boundary1.width = (boundary.width - boundary1.xStart - boundary2.width - 1);
    
    String label = new StringBuffer().append(wagerModel.multiplier).append(" kr/rad = ").append(AppUtils.formatKronor(String.valueOf(wagerModel.getTotalStake()))).toString();
    
    graphics.fillRect(boundary1.xStart + 1, boundary1.yStart, boundary1.width, boundary1.height);
    
    // Colour index 1 marks a total for which isWithinStakeLimit returns false.
    GraphicsResources.font.colorIndex = (wagerModel.isWithinStakeLimit() ? 0 : 1);
    GraphicsResources.font.drawText(graphics, label, boundary1.xStart + 2, boundary1.yStart);
    
    boundary1.xStart += boundary1.width + 1;
    
    return boundary;
  }
  
  private Boundary drawPayButton(Graphics graphics, Boundary area, boolean valid, boolean focused)
  {
    Boundary boundary = new Boundary(area);
    
    graphics.setColor(valid ? 13369344 : 0);
		
    String str = null;
    
    boundary.width = (GraphicsResources.font.textWidth(str = "Betala") + 2);
    // Right-aligns the button so it ends at the area's right edge.
    boundary.xStart = (area.xStart + area.width - boundary.width);
    
    graphics.fillRect(boundary.xStart, boundary.yStart, boundary.width, boundary.height);
    
    GraphicsResources.font.drawText(graphics, str, boundary.xStart + 2, boundary.yStart);
		
		//Draw border around the pay button
    graphics.setColor(focused ? 16776960 : 12632256);
    graphics.drawRect(boundary.xStart, boundary.yStart, boundary.width - 1, boundary.height - 1);
    
	
    // Focus adds a second, inner border, giving a 2-pixel outline.
    if (focused) {
      graphics.drawRect(boundary.xStart + 1, boundary.yStart + 1, boundary.width - 3, boundary.height - 3);
    }
    
    return boundary;
  }
  
  /**
   * Chooses one of four images from the plus/minus flag and focus. The focus outline uses the
   * caller's boundary, whose width drawSummary sets to the image width and whose height is
   * rowHeight.
   */
  private Boundary drawBetButton(Graphics graphics, Boundary boundary, boolean plus, boolean focused)
  {
    Image image = null;
    if (plus)
    {
      if (focused) {
        image = imgPlusFocused;
      } else {
        image = imgPlusIdle;
      }
    } else if (focused) {
      image = imgMinusFocused;
    } else {
      image = imgMinusIdle;
    }
    
    Boundary boundary1 = new Boundary(boundary);
    
    graphics.drawImage(image, boundary.xStart, boundary.yStart, Graphics.TOP | Graphics.LEFT);
    
    if (focused)
    {
      graphics.setColor(13369344);
      graphics.drawRect(boundary.xStart, boundary.yStart, boundary.width - 1, boundary.height - 1);
      
      graphics.drawRect(boundary.xStart + 1, boundary.yStart + 1, boundary.width - 3, boundary.height - 3);
    }
    
    return boundary1;
  }
  
  private Boundary drawBalance(Graphics graphics, Boundary boundary, Customer customer)
  {
    Boundary boundary1 = new Boundary(boundary);
    
    // Draws nothing when no customer is logged in, which matches heightFor reserving no second
    // row.
    if (customer != null) {
      GraphicsResources.font.colorIndex = 0;
      GraphicsResources.font.setBold(1);
      
      graphics.setColor(0);
      graphics.fillRect(boundary.xStart, boundary.yStart, boundary.width, boundary.height);
      
      String label = new StringBuffer().append(customer.getShortName()).append(" Saldo: ").append(AppUtils.formatKronor(customer.balance)).toString();
      
      GraphicsResources.font.drawText(graphics, label, boundary1.xStart, boundary1.yStart);
    }
    
    return boundary;
  }
  
  /**
   * Any control index outside 0 to 2 is never reported as focused.
   */
  private boolean isFocused(int control)
  {
    switch (control)
    {
    case 0: 
      return focusIndex == 0;
    
    case 1: 
      return focusIndex == 1;
    
    case 2: 
      return focusIndex == 2;
    }
    
    return false;
  }
}

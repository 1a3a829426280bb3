/*
 * Scrollable text screen with two modes. Mode 0 shows the given message and then the names of the
 * products that have offers; mode 1 shows each offer's details. The offers command switches to
 * mode 1 and is removed. OK in mode 1 returns to mode 0, and OK in mode 0 reports to the callback.
 * Each builder rebuilds buffer and recomputes maxScroll. keyPressed uses maxScroll to clamp a
 * line-based scroll position, and paint applies that position as a pixel offset.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class OffersScreen
  extends HeaderCanvas
  implements CommandListener
{
  private byte mode = 0;
  
  private Command okCommand = new Command("Ok", Command.SCREEN, 1);
  private Command offersCommand = new Command("Läs erbj.", Command.SCREEN, 2);
  private Callback callback;
  private String text = "";
  private Vector offers = null;
  /**
   * The scroll fields are static, so all instances share them; show and each mode switch reset
   * them to 0.
   */
  private static int maxScroll = 0;
  private static int scrollPos = 0;
  private static int scrollOffset = 0;
  private static int lineHeight = GraphicsResources.fontHeight;
  /**
   * The wrap width is taken from getWidth when the object is constructed.
   */
  private int textWidth = getWidth() - 6;
  private StringBuffer buffer = new StringBuffer();
  
  public OffersScreen() {}
  
  public final void show(Display display, String text, Vector offers, Callback callback)
  {
    this.offers = offers;
    this.text = text;
    this.callback = callback;
    resetScroll();
    // Removing first keeps the command from being added twice when the screen is shown again; it
    // is added back only if there are offers.
    removeCommand(offersCommand);
    if (offers.size() > 0) {
      addCommand(offersCommand);
    }
    addCommand(okCommand);
    setCommandListener(this);
    buildOfferText();
    display.setCurrent(this);
  }
  
  private void resetScroll() {
    scrollPos = scrollOffset = 0;
  }
  
  private void buildOfferText() {
    String s = null;
    buffer = null;
    buffer = new StringBuffer();
    buffer.append(text);
    buffer.append("\n\n");
    if (offers.size() > 0) {
      buffer.append("Du har för närvarande erbjudande på följande spel:\n\n");
      for (int i = 0; i < offers.size(); i++) {
        s = new StringBuffer().append("<b>").append(AppUtils.productName(((Campaign)offers.elementAt(i)).productId)).append("</b>").toString();
        buffer.append(new StringBuffer().append(s).append("\n").toString());
      }
      
      buffer.append("Gå till menyn för att läsa om erbjudanden");
    }
    int textHeight = GraphicsResources.font.measureHeight(buffer.toString(), textWidth);
    // Computes the scroll limit in whole lines, with five extra lines of slack. For example, text
    // 300 high, lineHeight 12 and screen height 240 give (300 + 60 - 240) / 12 = 10. A zero or
    // negative result means DOWN never scrolls.
    maxScroll = (textHeight + lineHeight * 5 - getHeight()) / lineHeight;
  }
  
  private void buildDetailText() {
    Campaign campaign = null;
    buffer = null;
    buffer = new StringBuffer();
    buffer.append("Erbjudanden från Nordlotto\n");
    for (int i = 0; i < offers.size(); i++) {
      campaign = (Campaign)offers.elementAt(i);
      
      String s = new StringBuffer().append("\n<b>Spela ").append(AppUtils.productName(campaign.productId)).append("</b>").toString();
      buffer.append(new StringBuffer().append(s).append("\n").toString());
      if ((campaign.preamble != null) && (!campaign.preamble.equals("")))
        buffer.append(new StringBuffer().append(campaign.preamble).append("\n").toString());
      if ((campaign.description != null) && (!campaign.description.equals("")))
        buffer.append(new StringBuffer().append(campaign.description).append("\n").toString());
      // startTime and stopTime are shown as their first ten characters, so each must be non-null
      // and either empty or at least ten characters long.
      if (!campaign.startTime.equals(""))
        buffer.append("Gäller från ").append(new StringBuffer().append(campaign.startTime.substring(0, 10)).append("\n").toString());
      if (!campaign.stopTime.equals("")) {
        buffer.append("Gäller till ").append(new StringBuffer().append(campaign.stopTime.substring(0, 10)).append("\n").toString());
      }
    }
    int textHeight = GraphicsResources.font.measureHeight(buffer.toString(), textWidth);
    maxScroll = (textHeight + lineHeight * 5 - getHeight()) / lineHeight;
  }
  
  public final void paint(Graphics graphics)
  {
    super.paint(graphics);
    // Text starts three font heights down, is clipped from that line, and is then shifted up by
    // the scroll offset.
    int y = GraphicsResources.fontHeight * 3;
    graphics.setClip(0, y, getWidth(), getHeight());
    y -= scrollOffset;
    GraphicsResources.font.drawWrappedText(graphics, buffer.toString(), 2, y, textWidth, Graphics.LEFT);
  }
  
  public final void commandAction(Command cmd, Displayable screen) {
    if (cmd == okCommand) {
      // In mode 1, OK rebuilds the mode 0 text and brings the offers command back instead of
      // closing the screen.
      if (mode == 0) {
        callback.onResult(this, true);
      } else {
        mode = 0;
        resetScroll();
        buildOfferText();
        addCommand(offersCommand);
        repaint();
      }
    } else if (cmd == offersCommand) {
      removeCommand(offersCommand);
      mode = 1;
      resetScroll();
      buildDetailText();
      repaint();
    }
  }
  
  /**
   * Only UP and DOWN move, one line at a time within 0 to maxScroll. Every key press recomputes
   * the offset and repaints.
   */
  public final void keyPressed(int key) {
    switch (getGameAction(key)) {
    case UP:
      if (scrollPos > 0)
        scrollPos -= 1;
      break;
    case DOWN:
      if (scrollPos < maxScroll)
        scrollPos += 1;
      break;
    }
    scrollOffset = scrollPos * lineHeight;
    if (scrollOffset < 0)
      scrollOffset = 0;
    repaint();
  }
}

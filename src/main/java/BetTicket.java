/*
 * Base for views of one wager's ticket details. It parses the XML response into header fields and
 * board counters, then either reports success to the callback or shows an error message.
 * Subclasses draw the details with drawContent, using drawSeparator and drawLabel. Those two
 * helpers skip drawing outside the clip but still return the space used, so layout does not
 * change. The parse hooks are public and non-final, and boardCount, numBoards, numSelects and
 * selectIndex are set here for them to use.
 */
import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class BetTicket
  implements ResponseHandler
{
  public int contentHeight = 0;
  public Display display;
  public Callback callback;
  public WagerInfo wager;
  public String productInfo = "";
  public int productId = 0;
  public String drawTime = "";
  public Date lastDrawDate;
  public String betAmount = "";
  public String totalWinAmount = "0.00";
  public int resultCode = -1;
  public String errorMessage = "";
  public boolean completedDraws = false;
  
  public int numSelects = 0;
  public int numBoards = 0;
  public int numRows = 0;
  public int selectIndex = 0;
  public int boardCount = 0;
  public String systemInfo = "";
  public int draw = 0;
  

  public BetTicket(Display display, Callback callback, WagerInfo wager)
  {
    this.display = display;
    this.callback = callback;
    this.wager = wager;
  }
  
  public abstract void drawContent(Graphics graphics, int y, boolean drawBottomLine);

  public final int drawSeparator(Graphics graphics, int x, int y, int width) {
    y += 3;
    if ((y >= 0) && (y < graphics.getClipHeight())) {
      GraphicsResources.setTextColor(graphics, 0);
      
      graphics.drawLine(x, y, x + width, y);
      GraphicsResources.setTextColor(graphics, 16777215);
    }
    return 6;
  }
  
  /**
   * Measures the wrapped height and draws only if part of the text can fall between -height and
   * the clip height. Bold is switched off afterwards so it does not carry over to later text.
   */
  public final int drawLabel(Graphics graphics, String text, int x, int y, int width, boolean bold) {
    if (bold) {
      GraphicsResources.font.setBold(1);
    } else {
      GraphicsResources.font.setBold(0);
    }
    int height = GraphicsResources.font.measureHeight(text, width);
    if ((y >= 0 - height) && (y < graphics.getClipHeight())) {
      GraphicsResources.font.drawWrappedText(graphics, text, x, y, width, 4);
    }
    GraphicsResources.font.setBold(0);
    return height;
  }
  
  public void onResponse(byte[] data) {
    MessageScreen.stopAnimation();
    
    XmlReader xml = null;
    // Reset first so that a response without a result element counts as a failure.
    resultCode = -1;
    errorMessage = null;
    try
    {
      xml = new XmlReader(data);
      // Passes every event to parseField until next() returns 1.
      while (xml.next() != 1) {
		parseField(xml);
      }
    } catch (Exception e) {
      e.printStackTrace();
      resultCode = -1;
      // A parse exception yields resultCode -1 and an error message built from the exception by
      // ConsoleLog.
      errorMessage = ConsoleLog.messageFor(e);
    }
    
    // Code 20 still takes the failure path, but the server text is replaced with a fixed message
    // asking the user to try again a little later.
    if (resultCode == 20)
    {
      errorMessage = "Information\n\nDet kan ta några sekunder från att du spelat ditt spel, tills att du kan se detaljinformation för spelet.\n\nVar god försök igen lite senare.";
    }
    
    // Only code 0 counts as success, and then the callback receives this ticket with true.
    if (resultCode == 0) {
      callback.onResult(this, true);
    } else {
      MessageScreen.getInstance().showMessage(display, null, errorMessage, 2, callback);
    }
  }
  


  /**
   * Event type 2 is dispatched by tag name. Event type 3 on a board tag increments boardCount, so
   * it holds the zero-based index of the board being read.
   */
  public void parseField(XmlReader xml)
    throws IOException
  {
    int eventType = xml.eventType;
    if (eventType == 2) {
      if (xml.isTag("result"))
      {
        parseResult(xml);
      }
      else if (xml.isTag("wager"))
      {
        parseTime(xml);
      }
      else if (xml.isTag("bet"))
      {
        parseTicket(xml);
      }
      else if (xml.isTag("bet_detail"))
      {
        parseBoards(xml);
      }
      else if (xml.isTag("board"))
      {
        parseSelects(xml);
      }
    } else if (eventType == 3) {
      if (xml.isTag("board"))
      {
        boardCount += 1;
      }
    }
  }
  
  /**
   * Each board element restarts selectIndex at 0 and records its num_selects.
   */
  public void parseSelects(XmlReader xml) {
    selectIndex = 0;
    numSelects = xml.getIntAttribute("num_selects");
  }
  
  /**
   * Each bet_detail element restarts board counting at 0.
   */
  public void parseBoards(XmlReader xml) {
    boardCount = 0;
    numBoards = xml.getIntAttribute("num_boards");
  }
  
  public void parseTicket(XmlReader xml) {
    systemInfo = xml.getAttribute("system_info");
    // Only the value 1 makes completedDraws true.
    completedDraws = (xml.getIntAttribute("completed_draws") == 1);
    productInfo = xml.getAttribute("product_info");
    productId = xml.getIntAttribute("product_id");
    numRows = xml.getIntAttribute("num_rows");
    
    draw = xml.getIntAttribute("draw");
    totalWinAmount = xml.getAttribute("total_win_amount");
    betAmount = xml.getAttribute("bet_amount");
  }
  
  public final void parseTime(XmlReader xml) {
    drawTime = xml.getAttribute("time");
    // Rebuilds drawTime as compactDate of the full attribute, then " kl ", then the five
    // characters after the first space. For example, "18:30:00" after the space gives " kl 18:30".
    // If there is no space, indexOf returns -1 and the first five characters are used.
    drawTime = new StringBuffer().append(AppUtils.compactDate(drawTime)).append(" kl ").append(drawTime.substring(drawTime.indexOf(" ") + 1, drawTime.indexOf(" ") + 6)).toString();
    lastDrawDate = AppUtils.parseDate(xml.getAttribute("last_draw_date"));
  }
  
  public final void parseResult(XmlReader xml) throws IOException {
    resultCode = xml.getIntAttribute("code");
    errorMessage = xml.getText();
  }
  
  /**
   * Transport errors go to the message screen as an exception, with the callback as its listener.
   */
  public final void onResult(ErrorException errorException)
  {
    MessageScreen.stopAnimation();
    MessageScreen.getInstance().showException(display, null, errorException, callback);
  }
}

/*
 * Shows a guide fetched from the server on one shared screen instance, as a list of summaries
 * where each summary opens a detail text. show records the return screen and callback, then either
 * sends a get_guide request and shows a waiting screen or displays content already loaded.
 * onResponse parses the reply into GuideEntry objects and, on result code 0, makes this screen
 * current. selectedIndex switches paint between the list (0) and the detail of entry
 * selectedIndex-1. A detail without text makes paint or the fire key request it, while key
 * handling moves focusIndex and scrollY for the scroll bar.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Guideskärm, innehållet hämtas från servern
public final class GuideScreen extends BaseScreen2 implements CommandListener, ResponseHandler
{
  /**
   * The single shared instance; entries, selection and the loaded flag are static, so they persist
   * between show calls.
   */
  private static GuideScreen instance = new GuideScreen();
  private Command cancelCommand = new Command("Avbryt", Command.SCREEN, 1);  // Avbryt
  private Callback callback;
  /**
   * Filled by onResponse, where each summary response appends an entry and each detail response
   * fills in the selected entry.
   */
  private static Vector guideEntries = new Vector();
  private Displayable previousScreen;
  private int margin = 2;
  private int textWidth = this.getWidth();
  private int entryCount = 0;
  /**
   * Bottom, with scrolling undone, of the entry just above the focused one, or of the title when
   * focus is 0; DOWN uses it to decide when to scroll.
   */
  private int listBottom = 0;
  private static int selectedIndex = 0;
  private static int loadedIndex = 0;
  /**
   * Set once a response with result code 0 arrives, after which show displays the stored content
   * without a request.
   */
  private static boolean loaded = false;
  private static int viewHeight = 0;
  private static int lineHeight = GraphicsResources.fontHeight;


  public static final GuideScreen getInstance()
  {
    return instance;
  }


  public final void reset()
  {
    this.callback = null;
    this.previousScreen = null;
  }


  public final void show(Display display, Displayable previous)
  {
    this.show(display, previous, 0, null);
  }


  public final void show(Display display, Displayable previous, Callback cb)
  {
    this.show(display, previous, 0, cb);
  }


  /**
   * A selected value of 0 opens the list, and a value n above 0 opens the detail of entry n-1
   * directly.
   */
  public final void show(Display display, Displayable previous, int selected, Callback cb)
  {
    this.callback = cb;

    BaseScreen2.display = display;
    this.previousScreen = previous;
    selectedIndex = selected; // Standard är 0 (dvs. överst)
    loadedIndex = selected;
    
    this.addCommand(cancelCommand);
    this.removeCommand(GraphicsResources.cmdBack);
    this.setCommandListener(this);

    this.focusIndex = 0;
    this.scrollY = 0;

    if (!loaded)
    {
      MessageScreen.getInstance().showWaiting(display);
      StringBuffer xml = new StringBuffer("<get_guide ver=\"1.0\">");
      // The list request always uses id 2020, and onResponse recognises summaries by that same id.
      xml.append("<guide_id>").append("2020").append("</guide_id>");
      xml.append("</get_guide>");
      ServerGateway.getInstance().sendRequest(xml.toString(), this);
    }
    else
    {
      display.setCurrent(this);
    }
  }


  public final void paint(Graphics g)
  {
    int y = lineHeight*2;

    int scrollBarHeight = this.getHeight();

    int width = this.getWidth();
    viewHeight = this.getHeight() - y;

    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, this.getWidth(), this.getHeight());
    GraphicsResources.drawHeader(g);
    // The clip keeps content out of the header and out of the scroll bar column at the right.
    g.setClip(0, y, this.getWidth() - ScrollBar.barWidth, this.getHeight() - y);

    int adjY = y - this.scrollY;
    int entryIndex = 0;
    
    // When loadedIndex is 0, the back command is added here and removed again in case 0, so it
    // stays only while a detail is shown.
    if (loadedIndex == 0)
      this.addCommand(GraphicsResources.cmdBack);

    switch (selectedIndex)
    {
      case 0:
        {
          // Inget att gå tillbaka till längre.
          this.removeCommand(GraphicsResources.cmdBack);
          
          GraphicsResources.font.setBold(Font.STYLE_BOLD);
          GraphicsResources.font.drawTextAligned(g, "Om mobilspel", margin, adjY, Graphics.LEFT);
          GraphicsResources.font.setBold(Font.STYLE_PLAIN);

          adjY += lineHeight;
          listBottom = adjY;

          for (int i = 0; i < this.guideEntries.size(); ++i)
          {
            // Passes true for the entry whose position equals focusIndex so that it gets the red
            // frame; entryIndex counts the entries drawn so far.
            adjY = this.paintEntry(g, adjY, ((GuideEntry)this.guideEntries.elementAt(i)).summary, (entryIndex++) == this.focusIndex);
            
            if (entryIndex == this.focusIndex)
              listBottom = this.scrollY + adjY;
          }

          String txt = "För mer information besök www.lotteri.example/mobil\n\nKundservice: 0000-000000";
          adjY += lineHeight;
          GraphicsResources.font.drawTextAligned(g, txt, margin, adjY, Graphics.LEFT);
          // lastFocus is the full content height including the scroll offset, counted in text
          // lines, e.g. adjY 100, text height 30, scrollY 0 and 13-pixel lines give 10.
          this.lastFocus = (adjY + GraphicsResources.font.measureHeight(txt, width) + this.scrollY) / lineHeight;
        }
        break;
        
        
      default:
        // The detail is drawn only if the entry exists and its text has arrived; otherwise paint
        // itself requests the text and shows the waiting screen.
        if (selectedIndex <= this.guideEntries.size() && !((GuideEntry)this.guideEntries.elementAt(selectedIndex-1)).detail.equals(""))
        {
          this.lastFocus = (AppUtils.drawText(g, ((GuideEntry)this.guideEntries.elementAt(selectedIndex - 1)).detail, margin, adjY, this.getWidth() - margin - ScrollBar.barWidth, this.getHeight(), 0xFFFFFF, y) + this.scrollY - viewHeight) / lineHeight;
        }
        else
        {
          MessageScreen.getInstance().showWaiting(BaseScreen2.display);
          StringBuffer xml = new StringBuffer("<get_guide ver=\"1.0\">");
          // Detail ids are "202" followed by the index, e.g. selectedIndex 3 requests "2023".
          xml.append("<guide_id>").append("202" + selectedIndex).append("</guide_id>");
          xml.append("</get_guide>");
          ServerGateway.getInstance().sendRequest(xml.toString(), this);
        }
        break;
    }

    g.setClip(width - ScrollBar.barWidth, y, width, this.getHeight());

    this.scrollbar.setPageCount(this.lastFocus + 1);
    this.scrollbar.setPosition(this.focusIndex);

    scrollBarHeight -= y;
    this.scrollbar.paint(g, y, scrollBarHeight, this.getWidth());
  }


  private int paintEntry(Graphics g, int y, String s, boolean selected)
  {
    Image img = GraphicsResources.getImage(4);

    // Text is indented by twice the bullet image width, and textWidth is also stored for the
    // scroll steps in handleGameAction.
    int indent = img.getWidth() * 2;
    this.textWidth = this.getWidth() - indent - (this.margin * 2) - ScrollBar.barWidth;
    int h = GraphicsResources.font.measureHeight(s, this.textWidth);

    g.drawImage(img, margin + 2, y + img.getHeight()/2, Graphics.TOP | Graphics.LEFT);
    GraphicsResources.font.drawWrappedText(g, s, margin + indent, y, this.textWidth, Graphics.LEFT | Graphics.HCENTER);

    if (selected)
      GraphicsResources.drawRectColored(g, margin, y, this.getWidth() - (margin * 2) - ScrollBar.barWidth, h, 0xCC0000);

    // Two pixels of spacing separate entries, and the returned y is where the next entry starts.
    return y + h + 2; // bottom
  }


  public final void commandAction(Command c, Displayable d)
  {
    // Cancel reports to the callback with true and then returns to the previous screen.
    if (c == this.cancelCommand)
    {
      if (this.callback != null)
        this.callback.onResult(this, true);
      BaseScreen2.display.setCurrent(this.previousScreen);
    }
    else if (c == GraphicsResources.cmdBack)
    {
      // Back returns from a detail to the top of the list without a new request.
      selectedIndex = 0;
      this.focusIndex = 0;
      this.scrollY = 0;
      this.repaint();
    }
  }


  public final void handleGameAction(int action)
  {
    switch (action)
    {
      case Canvas.UP:
        if (this.focusIndex > 0)
        {
          // Scrolls up by the height of the summary at the current focus, or by one line once
          // focus is past the entries.
          if (this.focusIndex < this.guideEntries.size())
            this.scrollY -= GraphicsResources.font.measureHeight(((GuideEntry)this.guideEntries.elementAt(this.focusIndex)).summary, this.textWidth);
          else
            this.scrollY -= lineHeight;

          --this.focusIndex;
        }
        this.repaint();
        break;


      case Canvas.DOWN:

        if (this.focusIndex < this.lastFocus)
        {
          ++this.focusIndex;

          // On the list, scrolling starts only once focus passes the entries or the focused entry
          // comes within three lines of the screen bottom; until then the view stays at the top.
          // Detail views always scroll.
          if ((selectedIndex > 0) || (selectedIndex == 0 && (this.focusIndex >= this.entryCount || this.getHeight() <= this.listBottom + (lineHeight * 3))))
          {

            if (this.focusIndex < this.guideEntries.size())
              this.scrollY += GraphicsResources.font.measureHeight(((GuideEntry)this.guideEntries.elementAt(this.focusIndex)).summary, this.textWidth);
            else
              this.scrollY += lineHeight;
          }
          else
          {
            this.scrollY = 0;
          }
        }
        this.repaint();
        break;


      case Canvas.FIRE:
        // Fire on a list entry switches to that entry's detail, at index focusIndex+1, and resets
        // focus and scroll.
        if (this.focusIndex >= 0 && this.focusIndex < this.entryCount && selectedIndex == 0)
        {
          selectedIndex = this.focusIndex + 1;
          this.focusIndex = 0;
          this.scrollY = 0;
        }
        // An empty list fetches the summaries again and a detail without text is requested;
        // otherwise the screen is only repainted.
        if (selectedIndex == 0 && this.guideEntries.size() == 0)
        {
          MessageScreen.getInstance().showWaiting(BaseScreen2.display);
          StringBuffer xml = new StringBuffer("<get_guide ver=\"1.0\">");
          xml.append("<guide_id>").append("2020").append("</guide_id>");
          xml.append("</get_guide>");
          ServerGateway.getInstance().sendRequest(xml.toString(), this);
        }
        else if (selectedIndex > 0 && ((GuideEntry)this.guideEntries.elementAt(selectedIndex - 1)).detail.equals(""))
        {
          MessageScreen.getInstance().showWaiting(BaseScreen2.display);
          StringBuffer xml = new StringBuffer("<get_guide ver=\"1.0\">");
          xml.append("<guide_id>").append("202" + selectedIndex).append("</guide_id>");
          xml.append("</get_guide>");
          ServerGateway.getInstance().sendRequest(xml.toString(), this);
        }
        else
        {
          this.repaint();
        }
        break;
    }


    // Rulla inte ovanför toppen
    if (this.scrollY < 0)
      this.scrollY = 0;
  }


  public final void onResponse(byte[] bytes)
  {
    GuideEntry entry = null;
    XmlReader reader = null;

    // Stays -1 unless a result element supplies a code, so a reply without one is shown as an
    // error.
    int result = -1;
    String errorMsg = null;

    try
    {
      reader = new XmlReader(bytes);
      // 1 = dokumentslut, 2 = starttagg
      while (reader.next() != 1)
      {
        if (reader.eventType == 2)
        {
          if (reader.isTag("result"))
          {
            result = reader.getIntAttribute("code");
            errorMsg = reader.getText();
          }
          else if (reader.isTag("guide_text"))
          {
            String id = reader.getAttribute("id");
            String txt = XmlText.unescape(reader.getText());

            // Summary responses append an entry, and any other id is taken as the detail of the
            // entry selected at the time the response arrives.
            if (id.equals("2020"))
            {
              entry = new GuideEntry();
              entry.summary = txt;
              this.guideEntries.addElement(entry);
              this.entryCount = this.guideEntries.size();
            }
            else
            {
              entry = (GuideEntry)this.guideEntries.elementAt(selectedIndex-1);
              entry.detail = txt;
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      // Any parse failure becomes a user message through ConsoleLog.messageFor, which gives
      // connection messages for I/O errors.
      result = -1;
      errorMsg = ConsoleLog.messageFor(ex);
    }

    if (result == 0)
    {
      // Success marks the guide as loaded for later show calls and brings this screen back in
      // place of the waiting screen.
      loaded = true;
      BaseScreen2.display.setCurrent(this);
      this.repaint();
    }
    else
    {
      MessageScreen.getInstance().showMessage(BaseScreen2.display, null, errorMsg, 2, null);
    }
  }


  public final void onResult(ErrorException ex)
  {
  }

  /**
   * One guide item, with summary for the list and detail for its own page; both start empty, and
   * an empty detail means its text has not been fetched yet.
   */
  private static class GuideEntry
  {
    public String summary = "";
    public String detail = "";
  }

}

/*
 * Renders one odds alternative of a board in three forms: a single label-and-odds line, a summary
 * line and an expanded detail block. It also reports whether the alternative can be picked right
 * now. The odds text drives much of this: "0.00" hides the row, and both "0.00" and "1.00" make it
 * inactive. setRightEdge sets the static width that drawRow and drawDetails read, so it has to run
 * before any row is drawn. getRowHeight reads rowHeight, which drawDetails assigns when variant is
 * 1.
 */
import javax.microedition.lcdui.Graphics;

public final class AlternativeRow
  extends BoardRow
{
  public String label;
  public String odds;
  public int alternativeId;
  
  /**
   * Replaces the odds text and sets the inherited highlighted flag.
   */
  public final void setSelectedOdds(String text)
  {
    odds = text;
    highlighted = true;
  }
  
  public final String getSelectedOdds()
  {
    return odds;
  }
  
  public final int getAlternative()
  {
    return alternativeId;
  }
  
  /**
   * Returns true only if every check passes: the odds are neither "0.00" nor "1.00", flag 0 is
   * clear, state equals 2 and isLocked returns false. If odds was never set, this throws
   * NullPointerException.
   */
  public final boolean isActive()
  {
    if ((!odds.equals("0.00")) && (!odds.equals("1.00")))
    {
      if (!isFlagSet(0)) {
        if (state == 2) {
          if (!isLocked()) {
            return true;
          }
        }
      }
    }
    return false;
  }
  
  /**
   * Returns the y for the next row. A "0.00" row draws nothing and takes no space, so y comes back
   * unchanged.
   */
  public final int drawRow(Graphics graphics, boolean focused, int y, int focusedCell) {
    if (odds.equals("0.00")) {
      return y;
    }
    GraphicsResources.setTextColor(graphics, 12632256);
    
    // The label gets the width the odds text leaves. For example, with screenWidth 176 and odds 30
    // pixels wide, the label is cut to 146 pixels.
    int width = screenWidth - GraphicsResources.font.textWidth(odds);
    
    String aligned = GraphicsResources.font.truncateToWidth(label, width);
    
    drawOddsCell(graphics, 0, y, rightEdge, selectedOption == 0, isFlagSet(0), aligned, odds);
    
    if (focused) {
      graphics.setColor(0);
      graphics.drawRect(MARGIN, y, screenWidth - MARGIN, GraphicsResources.fontHeight);
    }
    
    // Leaves 3 pixels under each line, the same fontHeight + 3 that getRowHeight starts from.
    return y + GraphicsResources.fontHeight + 3;
  }
  
  public final int drawSummary(Graphics graphics, int y) {
    return drawOpenedRow(graphics, y, odds, label);
  }
  
  public final int getSummaryHeight() {
    return super.measureRow(label);
  }
  
  /**
   * Draws up to three parts in order. For variant 1 it first draws a subtitle band, whose measured
   * height it stores in rowHeight. Next comes the close-time line, unless showCloseTime or live
   * mode is set. Last comes the wrapped info text.
   */
  public final int drawDetails(Graphics graphics, int y) {
    if (variant == 1)
    {
      if ((state != 1) && (!isLocked())) {
        GraphicsResources.setTextColor(graphics, 13369344);
      } else {
        GraphicsResources.setTextColor(graphics, 6710886);
      }
      rowHeight = GraphicsResources.font.measureHeight(subtitle, rightEdge - 2);
      
      graphics.fillRect(MARGIN, y, rightEdge - MARGIN, rowHeight);
      GraphicsResources.font.drawWrappedText(graphics, subtitle, MARGIN + 1, y, rightEdge - 2, 5);
      
      y += rowHeight + 2;
    }
    
    GraphicsResources.setTextColor(graphics, 16777215);
	
    
    if ((!showCloseTime) && (!MixenController.liveMode)) {
      // Uses the first five characters of closeTime, so closeTime must be at least five characters
      // long.
      String text = new StringBuffer().append("Spelstopp: ").append(AppUtils.weekdayDayMonth(closeDate)).append(" kl ").append(closeTime.substring(0, 5)).toString();
      GraphicsResources.font.drawTextAligned(graphics, text, MARGIN, y, 5);
      y += GraphicsResources.fontHeight + 2;
    }
    
    GraphicsResources.font.drawWrappedText(graphics, infoText, MARGIN + 1, y, screenWidth - MARGIN - ScrollBar.barWidth, 5);
    
    // Adds 2 pixels for each whole line of info text. For example, infoTextHeight 48 with
    // fontHeight 12 gives 48 + 4 * 2 = 56.
    return y + infoTextHeight + infoTextHeight / GraphicsResources.fontHeight * 2;
  }
  
  public static int[] positions = null;
  public static int rightEdge = 0;
  
  /**
   * Sets rightEdge and the inherited static screenWidth to the same value, and resets positions to
   * a single column at MARGIN.
   */
  public static final void setRightEdge(int edge) {
    positions = new int[1];
    rightEdge = (screenWidth = edge);
    positions[0] = MARGIN;
  }
  
  /**
   * Starts from the single-line height. Rows with a non-zero variant add the close-time line
   * (variant 1 only), the info text with its per-line spacing, and the subtitle height stored in
   * rowHeight.
   */
  public final int getRowHeight()
  {
    int height = GraphicsResources.fontHeight + 3;
    if (variant != 0) {
      if ((!showCloseTime) && (!MixenController.liveMode)) {
        if (variant == 1) {
          height += GraphicsResources.fontHeight + 2;
        }
      }
      height += infoTextHeight + infoTextHeight / GraphicsResources.fontHeight * 2 + rowHeight;
    }
    return height;
  }
  
  /**
   * The row has one cell, so every index navigation method returns 0.
   */
  public final int nextIndex(int targetIndex)
  {
    return 0;
  }
  
  public final int previousIndex(int targetIndex)
  {
    return 0;
  }
  
  public final int wrapIndex(int index)
  {
    return 0;
  }
}

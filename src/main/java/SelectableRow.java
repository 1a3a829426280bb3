/*
 * Draws one row of a tree and, when expanded, its children, advancing the shared Counter's y and
 * count as rows are painted. Modes below 5 show a plus/minus expander, while higher modes show a
 * right-aligned checkbox. An optional right-hand label is drawn over its own background strip.
 * When expanded in mode 3, the row adds stake, total odds and winnings lines under its children.
 * Blinking is driven by counting phase flips from the Counter.
 */
import javax.microedition.lcdui.Graphics;

/*! \brief Selectable node 
 *   
 */
public final class SelectableRow extends TreeNode {

  /*! =============================================================================
  * Members 
  * ============================================================================= */	
  private String rightLabel = "";
  public String stake = "";
  public String totalOdds = "";
  public String winnings = "";
  private boolean blinkPhase = false;    
  
  
  /**
   * An empty label keeps the previous label, while id and rightLabel are always replaced.
   */
  public final void setRowData(int id, String label, String rightLabel) {
    if (!label.equals("")) {
      this.label = label;
    }
    this.id = id;
    this.rightLabel = rightLabel;
  }    
  
  
  
	/*! =============================================================================
  * Draws the node on the specified graphics object.
  * ============================================================================= */
  public final Counter paintContent(Graphics g, int maxWidth, int depth, Counter counter) {

    // Once the selection has changed in mode 0, unselected rows are skipped entirely, taking
    // neither screen space nor a focus index.
    if (mode == 0 && selectionChanged && !selected) {
      return counter;
    }

    // Runs before paintLabel because paintLabel picks its right-label colour from the lightColor
    // set here.
    paintBackground(g, counter, indentX);
    paintLabel(g, depth, counter);  
    
    // Each flip of the counter's phase counts blinkTicks down, and paintLabel shows the label red
    // on even counts.
    setBlinkPhase(counter.blinkPhase);
   
    counter.y += rowHeight;
   
    counter.increment();
    
    if (children != null && expanded) {
      depth++;
      for (int i = 0; i < children.size(); i++) {
        TreeNode node;

        node = (TreeNode) children.elementAt(i);
        node.parent = this;
        // Stops painting children once y has gone more than a row plus three text lines past
        // counter.bottom.
        if (counter.bottom + rowHeight + (GraphicsResources.fontHeight + 2) * 3 < counter.y) {
          break;
        }
        counter = node.render(g, maxWidth, depth, counter);
      }
    }
    
    if (mode == 3 && expanded) {
      g.setColor(0);
      g.drawLine(spacing, counter.y, maxWidth, counter.y);
      GraphicsResources.font.drawText(g, "Insats: " + stake + " kr", 4, counter.y);
      // The odds line is left out when total odds are "0.00", and each line drawn moves y down by
      // one text line.
      if (!totalOdds.equals("0.00")) {
        GraphicsResources.font.drawText(g, "Totalt odds: " + totalOdds, 4, counter.y += GraphicsResources.fontHeight + 2);
      }
      GraphicsResources.font.drawText(g, "Vinst: " + winnings, 4, counter.y += GraphicsResources.fontHeight + 2);
      counter.y += GraphicsResources.fontHeight + 2;
    }    
    
    return counter;
  }


  /*! =============================================================================
  * Draws the label for the node.
  * ============================================================================= */
  private void paintLabel(Graphics g, int depth, Counter counter) {
    
    // The expander is indented two pixels for each depth level.
    int minusSignXPos = spacing + depth * 2 + 1;
    String label = getLabel();
    String l;
    int color = backgroundColor;      
    int rectColor = (expanded ? shadowColor : lightColor);
          
    // The row under focus gets a yellow fill and border, and its right label gets a yellow
    // background.
    if (counter.count == counter.focusIndex) {
      //Selected Row
      rectColor = 0xffff00;
      GraphicsResources.setTextColor(g, 0xffff00);
      g.fillRect(spacing, counter.y, this.rowWidth, rowHeight);
      GraphicsResources.drawBorder(g, spacing, counter.y - 1, this.rowWidth, rowHeight);
    }
    
    g.setColor(0x000000);                               
        
    // On a red background without focus, the text stays in backgroundColor. In every other case
    // the text is white.
    if ((backgroundColor == 0xcc0000) && counter.count != counter.focusIndex) {
      g.setColor(0xffffff);      
    } 
    else {
      color = 0xffffff;
    }
    
    
    
    // Always draws the horizontal minus stroke, and adds the vertical stroke while collapsed so
    // the box shows a plus.
    if (mode < 5) {
      //Draw regular button
      g.drawRect(minusSignXPos, counter.y + 2, 8, 8);
      g.drawLine(minusSignXPos + 2, counter.y + 8 - 2, minusSignXPos + 8 - 2, counter.y + 8 - 2);
      if (!expanded) {
        g.drawLine(minusSignXPos + 8 / 2, counter.y + 8 / 2, minusSignXPos + 8 / 2, counter.y + 4 * 2);
      }
      minusSignXPos += (8 + 4);
      //Fit label to the remaining width
      l = GraphicsResources.font.truncateToWidth(label, this.rowWidth - minusSignXPos);   
      // Once blinkTicks has counted down to -1 it stays there, and -1 % 2 is not 0, so the label
      // is then drawn plain. For example, a start value of 4 gives red at 4, 2 and 0.
      if (blinkTicks % 2 == 0) {
        l = "<red>" + l + "</red>";
      }      
    }
    else {
      //Draw checkbox
      minusSignXPos += (4);
      
      GraphicsResources.setTextColor(g, 0xffffff);
      g.fillRect(this.rowWidth - 8, counter.y + 2, 8, 8); 
      
      GraphicsResources.setTextColor(g, 0x000000);
      g.drawRect(this.rowWidth - 8, counter.y + 2, 8, 8);
      if (selected) {
        g.drawLine(this.rowWidth - 8, counter.y + 2, this.rowWidth, counter.y + 10);
        g.drawLine(this.rowWidth - 8, counter.y + 10, this.rowWidth, counter.y + 2);
      }
      // Leaves eight pixels for the checkbox at the right edge, which is crossed when selected.
      l = GraphicsResources.font.truncateToWidth(label, this.rowWidth - minusSignXPos - 8);
      
    }
    
    GraphicsResources.setTextColor(g, color);
    GraphicsResources.font.drawWrappedText(g, l, minusSignXPos, counter.y, this.rowWidth - spacing, 5);
    
    if (!rightLabel.equals("")) {
      //Determine size of rightLabel
      int mWidth = GraphicsResources.font.textWidth(rightLabel);
      // Right-aligns the label to rowWidth and paints a strip behind it so it covers the main
      // label.
      int mX = this.rowWidth - mWidth;    
      
      g.setColor(rectColor);
      g.fillRect(mX - 2, counter.y, this.rowWidth - mX, GraphicsResources.fontHeight );  
      GraphicsResources.font.drawText(g, rightLabel, mX, counter.y);        	    
    }
  }



	/*! =============================================================================
  * Measures the node.
  * ============================================================================= */
  public final int measure() {

    // Returns one line of height plus the measured heights of its expanded children. It does not
    // count the mode 3 summary lines or the rows skipped in mode 0.
    int y = GraphicsResources.fontHeight + 2;

    if (children != null && expanded) {
      for (int i = 0; i < children.size(); i++) {
        TreeNode node = (TreeNode) children.elementAt(i);
        y += node.measure();
      }
    }

    return y;
  }

  private void paintBackground(Graphics g, Counter counter, int endPos) {

    // Expanded rows get a grey background and collapsed rows a white one.
    if (expanded) {
      lightColor = 0xcccccc;
    }
    else {
      lightColor = 0xffffff;
    }
    g.setColor(lightColor);
    int height = 0;
    height = (GraphicsResources.fontHeight + 2) * 1;
    g.fillRect(spacing, counter.y, rowWidth, height);
  }

  
  /**
   * Counts down only when the phase actually changes, and never below -1.
   */
  private void setBlinkPhase(boolean blinkPhase) {
  	if (blinkPhase != this.blinkPhase) {
      if (blinkTicks > -1) {
        --blinkTicks;
      }
      else {
        blinkTicks = -1;
      }
      this.blinkPhase = blinkPhase;
  	}
  }  
  
}

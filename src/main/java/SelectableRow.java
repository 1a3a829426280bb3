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
  private boolean checked = false;    
  
  
  public final void setRowData(int id, String label, String rightLabel) {
    if (!label.equals("")) {
      this.label = label;
    }
    this.offset = id;
    this.rightLabel = rightLabel;
  }    
  
  
  
	/*! =============================================================================
  * Draws the node on the specified graphics object.
  * ============================================================================= */
  public final Counter paintContent(Graphics g, int maxWidth, int level, Counter counter) {

    if (depth == 0 && selectionChanged && !selected) {
      return counter;
    }

    paintBackground(g, counter, rowEnd);
    paintLabel(g, level, counter);  
    
    setChecked(counter.active);
   
    counter.startIndex += padding;
   
    counter.increment();
    
    if (children != null && expanded) {
      level++;
      for (int i = 0; i < children.size(); i++) {
        TreeNode node;

        node = (TreeNode) children.elementAt(i);
        node.parent = this;
        if (counter.marker + padding + (GraphicsResources.fontHeight + 2) * 3 < counter.startIndex) {
          break;
        }
        counter = node.render(g, maxWidth, level, counter);
      }
    }
    
    if (depth == 3 && expanded) {
      g.setColor(0);
      g.drawLine(spacing, counter.startIndex, maxWidth, counter.startIndex);
      GraphicsResources.font.drawText(g, "Insats: " + stake + " kr", 4, counter.startIndex);
      if (!totalOdds.equals("0.00")) {
        GraphicsResources.font.drawText(g, "Totalt odds: " + totalOdds, 4, counter.startIndex += GraphicsResources.fontHeight + 2);
      }
      GraphicsResources.font.drawText(g, "Vinst: " + winnings, 4, counter.startIndex += GraphicsResources.fontHeight + 2);
      counter.startIndex += GraphicsResources.fontHeight + 2;
    }    
    
    return counter;
  }


  /*! =============================================================================
  * Draws the label for the node.
  * ============================================================================= */
  private void paintLabel(Graphics g, int level, Counter counter) {
    
    int minusSignXPos = spacing + level * 2 + 1;
    String label = getLabel();
    String l;
    int color = backgroundColor;      
    int rectColor = (expanded ? shadowColor : lightColor);
          
    if (counter.count == counter.maxCount) {
      //Selected Row
      rectColor = 0xffff00;
      GraphicsResources.setTextColor(g, 0xffff00);
      g.fillRect(spacing, counter.startIndex, this.level, padding);
      GraphicsResources.drawBorder(g, spacing, counter.startIndex - 1, this.level, padding);
    }
    
    g.setColor(0x000000);                               
        
    if ((backgroundColor == 0xcc0000) && counter.count != counter.maxCount) {
      g.setColor(0xffffff);      
    } 
    else {
      color = 0xffffff;
    }
    
    
    
    if (depth < 5) {
      //Draw regular button
      g.drawRect(minusSignXPos, counter.startIndex + 2, 8, 8);
      g.drawLine(minusSignXPos + 2, counter.startIndex + 8 - 2, minusSignXPos + 8 - 2, counter.startIndex + 8 - 2);
      if (!expanded) {
        g.drawLine(minusSignXPos + 8 / 2, counter.startIndex + 8 / 2, minusSignXPos + 8 / 2, counter.startIndex + 4 * 2);
      }
      minusSignXPos += (8 + 4);
      //Fit label to the remaining width
      l = GraphicsResources.font.truncateToWidth(label, this.level - minusSignXPos);   
      if (delay % 2 == 0) {
        l = "<red>" + l + "</red>";
      }      
    }
    else {
      //Draw checkbox
      minusSignXPos += (4);
      
      GraphicsResources.setTextColor(g, 0xffffff);
      g.fillRect(this.level - 8, counter.startIndex + 2, 8, 8); 
      
      GraphicsResources.setTextColor(g, 0x000000);
      g.drawRect(this.level - 8, counter.startIndex + 2, 8, 8);
      if (selected) {
        g.drawLine(this.level - 8, counter.startIndex + 2, this.level, counter.startIndex + 10);
        g.drawLine(this.level - 8, counter.startIndex + 10, this.level, counter.startIndex + 2);
      }
      l = GraphicsResources.font.truncateToWidth(label, this.level - minusSignXPos - 8);
      
    }
    
    GraphicsResources.setTextColor(g, color);
    GraphicsResources.font.drawWrappedText(g, l, minusSignXPos, counter.startIndex, this.level - spacing, 5);
    
    if (!rightLabel.equals("")) {
      //Determine size of rightLabel
      int mWidth = GraphicsResources.font.textWidth(rightLabel);
      int mX = this.level - mWidth;    
      
      g.setColor(rectColor);
      g.fillRect(mX - 2, counter.startIndex, this.level - mX, GraphicsResources.fontHeight );  
      GraphicsResources.font.drawText(g, rightLabel, mX, counter.startIndex);        	    
    }
  }



	/*! =============================================================================
  * Measures the node.
  * ============================================================================= */
  public final int measure() {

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

    if (expanded) {
      lightColor = 0xcccccc;
    }
    else {
      lightColor = 0xffffff;
    }
    g.setColor(lightColor);
    int height = 0;
    height = (GraphicsResources.fontHeight + 2) * 1;
    g.fillRect(spacing, counter.startIndex, level, height);
  }

  
  private void setChecked(boolean checked) {
  	if (checked != this.checked) {
      if (delay > -1) {
        --delay;
      }
      else {
        delay = -1;
      }
      this.checked = checked;
  	}
  }  
  
}

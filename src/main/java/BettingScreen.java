/*
 * Draws and drives the bet slip screen: a scrollable list of chosen selections, then a footer with
 * total odds or possible payout, a stake row with two stake chips and a pay button, and the
 * customer's balance when one is known. Focus is one integer over a combined list: 0 to count-1
 * are slip rows, count and count+1 are the two chips, count+2 is the pay button, and -1 means the
 * top tab row chosen by the shared focusedIndex. handleGameAction moves that index and acts on
 * FIRE, selectRow keeps the scrollbar in step, and paint derives scrolling and highlights from it
 * on every repaint. show calls refresh first, so the screen opens on the first chip.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BettingScreen extends BaseScreen {

    public final void paint(Graphics g) 
	{
	    int totalRows = BaseScreen.slip.getSelectionCount();
	    // lastFocus is the last row index, so the scrollbar page count set further down equals the
	    // number of rows.
	    this.lastFocus = totalRows - 1;
	    super.paint(g);

	    int clipTop = getContentY();
	    g.setClip(0, clipTop, getWidth(), getHeight() - clipTop);

	    int contentHeight = 0;
	    int scrollOffset = -clipTop;
	    // The available height shrinks by one more padding band when a customer balance line will
	    // be shown.
	    int maxHeight = (getHeight() - 2);
	    int totalHeight = clipTop;
	    Customer customer = ServerGateway.getInstance().customer;
	    if (customer == null) {
		maxHeight -= (BaseScreen2.padding * 2);
	    } else {
		maxHeight -= (BaseScreen2.padding * 3);
	    }
	    // Scroll so that the focused row stays above the footer
	    for (int i = 0; i <= this.focusIndex; i++) {
		// Focus indexes for the chips or pay button, and -1, add nothing, so with a chip focused
		// the sum covers every row.
		if (i < 0 || i >= totalRows) {
		    continue;
		}
		totalHeight += BaseScreen.slip.getSelection(i).getSummaryHeight();
	    }
	    // Example: clipTop 20, height 200, padding 12, no customer gives maxHeight 174. Three
	    // 60-pixel rows with focus 2 give totalHeight 200, so the list shifts up by 26 and starts
	    // at -6. The focused row then ends at exactly 174.
	    if (totalHeight > maxHeight) {
		scrollOffset += (totalHeight - maxHeight);
	    }
	    contentHeight = -scrollOffset;
	    GraphicsResources.setTextColor(g, 16777215);
	    boolean visible = true;
	    int rowIndex = 0;
	    // The footer holds the odds or payout line and the stake row, each padding+1 tall, plus
	    // the bottom margin.
	    int footerHeight = BaseScreen.bottomMargin + (BaseScreen2.padding * 2 + 2);
	    if (customer != null) {
		footerHeight += BaseScreen2.padding + 1;
	    }
	    for (int i = 0; i < totalRows; i++) {
		if (!visible) {
		    continue;
		}
		BoardRow row = BaseScreen.slip.getSelection(i);
		contentHeight = row.drawSummary(g, contentHeight);
		// The arrow is placed from the bottom the row's own drawing returned, so it lines up with
		// variable-height rows.
		drawArrow(g, contentHeight - BaseScreen2.padding - 2, (rowIndex == this.focusIndex));
		// Rows stop after the first one whose bottom passes the footer top; that row is still
		// drawn, and the footer is painted afterwards.
		if (contentHeight > getHeight() - footerHeight) {
		    visible = false;
		}
		rowIndex++;
	    }

	    if (totalRows <= 0) {
		int centerX = getContentWidth() / 2;
		GraphicsResources.font.drawTextAligned(g, "Du har inte valt n\u00e5got", centerX, contentHeight, 1);
		// Under a MixenController the empty message adds a third line pointing to the tab where
		// alternatives are chosen.
		if (BaseScreen.controller instanceof MixenController) {
		    GraphicsResources.font.drawTextAligned(g, "spelalternativ \u00e4nnu,", centerX, contentHeight + BaseScreen2.padding, 1);
		    GraphicsResources.font.drawTextAligned(g, "g\u00e5 till fliken Spelalt.", centerX, contentHeight + BaseScreen2.padding * 2, 1);
		} else {
		    GraphicsResources.font.drawTextAligned(g, "spelalternativ \u00e4nnu", centerX, contentHeight + BaseScreen2.padding, 1);
		}
	    }

	    int footerY = getHeight() - footerHeight;
	    GraphicsResources.setTextColor(g, 0);
	    this.scrollbar.setPageCount(this.lastFocus + 1);
	    int barHeight = footerY - BaseScreen.titleHeight;
	    this.scrollbar.paint(g, BaseScreen.titleHeight, barHeight, getWidth());

	    GraphicsResources.setTextColor(g, 16777215);
	    g.fillRect(0, footerY, getWidth(), BaseScreen2.padding * 2);
	    GraphicsResources.setTextColor(g, 0);
	    g.fillRect(1, footerY, getWidth() - 2, BaseScreen2.padding);
	    if (MixenController.liveMode) {
		GraphicsResources.font.drawText(g, "M\u00f6jlig vinst: ", BaseScreen2.borderWidth + 3, footerY);
		// A different text colour flags a payout above the slip's maximum.
		if (BaseScreen.slip.exceedsMaxPayout()) {
		    GraphicsResources.setTextColor(g, 10);
		}
		GraphicsResources.font.drawTextAligned(g, AppUtils.groupThousands(BaseScreen.slip.getPayout()), getWidth() - 3, footerY, 8);
	    } else {
		GraphicsResources.font.drawText(g, "Totalt odds: ", BaseScreen2.borderWidth + 3, footerY);
		GraphicsResources.font.drawTextAligned(g, AppUtils.groupThousands(BaseScreen.slip.getTotalOdds()), getWidth() - 3, footerY, 8);
	    }
	    footerY += BaseScreen2.padding + 1;
	    drawBetRow(g, footerY);
	    footerY += BaseScreen2.padding + 1;
	    if (customer != null) {
		g.fillRect(1, footerY, getWidth() - 2, BaseScreen2.padding);
		GraphicsResources.font.drawText(g, customer.getShortName() + ", Saldo:", BaseScreen2.borderWidth + 3, footerY);
		GraphicsResources.font.drawTextAligned(g, AppUtils.formatKronor(customer.balance), getWidth() - 3, footerY, 8);
	    }

	}
    
    /**
     * Draws the stake row at y: label, two stake chips with separators, the stake amount, and the
     * pay button at the right edge.
     */
    private void drawBetRow(Graphics g, int y) {
	    GraphicsResources.setTextColor(g, 0);
	    g.fillRect(1, y, getWidth() - 1, BaseScreen2.padding);
	    GraphicsResources.font.drawText(g, "Insats: ", BaseScreen2.borderWidth + 3, y);

	    Image chipAdd = GraphicsResources.getImage(5);
	    Image chipAddBg = GraphicsResources.getImage(6);
	    Image chipSub = GraphicsResources.getImage(7);
	    Image chipSubBg = GraphicsResources.getImage(8);
	    int iconY = y + (BaseScreen2.padding / 2);
	    int iconW = chipAdd.getWidth();
	    int x = GraphicsResources.font.textWidth("Insats: ") + 3;

	    int selectedBg = 16777215;
	    int focusColor = 13369344;
	    // The first two passes draw a separator and a chip; the third draws only the separator
	    // that closes the chip group.
	    for (int i = 0; i < 3; i++) {
		g.setColor(selectedBg);
		// Reset right after use, so only the separator directly after a focused chip is coloured.
		selectedBg = 16777215;
		g.fillRect(x, y, 1, BaseScreen2.padding);
		x++;

		// d is the focus index this chip stands for: count for the first chip, count+1 for the
		// second.
		int d = BaseScreen.slip.getSelectionCount() + i;
		if (i == 0) {
		    if (d == this.focusIndex) {
			g.drawImage(chipAdd, x + chipAdd.getWidth() / 2, iconY, 3);
		    } else {
			g.drawImage(chipAddBg, x + chipAddBg.getWidth() / 2, iconY, 3);
		    }
		} else if (i == 1) {
		    if (d == this.focusIndex) {
			g.drawImage(chipSub, x + chipSub.getWidth() / 2, iconY, 3);
		    } else {
			g.drawImage(chipSubBg, x + chipSubBg.getWidth() / 2, iconY, 3);
		    }
		}
		if (d == this.focusIndex && i < 2) {
		    // The separator after a focused chip takes the focus colour too
		    selectedBg = focusColor;
		    drawBorderRect(g, x, y, chipAdd.getWidth(), chipAdd.getHeight() + 1, selectedBg);
		}
		x += iconW;
	    }

	    int payWidth = GraphicsResources.font.textWidth("Betala") + 6;
	    int queueWidth = getWidth() - payWidth - 2;
	    // The stake amount is right-aligned just left of the pay button.
	    GraphicsResources.font.drawTextAligned(g, AppUtils.formatKronor(BaseScreen.slip.getStake()), queueWidth, y, 8);

	    // The pay button fill shows whether the controller is ready to pay.
	    if (BaseScreen.controller.isReady()) {
		GraphicsResources.setTextColor(g, 13369344);
	    } else {
		GraphicsResources.setTextColor(g, 12632256);
	    }
	    g.fillRect(getWidth() - payWidth, y, payWidth, BaseScreen2.padding);
	    g.setColor(16777215);
	    g.fillRect(getWidth() - 1, y, 1, BaseScreen2.padding);
	    g.fillRect(getWidth() - payWidth - 1, y, 1, BaseScreen2.padding);
	    int payX = getWidth() - payWidth;
	    GraphicsResources.font.drawText(g, "Betala", payX + 3, y);
	    int betRowIndex = 2 + BaseScreen.slip.getSelectionCount();
	    if (betRowIndex == this.focusIndex) {
		int finalBorderColor = focusColor;
		// A ready controller gives the focused pay button a different border colour.
		if (BaseScreen.controller.isReady()) {
		    finalBorderColor = 16776960;
		}
		drawBorderRect(g, getWidth() - payWidth, y, payWidth - 1, BaseScreen2.padding + 1, finalBorderColor);
	    }
	    GraphicsResources.setTextColor(g, 0);
	}
    

    public final void refresh() {
	// Focus lands on the first chip, the first index past the rows.
	this.focusIndex = BaseScreen.slip.getSelectionCount();
	this.scrollbar.reset();
    }

    public final void show(BaseScreen prev, boolean showImmediately, boolean reset) 
    {
	refresh();
	super.show(prev, showImmediately, reset);
    }

    public final void handleGameAction(int action) 
    {
	// Navigation between items
		    if (action == Canvas.RIGHT && this.focusIndex < 0) {
			// On the tab row LEFT and RIGHT move between tabs, kept within 0 to columns-1.
			if (BaseScreen.focusedIndex < BaseScreen.columns - 1) {
			    BaseScreen.focusedIndex++;
			    repaint();
			}
			return;
		    }

		    if (action == Canvas.LEFT && this.focusIndex < 0) 
		    {
			if (BaseScreen.focusedIndex > 0) {
			    BaseScreen.focusedIndex--;
			    repaint();
			}
			return;
		    }

		    // Handle Up navigation
		    if (action == Canvas.UP || action == Canvas.LEFT) {
			this. focusIndex--;
			if (this. focusIndex < 0) {
			    // Only on screens wider than 130 does UP from the first item reach the tab row;
			    // otherwise focus stays at 0.
			    if (action == Canvas.UP && PaymentScreen.screenWidth > 130) {
				// Move to top menu when pressing UP
				BaseScreen.focusedIndex = super.screenId;
				this.focusIndex = -1;
			    } else {
				this. focusIndex = 0;
			    }
			}
			selectRow(this. focusIndex);
			repaint();
			return;

		    } else 
		    {
			// DOWN and RIGHT fall to the else branch below; any other action but FIRE does
			// nothing.
			if (action != Canvas.DOWN && action != Canvas.RIGHT)
			{
			    // FIRE: act on the focused row or button
			    if (action == Canvas.FIRE) 
			    {
				if (this.focusIndex < 0) 
				{
				    // FIRE on the tab row switches to the tab held in focusedIndex.
				    goBackTo(BaseScreen.focusedIndex);
				    return;
				}

				int count = BaseScreen.slip.getSelectionCount();
				if (this.focusIndex == count) 
				{
				    BaseScreen.slip.changeStake(true);
				} 
				else if (this.focusIndex == count + 1) 
				{
				    BaseScreen.slip.changeStake(false);
				} 
				else if (this.focusIndex == count + 2) 
				{
				    BaseScreen.controller.pay();
				} 
				else 
				{
				    BoardRow row = BaseScreen.slip.getSelection(this.focusIndex);
				    BaseScreen.slip.removeSelection(row);
				    // Example: with three rows and focus on row 2, removing it leaves two rows,
				    // and focus moves to row 1. A removed row 0 keeps focus 0, which the next row
				    // now fills, or the first chip if the slip is empty.
				    if (this.focusIndex > 0 && this.focusIndex < count) 
				    {
					this.focusIndex--;
				    }
				    selectRow(this.focusIndex);
				}

				repaint();
			    }

			} else {
			    this.focusIndex++;
			    // Moving down from anywhere leaves the tab row, so the tab highlight is cleared.
			    BaseScreen.focusedIndex = -1;
			    if (this. focusIndex < 0) 
				this.focusIndex = 0;
			    // Focus is clamped between the first row and the pay button at count+2.
			    int maxIndex = BaseScreen.slip.getSelectionCount() + 2;
			    if (this.focusIndex > maxIndex) 
				this.focusIndex = maxIndex;
			    selectRow(this.focusIndex);
			    repaint();
			    return;
			}
		    }
    }

    private void selectRow(int index) 
    {
	// Chip and pay button indexes map to the last row's scrollbar position; with an empty slip
	// this gives -1.
	if (index >= BaseScreen.slip.getSelectionCount() - 1) {
	    index = BaseScreen.slip.getSelectionCount() - 1;
	}
	this.scrollbar.setPosition(index);
    }

    private int drawArrow(Graphics g, int yTop, boolean selected) {
	Image arrow = GraphicsResources.getImage(1);
	int arrowWidth = arrow.getWidth();
	// Anchor 20 is TOP|LEFT; the arrow is right-aligned inside the content and centred in a
	// padding-tall band.
	g.drawImage(arrow, getContentWidth() - arrowWidth - BaseScreen2.borderWidth - 1, yTop + (BaseScreen2.padding - arrow.getHeight()) / 2, 20);
	if (selected) {
	    drawBorderRect(g, getContentWidth() - arrowWidth - BaseScreen2.borderWidth - 3, yTop - 1, arrowWidth + 4, BaseScreen2.padding + 3, 13369344);
	}
	return arrowWidth + 7;
    }

    private void drawBorderRect(Graphics g, int x, int y, int w, int h, int color) {
	// Two nested rectangles, the outer one offset by a pixel, make a 2-pixel border.
	GraphicsResources.drawRectColored(g, x - 1, y - 1, w + 1, h, color);
	GraphicsResources.drawRectColored(g, x, y, w - 1, h - 2, color);
    }
}

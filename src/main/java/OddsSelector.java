/*
 * Draws one board row offering three odds cells (home, draw, away) and lets the user move a
 * selection among them. Cell positions and width are static and shared by every row; layoutTabs
 * fills them and must run before drawRow or drawDetails, which index tabX. Tab navigation
 * (nextIndex, previousIndex, wrapIndex) skips any tab whose odds are null, "0.00" or "1.00", and
 * isActive decides whether any tab can be chosen at all.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Rad som visar 1/X/2-spelet.
 */
public final class OddsSelector extends BoardRow {
	public String[] odds							= new String[3];
	public int[] alternativeIds								= new int[3];
	public String[] labels								= new String[3];
	public static final String[] tabNames 			= { "Hemma", "Oavg.", "Borta" };
	/**
	 * Set only by layoutTabs; holds the width of each odds cell, shared by every row.
	 */
	public static int tabWidth;
	public static int[] tabX;

	public final void setSelectedOdds(String title) {
		this.odds[selectedOption] = title;
		this.highlighted = true;
	}

	public final int getAlternative() {
		return alternativeIds[this.selectedOption];
	}

	public final String getSelectedOdds() {
		return this.odds[this.selectedOption];
	}

	/**
	 * Starts from the same fontHeight + 3 that drawRow advances by; any non-zero variant adds 4 +
	 * 2 × fontHeight, and variant 1 with close time hidden and live mode off adds 2 + fontHeight
	 * more (fontHeight 12: variant 0 gives 15, that variant 1 case gives 57).
	 */
	public final int getRowHeight() {
		int rowHeight = GraphicsResources.fontHeight + 3;
		if (variant != 0) {
			if (!BoardRow.showCloseTime && !MixenController.liveMode && variant == 1) {
				rowHeight += 2 + GraphicsResources.fontHeight;
			}
			rowHeight += 4 + GraphicsResources.fontHeight * 2;
		}
		return rowHeight;
	}

	
	/**
	 * Each cell is drawn at its static tabX offset and highlighted when it is the selected option;
	 * the focus frame uses focusedCell, which may differ from selectedOption.
	 */
	public final int drawRow(Graphics g, boolean focused, int yPos, int focusedCell) {
		GraphicsResources.setTextColor(g, 0xc0c0c0);
		for (int i = 0; i < tabX.length; i++)
			drawOddsCell(g, tabX[i], yPos, tabWidth + MARGIN
					, selectedOption == i, isFlagSet(i), labels[i], odds[i]);

		if (focused) {
			g.setColor(0);
			g.drawRect(tabX[focusedCell] + MARGIN, yPos, tabWidth - 1, GraphicsResources.fontHeight);
		}

		return yPos + GraphicsResources.fontHeight + 3;
	}
	
	public final int drawSummary(Graphics g, int yPos) {
		return drawOpenedRow(g, yPos, odds[this.selectedOption], labels[this.selectedOption]);
	}
	
	public final int getSummaryHeight() {
		return measureRow(labels[selectedOption]);
	}
	
	public final int drawDetails(Graphics g, int y) {
		if (variant == 1) {
			if (state == 1 || isLocked())
				GraphicsResources.setTextColor(g, 0x666666);
			else
				GraphicsResources.setTextColor(g, 0xcc0000);
			g.fillRect(MARGIN, y, tabX[(tabX.length - 1)] + tabWidth, GraphicsResources.fontHeight);
			GraphicsResources.font.drawTextAligned(g, subtitle, MARGIN + 1, y, Graphics.HCENTER | Graphics.LEFT);
			y += 2 + GraphicsResources.fontHeight;
		}

		if (!BoardRow.showCloseTime && !MixenController.liveMode) {
			GraphicsResources.setTextColor(g, 0xffffff);
			GraphicsResources.font.drawTextAligned(g, "Spelstopp: " + AppUtils.weekdayDayMonth(closeDate) + " kl " + closeTime.substring(0, 5), MARGIN, y, Graphics.HCENTER | Graphics.LEFT);
			y += GraphicsResources.fontHeight + 2;
		}
		
		// The column header with the three tab names is drawn only for the row with index 3, and
		// only while it is in state 2 and unlocked.
		if (index == 3) {
			if (state == 2 && !isLocked()) {
				GraphicsResources.setTextColor(g, 0x666666);
				for (int i = 0; i < tabX.length; i++) {
					g.fillRect(MARGIN + tabX[i], y, tabWidth, GraphicsResources.fontHeight);
					GraphicsResources.font.drawTextAligned(g, tabNames[i], tabX[i] + tabWidth / 2, y, Graphics.HCENTER);
				}
				GraphicsResources.setTextColor(g, 0xffffff);
				y += GraphicsResources.fontHeight + 2;
			}
		}
		
		return y;
	}
	
	/**
	 * With width 120 padding is 1, so tabWidth = 40 − 1 = 39; the last cell starts at width −
	 * tabWidth − MARGIN, and the other cells are spaced evenly from 0 to that start.
	 */
	public static final void layoutTabs(int width) {
		int padding;
		tabX = new int[3];
		if (width < 130)
			padding = 1;
		else
			padding = 2;
		screenWidth = width;
		tabWidth = screenWidth / 3 - padding;
		int x = screenWidth - tabWidth - MARGIN;
		int space = x / (tabX.length - 1);
		for (int i = 0; i < tabX.length; i++)
			tabX[i] = space * i;
	}

	/**
	 * Returnerar nästa tabbindex som kan väljas
	 */
	public final int nextIndex(int currentTab) {
		// Steps forward once and skips one unusable tab; if that one is unusable too, wrapIndex
		// walks backward (current 0, odds[1] "1.00", odds[2] "0.00" gives wrapIndex(2) → 1 → 0).
		int next = (currentTab + 1) % 3;
		if (odds[next] == null || odds[next].equals("0.00") || odds[next].equals("1.00"))
			next = wrapIndex(next + 1);
		return next % 3;
	}

	/**
	 * Returnerar föregående tabbindex som kan väljas
	 */
	public final int previousIndex(int currentTab) {
		return wrapIndex(currentTab - 1);
	}

	/**
	 * Returnerar ett giltigt tabbindex 0-2; hoppar bakåt förbi tabbar utan giltiga odds.
	 */
	public final int wrapIndex(int next) {
		// −1 wraps to 2; an inactive row always yields 0, and the backward recursion ends because
		// an active row has at least one usable tab.
		if (next < 0)
			next = 2;

		next %= 3;
		
		if (isActive() == false)
			next = 0;	// Rad ej aktiv? Kör index 0 startindex!
		else {
			if (odds[next] == null || odds[next].equals("0.00") || odds[next].equals("1.00"))
				next = wrapIndex(next - 1);
		}
		return next % 3;
	}

	/**
	 * Talar om 1/X/2-spelet har några tabbar att klicka på
	 */
	public final boolean isActive() {
		// True only when the row is in state 2, is not locked, and at least one tab has odds other
		// than null, "0.00" or "1.00".
		for (int i = 0; i < this.odds.length; i++) {
			if (odds[i] == null || odds[i].equals("0.00") || odds[i].equals("1.00") || isLocked())
				continue;
			if (state == 2)
				return true;
		}
		return false;
	}

}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Rutin för att rita och navigera i en listskärm med flikar.
 * <p/>
 * Skärmen består av en rad flikar överst och en scrollande listruta
 * med rullningsindikator.
 */
public abstract class ListScreen extends BaseScreen2 {

	/**
	 * Valt index i listan.
	 */
	private int selectedIndex;

	/**
	 * Öppen flik.
	 */
	private static int openTab;

	/**
	 * Starthöjd för listan under flikarna (beror på antal flikar).
	 */
	public static int headerHeight;

	public static int columnWidth;
	public static int[] columnX;

	/**
	 * Static, so the columns are computed once for all list screens. Later changes to the labels
	 * or the width do not move them.
	 */
	private static boolean columnsReady = false;

	/**
	 * Rektangel för listområdet.
	 */
	private Boundary contentClip;

	/**
	 * Etiketters teckensträngar.
	 */
	private static String[] labels;
	private static int[] labelColors;
	private static int focusedTab = -1;

	/**
	 * Antal rader.
	 */
	public int rowCount;

	/**
	 * Listobjekt (valbara).
	 */
	public ClickableItem[] items;


// -------------------- publika metoder --------------------  *

	//Initierar aktuellt displayobjekt.
	//

	public static final void init(Display d, 		// Displayobjektet att använda
									String[] lab,	// Etiketter
									int[] labColors // Etiketters Färger
	) {
		// Initiera statiska MIDP-objekt.
		BaseScreen2.display = d;

		// Flikarnas etiketter.
		ListScreen.labels = lab;

		// Etiketternas färger
		ListScreen.labelColors = labColors;

	}

	/**
	 * Metod som returnerar texten för den etikett som är vald.
	 *
	 * @return etikettext
	 */
	public abstract String getSelectedLabel();

	/**
	 * Returnerar öppen flik.
	 */
	public static final int getOpenTab() {
		return ListScreen.openTab;
	}

	/**
	 * Ändrar öppen flik.
	 */
	public static final void setOpenTab(int openTab) {
		ListScreen.openTab = openTab;
	}

	/**
	 * Ändrar vald flik.
	 */
	public static final void setFocusedTab(int focusedTab) {
		ListScreen.focusedTab = focusedTab;
	}

	/**
	 * Returnerar vald flik.
	 */
	public static final int getFocusedTab() {
		return ListScreen.focusedTab;
	}

	/**
	 * Metod som returnerar aktuellt valt listobjekt (elementet).
	 *
	 * @return aktuellt objekt i listan eller <CODE>null</CODE> om inget objekt är markerat.
	 */
	public final ClickableItem getSelectedItem() {
		// Checked again here because items may change after setSelectedIndex.
		return (items==null || selectedIndex<0 || selectedIndex >= items.length)
			? null : items[selectedIndex];
	}

	/**
	 * Metod som returnerar indexet för den valda etiketten.
	 *
	 * @return indexet för den valda etiketten, -1 om etiketten inte finns.
	 */
	public final int indexOfSelectedLabel() {
		// Stays -1 when no label matches the selected one.
		int index = -1;
		for (int i = 0; i < getLabelCount(); i ++) {
			if (getSelectedLabel().equals (labels[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Ignorerar upprepade tangenttryck.
	 */
	public final void keyRepeated(int keyCode) {
		// no operation
	}

	/**
	 * Returnerar rektangel för listområdet.
	 */
	public final Boundary getContentClip() {
		return new Boundary(contentClip);
	}

	/**
	 * Ritar flikarna och rullningsindikatorn samt anpassar rullningen
	 * efter det valda listobjektet.
	 *
	 * @param g    grafikobjekt associerat med utritningspanelen.
	 * @param clip rektangel för utritningen; höjden sätts till flikarnas höjd.
	 * @return den angivna rektangeln
	 */
	public final Boundary paintContent(Graphics g, Boundary clip) {

		// Beräkna kolumnernas lägen en gång
		if (!columnsReady) {
			// Definiera effektiv utritningsbredd och -höjd.
			GraphicsResources.panelWidth = getWidth();
			// Replaces the default of fontHeight + 2 from BaseScreen2 for every screen.
			BaseScreen2.padding = GraphicsResources.fontHeight;

			// Lista med startpositionerna
			columnX = new int[getLabelCount()];

			// Bredd på varje kolumn
			columnWidth = getWidth() / getLabelCount() - 1;
			// At least one label is needed, or the division above fails. For example, width 176
			// with three labels gives columnWidth 57, end 119 and spacing 59, so columns start at
			// 0, 59 and 119 and the last one ends at 176.
			int end = getWidth() - columnWidth;
			// Math.max keeps a single label from dividing by zero, and that one label is placed at
			// end.
			int spacing = end / Math.max(1, getLabelCount() - 1);

			// Sista kolumnen läggs mot högerkanten
			for (int i = 0; i < getLabelCount(); i++) {
				columnX[i] = (i == getLabelCount() - 1) ? end : spacing * i;
			}

			columnsReady = true;
		}

		// *********************************************************************************
		// Skriv ut header
		// *********************************************************************************
		drawLabels(g, 0, openTab, focusedTab);

		// headerHeight is set by drawLabels just above, so the tabs must be drawn before this area
		// is computed.
		Boundary r = new Boundary(clip.xStart
			, headerHeight
			, clip.width
			, clip.height - headerHeight
		);

		// *********************************************************************************
		// Skriv ut varje rad
		// *********************************************************************************
		if (items != null) {
			// Uppdatera rullningsindikatorn med aktuell position
			scrollbar.setPageCount(items.length);
			scrollbar.setPosition(focusIndex);
			scrollbar.paint(g, r.yStart, r.height, r.width);

			// Makes room for the scrollbar and a 2 pixel gap, the same as getContentWidth.
			r.width -= ScrollBar.barWidth + 2;
			r.xStart += 1;

			// Kom ihåg utritningsområdet för senare användning.
			contentClip = new Boundary(r.xStart, r.yStart, r.width, r.height);
			// The clip is still set when this returns, so subclass drawing of rows stays inside
			// the list area.
			g.setClip(contentClip.xStart, contentClip.yStart,
				contentClip.width, contentClip.height);

			// Bestäm synligt område
			int topLimit = contentClip.yStart;
			int bottomLimit = contentClip.yStart + contentClip.height;

			// The selected item comes from selectedIndex, while the scrollbar follows focusIndex.
			// In the checks below, topLimit 19 and an item at y 5 make scrollY grow by 14.
			Widget current = getSelectedItem();

			// Anpassa verkligt synfält efter valda objektets läge
			if (focusIndex == 0) {
				// Om valda objektet är det första, då rulla alltid till toppen av skärmen.
				scrollY = r.yStart;				// Tvinga innehåll till toppen av panelen.
			} else if (current != null && (current.y + current.getHeight()) < topLimit) {
				// Om objektet ligger ovanför panelen, justera panelen nedåt
				scrollY += topLimit - current.y;
			} else if (current != null && (current.y) < topLimit) {
				// Om objektet delvis ligger ovanför panelen, justera panelen nedåt
				scrollY += topLimit - current.y;
			} else if (current != null && (current.y + current.getHeight()) > bottomLimit) {
				// Om objektet ligger nedanför panelen, justera panelen uppåt
				scrollY -= (current.y + current.getHeight()) - bottomLimit;
			} else if (current == null) {
				// Inget valt objekt, rulla till flikarnas underkant.
				scrollY = headerHeight;
			}

		} else {
			// Uppdatera rullningsindikatorn med aktuell position
			scrollbar.setPageCount(visibleRowCount());
			// Without items the bar uses visibleRowCount, so it always has at least five pages.
			scrollbar.setPosition(focusIndex);
			scrollbar.paint(g, r.yStart, r.height, r.width);

			// Lämna plats för rullningsindikatorn.
			r.width -= ScrollBar.barWidth + 2;
			r.xStart += 1;

			// Skriv ut varje rad efter ovan gjorda justeringar.
			contentClip = new Boundary(r.xStart, r.yStart, r.width, r.height);
			g.setClip(contentClip.xStart, contentClip.yStart,
				contentClip.width, contentClip.height);
		}

		// The passed clip is changed in place, and the caller gets it back with only the tab
		// height.
		clip.height = headerHeight;

		return clip;
	}

	// -------------------- privata metoder --------------------  *

	/**
	 * Skriv ut flikarna
	 */
	private void drawLabels(Graphics g, int y, int openTab, int focusedTab) {
		// More than three labels need taller tabs, 26 pixels instead of 16.
		if (labels.length > 3)
			headerHeight = 26;
		else
			headerHeight = 16;

		// Skriv ut flikarna
		GraphicsResources.drawTabsSelected(g
			, y
			, headerHeight
			, 55
			, labels
			, labelColors
			, openTab
			, focusedTab
		);

		// Adds a 3 pixel gap below the tabs, so headerHeight ends as 29 or 19.
		headerHeight += 3;
	}

	/**
	 * Skapar om layout baserat på innehållet i fältet som hanterar komponenterna.
	 */
	public abstract void updateLayout();

	/**
	 * Metod som returnerar antalet rader, dock minst fem.
	 */
	public final int visibleRowCount() {
		// Keeps the scrollbar page count at five or more.
		if (rowCount < 5) {
			return 5;
		}
		return rowCount;
	}

	/**
	 * Byter flik med vänster/höger när ingen komponent har fokus.
	 */
	public void handleGameAction(int keyCode) {
		switch (keyCode) {
			case Canvas.LEFT:
				// Tabs change only when no component has focus, that is when focusIndex is below
				// 0. They stop at the first and last tab without wrapping.
				if (focusIndex < 0) {
					if (focusedTab > 0) {
						focusedTab--;
						repaint();
					}

				}
				break;
			case Canvas.RIGHT:
				if (focusIndex < 0) {
					if (focusedTab < getLabelCount() - 1) {
						focusedTab++;
						repaint();
					}
				}
				break;
		}
	}

	/**
	 * Antal etiketter i aktuell meny
	 */
	public static final int getLabelCount() {
		return (labels == null) ? 0 : labels.length;
	}

	/**
	 * Sätter aktuellt vald rad i listan.
	 */
	public final void setSelectedIndex(int index) {
		// Out of range indexes and missing items store -1, which getSelectedItem turns into null.
		this.selectedIndex = (items == null || index < 0 || index >= items.length)
			? -1 : index;
	}
}

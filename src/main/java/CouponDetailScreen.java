/*
 * Shows the details of one coupon board: XML events fill per-match arrays, and drawContent lays
 * them out as rows of text. Each start tag reaches parseField after the inherited parser has run.
 * A board tag sizes every per-match array from num_objects. Later object, home, away and outcome
 * tags write into the slot given by the inherited selectIndex. drawContent reads those arrays
 * together with inherited wager fields such as betAmount, numRows and totalWinAmount, advancing a
 * running y position and storing the total height in contentHeight.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class CouponDetailScreen extends AbstractBoardForm  {


    /**
     * Per-match arrays share one index; a board tag reallocates all of them together,
     * boardOutcomes included, so they always have the same length and labels.length stands for it
     * in isObjectIndex.
     */
    private String[] labels = new String[0];

    private String[] homeTeams = new String[0];

    private String[] homeAlts = new String[0];

    private String[] awayTeams = new String[0];

    private String[] awayAlts = new String[0];
    
    /**
     * Board-level attributes kept as text; drawContent prints odds only when there is a win, and
     * fundAmount only when it is non-null.
     */
    private String odds = "";
    private String fundAmount = "";
    
    /**
     * Number of matches announced by the board tag, -1 until one arrives; while it is not positive
     * drawContent draws no prices and no match section.
     */
    private int objectCount = -1;
    


    public CouponDetailScreen(Display display, Callback callback, WagerInfo wager)
    {
        super(display, callback, wager);
    } // ctor

	public void parseField(XmlReader reader) throws IOException
    {

        // Set the inherited fields.
        super.parseField(reader);

        int event = reader.eventType;

        ConsoleLog.info(getClass().getName() + ".parse(" + "currentSelectNum=" + selectIndex + ")");

        // Do the parsing:

        if (event == 2) // start tag
        {
            if (reader.isTag("board"))
            {
                this.odds = reader.getAttribute("odds");
                this.fundAmount = reader.getAttribute("fund_amt_add");
                
                // A negative num_objects stays in objectCount but gives arrays of size 0, so the
                // arrays remain valid and isObjectIndex drops every later object tag.
                this.objectCount = reader.getIntAttribute("num_objects");
                int size = Math.max(0, this.objectCount);
                this.labels = new String[size];
                this.homeTeams = new String[size];
                this.awayTeams = new String[size];
                this.boardOutcomes = new String[size];
                this.homeAlts = new String[size];
                this.awayAlts = new String[size];
            }
            else if (!isObjectIndex(selectIndex))
            {
                // Object data outside the announced count is ignored.
            }
            else if (reader.isTag("object"))
            {
                // selectIndex comes from the inherited parser state; the isObjectIndex check above
                // has already confirmed that it fits these arrays.
                this.labels[selectIndex] = reader.getAttribute("label");
                this.homeTeams[selectIndex] = reader.getAttribute("home");
                this.awayTeams[selectIndex] = reader.getAttribute("away");
                this.boardOutcomes[selectIndex] = reader.getAttribute("outcome");
            }
            else if (reader.isTag("home"))
            {
                this.homeAlts[selectIndex] = reader.getAttribute("alts");
                // Alternatives arrive separated by semicolons and are shown comma-separated, so
                // "0;1;2" becomes "0,1,2".
                this.homeAlts[selectIndex] = this.homeAlts[selectIndex].replace(';', ',');
            }
            else if (reader.isTag("away"))
            {
                this.awayAlts[selectIndex] = reader.getAttribute("alts");
                this.awayAlts[selectIndex] = this.awayAlts[selectIndex].replace(';', ',');
            }
            else if (reader.isTag("outcome"))
            {
                // Each outcome tag appends a new line with its name to the outcome taken from the
                // object tag, so an object outcome plus two outcome tags gives three lines of
                // text.
                this.boardOutcomes[selectIndex] = boardOutcomes[selectIndex] + "\n" + reader.getAttribute("name");
            }
        } // start tag
    } // parseField

    /**
     * True only for indexes inside the arrays made by the last board tag; before any board tag the
     * arrays are empty and every index fails.
     */
    private boolean isObjectIndex(int index)
    {
        return index >= 0 && index < this.labels.length;
    } // isObjectIndex


	/**
	 * Draws downward from offsetY; drawLabel and drawSeparator each return the height they used,
	 * and that height is added to rowY so the next row starts below.
	 */
	public void drawContent(Graphics g, int offsetY, boolean moveToCache) {
		
		int rowY, startX;
		int startY = offsetY + 5;
		startX = 5;
		// Text width leaves a margin of 5 on each side plus room for the scroll bar.
		int maxWidth = GraphicsResources.panelWidth - 5 - startX - ScrollBar.barWidth;

		try {
			
			// Draw top level matter.
			rowY = startY;

			// 'Produktnamn'.
			rowY += drawLabel(g, productInfo, startX, rowY, maxWidth, true);
			// Speltid.
			rowY += drawLabel(g, drawTime, startX, rowY, maxWidth, false);

			// Calculate no. of rows, price per row, and price.
			if (objectCount  > 0)
			{
				// Takes the part of betAmount before the dot and divides it over the rows using
				// integer division: "48.00" with 12 rows gives 4, and "50.00" with 12 rows also
				// gives 4. A betAmount without a dot, or a numRows of zero, throws here, and the
				// catch below turns that into a message.
				int pricePerRow = Integer.parseInt(betAmount.substring(0, betAmount.indexOf(".")));
				pricePerRow = pricePerRow / numRows;
			
				// Prisvärde.
				rowY += drawLabel(g, 
						"Radinsats: " + AppUtils.formatKronor(String.valueOf(pricePerRow)),
						startX, rowY, maxWidth, false);
				
				// Antal rader.
				rowY += drawLabel(g, "Antal rader: " + numRows, startX, rowY,
						maxWidth, false);
	
				// Kostnad.
				rowY += drawLabel(g, "Kostnad: "
						+ AppUtils.formatKronor(this.betAmount), startX,
						rowY, maxWidth, false);
				
				// Vinst.
				if (this.completedDraws) {
					// Only the exact text "0.00" counts as no win; any other value is highlighted
					// and also enables the fund and odds lines below.
					if (!totalWinAmount.equals("0.00"))
						GraphicsResources.setTextColor(g, 10);
						
					rowY += drawLabel(g, "Vinst: " + AppUtils.formatKronor(totalWinAmount), startX, rowY, maxWidth, false);
					
					if (this.fundAmount != null && !totalWinAmount.equals("0.00"))
					{
						rowY += drawLabel(g, "(varav "+ AppUtils.formatKronor(this.fundAmount) + " från garantifond)", startX, rowY, maxWidth, false);
					}
					// Restores the text colour after the win lines so the rest of the page is not
					// drawn in the highlight colour.
					GraphicsResources.setTextColor(g, 0xFFFFFF);
					
					if (!totalWinAmount.equals("0.00"))
						rowY += drawLabel(g, "Odds: " + this.odds, startX, rowY, maxWidth, false);
					rowY += 6;
					
					// Completed draws list each match with its goal alternatives, then a "Rätt
					// rad" section that pairs the teams with their outcome text, which may span
					// several lines after parsing.
					rowY += drawSeparator(g, startX, rowY, maxWidth);
					rowY += 6;
						
						// Individual events of the draw.
						for (int x = 0; x < objectCount; x++) {
				
							rowY += drawLabel(g, labels[x], startX, rowY, maxWidth, true);
							
							rowY += drawLabel(g, "Antal mål " + homeTeams[x] + ": " + homeAlts[x], startX, rowY, maxWidth, false);
							rowY += drawLabel(g, "Antal mål " + awayTeams[x] + ": " + awayAlts[x], startX, rowY, maxWidth, false);
				
							rowY += 6;
						} // for
						
						rowY += drawSeparator(g, startX, rowY, maxWidth);
						
			            rowY += 6;
			            
						// Rätt rad
						rowY += drawLabel(g, "Rätt rad:", startX, rowY, maxWidth, true);

			            rowY += 6;
						
						for (int x = 0; x < objectCount; x++) {
							
							rowY += drawLabel(g, homeTeams[x] + " - " + awayTeams[x] + " : " + boardOutcomes[x], startX, rowY, maxWidth, false);
						}
					} // completed?
	
					else {
						// Vinst resultat ej fastställt.
						rowY += drawLabel(g, "Vinst: Resultat ej fastställt", startX,
								rowY, maxWidth, false);
			
						// Individual events of the draw.
						for (int x = 0; x < objectCount; x++) {
				
							// The same match list as in the completed case, but no outcome section
							// follows.
							rowY += drawLabel(g, labels[x], startX, rowY, maxWidth, true);
							
							rowY += drawLabel(g, "Antal mål " + homeTeams[x] + ": " + homeAlts[x], startX, rowY, maxWidth, false);
							rowY += drawLabel(g, "Antal mål " + awayTeams[x] + ": " + awayAlts[x], startX, rowY, maxWidth, false);
				
							rowY += 6;
						} // for
					}
				}
				// Done with everything.
				rowY += 5;

				// The stored height covers everything drawn from offsetY, margins included; when
				// objectCount is not positive it covers only the product and time rows. An
				// exception skips this assignment and leaves the previous height.
				contentHeight = rowY - offsetY;
		}
		catch (Exception e) {
			// Any failure while drawing, such as a malformed betAmount, is shown to the user as
			// the exception text instead of being propagated.
			MessageScreen.getInstance().showMessage(
					this.display,
					null,
					e.toString(),
					2,
					this.callback);
		}
			
	}


} // class CouponDetailScreen

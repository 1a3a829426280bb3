import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Screen displaying the result of a placed bet: selected fixtures, stake,
 * possible win and, once results are known, which rows were correct.
 *
 * Extends {@link AbstractBoardForm}, adding parsing of the selection and
 * outcome elements and the rendering of the extra ticket fields.
 */
public final class BetResultScreen extends AbstractBoardForm {

    public BetResultScreen(Display display, Callback responseHandler, WagerInfo wager) {
        super(display, responseHandler, wager);
    }

    /**
     * Handles the bet-result-specific XML elements on top of the generic
     * board parsing done by the superclass.
     */
    public final void parseField(XmlReader parser) throws IOException {
        // Generic parsing runs first. The three arrays below share selectIndex, so a board's
        // header, selection and outcome are all stored under the same index.
        super.parseField(parser);
        // only start tags carry the data read here
        if (parser.eventType != 2) {
            return;
        }
        if (parser.isTag("object")) {
            // board header: <number>. <name>
            boardNames[selectIndex] = parser.getAttribute("nr") + ". " + parser.getAttribute("name");
        } else if (parser.isTag("selection")) {
            // selection details: odds plus the selection text
            boardOdds[selectIndex] = parser.getAttribute("odds");
            boardSelections[selectIndex] = parser.getText();
        } else if (parser.isTag("outcome")) {
            // name of the outcome
            boardOutcomes[selectIndex] = parser.getAttribute("name");
        }
    }

    /**
     * Draws the panel: product info, draw time, the selections with their
     * odds, the stake and — if the result is final — the win amount and the
     * correctly predicted row.
     */
    public final void drawContent(Graphics g, int top, boolean drawSelection) {
        // Content starts 5 px below top and 5 px from the left.
        int y = top + 5;
        int x = 5;
        // With panelWidth 240 and barWidth 6, this leaves 240 - 5 - 5 - 6 = 224 px for text.
        int contentWidth = GraphicsResources.panelWidth - x - 5 - ScrollBar.barWidth;
        try {
            y += drawLabel(g, this.productInfo, x, y, contentWidth, true);
            y += drawLabel(g, this.drawTime, x, y, contentWidth, false);
            // Without selections, only the product info and draw time are drawn.
            if (numSelects > 0) {
                y += drawSeparator(g, x, y, contentWidth);
                for (int i = 0; i < numSelects; i++) {
                    y += drawLabel(g, boardNames[i] + " " + boardSelections[i], x, y, contentWidth, false);
                    y += drawLabel(g, "odds: " + boardOdds[i], x, y, contentWidth, false);
                    y += 6; // gap between consecutive boards
                }
                // system bets show the system and the stake, single rows the
                // stake and the combined odds
                if (numRows > 1) {
                    y += drawLabel(g, "System: " + this.systemInfo, x, y, contentWidth, false);
                    y += drawLabel(g, "Insats: " + AppUtils.formatKronor(this.betAmount), x, y, contentWidth, false);
                } else {
                    y += drawLabel(g, "Insats: " + AppUtils.formatKronor(this.betAmount), x, y, contentWidth, false);
                    // The combined odds are the product of all board odds, turned from cents into
                    // text, with line breaks replaced and thousands grouped.
                    y += drawLabel(g, "Totalt odds: " + AppUtils.groupThousands(
                            AppUtils.replaceBreaks(AppUtils.centsToString(AppUtils.oddsProduct(boardOdds)))),
                            x, y, contentWidth, false);
                }
                // win amount and correct row are only available once the draw is over
                if (completedDraws) {
                    if (!this.totalWinAmount.equals("0.00")) {
                        // highlight any non-zero win
                        GraphicsResources.setTextColor(g, 10);
                    }
                    y += drawLabel(g, "Vinst: " + AppUtils.formatKronor(this.totalWinAmount), x, y, contentWidth, false);
                    // Restore the text colour so later lines are not drawn in the highlight
                    // colour.
                    GraphicsResources.setTextColor(g, 16777215);
                    y += drawSeparator(g, x, y, contentWidth);
                    y += drawLabel(g, "Rätt rad:", x, y, contentWidth, false);
                    y += 6; // gap between consecutive boards
                    // This loop runs over every entry of boardNames, not only numSelects.
                    for (int i = 0; i < boardNames.length; i++) {
                        y += drawLabel(g, boardNames[i] + " " + boardOutcomes[i], x, y, contentWidth, false);
                    }
                } else {
                    y += drawLabel(g, "Vinst: Resultat ej fastställt", x, y, contentWidth, false);
                }
            }
            y += 5;
            // Set only when drawing completes, so this includes the 5 px bottom margin.
            this.contentHeight = y - top; // remember the total content height
        } catch (Exception ex) {
            // Any exception during drawing is shown as a message, and contentHeight keeps its
            // previous value.
            MessageScreen.getInstance().showMessage(this.display, null, ex.toString(), 2, this.callback);
        }
    }
}

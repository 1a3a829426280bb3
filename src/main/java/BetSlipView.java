/*
 * Turns bet-slip XML events into per-selection text and draws it as a scrolling receipt.
 * parseField lets the superclass handle each event first. It then fills per-selection arrays at
 * super.selectIndex. A board tag sizes the league array, and each object tag builds the event
 * caption and clears its outcome text. Selection and outcome tags then add the pick, odds and
 * result lines. drawContent later walks the same arrays up to numSelects, stacking labels
 * downward, and records the total height in contentHeight.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class BetSlipView extends AbstractBoardForm {

    public BetSlipView(final Display display, final Callback callback, final WagerInfo wager) {
        super(display, callback, wager);
        // Empty until a board tag replaces it with an array of numSelects entries.
        this.leagueNames = new String[0];
        this.live = false;
    }

    @Override
    public void parseField(final XmlReader xmlReader) throws IOException {
        // Runs before this class's own handling, so numSelects and selectIndex read below already
        // reflect anything the superclass took from this event.
        super.parseField(xmlReader);
        // Only events whose eventType is 2 carry the tags handled here; all others are left to the
        // superclass alone.
        if (xmlReader.eventType == 2) {
            if (xmlReader.isTag("board")) {
                // Sized from numSelects so each later object tag can store its league at
                // selectIndex; slots never filled stay null, and drawContent skips them.
                this.leagueNames = new String[super.numSelects];
                return;
            }
            if (xmlReader.isTag("object")) {
                final int type = xmlReader.getIntAttribute("type");
                // Overwritten by every object tag, so it reflects only the latest selection, while
                // productInfo keeps the marker once any selection has been live.
                this.live = xmlReader.getIntAttribute("live") > 0;
                this.leagueNames[super.selectIndex] = xmlReader.getAttribute("league_name");
                if (this.live) {
                    // The indexOf check stops a second live selection from appending the marker
                    // twice.
                    if (super.productInfo.indexOf(" (live)") < 0) {
                        super.productInfo = super.productInfo + " (live)";
                    }
                    // Live captions use row_c; a type 6 object also gets tp_n_s and hcp unless the
                    // caption so far already contains "hcp". Example: event "A - B", row_c "1-0",
                    // tp_n_s "X", hcp "+1" gives "A - B (1-0 X: +1)", with a non-breaking space
                    // after the colon.
                    this.boardNames[super.selectIndex] = xmlReader.getAttribute("event_name") + " (" + xmlReader.getAttribute("row_c");
                    if (type == 6 && this.boardNames[super.selectIndex].indexOf("hcp") < 0) {
                        this.boardNames[super.selectIndex] = this.boardNames[super.selectIndex] + " " + xmlReader.getAttribute("tp_n_s") + ":" + '\u00a0' + xmlReader.getAttribute("hcp") + ")";
                    } else {
                        this.boardNames[super.selectIndex] = this.boardNames[super.selectIndex] + ")";
                    }
                } else {
                    // Pre-match captions use tp_n_s instead, and only type 6 adds the handicap, so
                    // the same example gives "A - B (X: +1)".
                    this.boardNames[super.selectIndex] = xmlReader.getAttribute("event_name") + " (" + xmlReader.getAttribute("tp_n_s");
                    if (type == 6) {
                        this.boardNames[super.selectIndex] = this.boardNames[super.selectIndex] + ":" + '\u00a0' + xmlReader.getAttribute("hcp") + ")";
                    } else {
                        this.boardNames[super.selectIndex] = this.boardNames[super.selectIndex] + ")";
                    }
                }
                // Reset per object so the outcome tags that follow append to an empty string
                // rather than to null or the previous object's text.
                this.boardOutcomes[super.selectIndex] = "";
                return;
            }
            if (xmlReader.isTag("selection")) {
                super.boardSelections[super.selectIndex] = xmlReader.getAttribute("name");
                super.boardOdds[super.selectIndex] = xmlReader.getAttribute("odds");
                return;
            }
            if (xmlReader.isTag("outcome")) {
                // Each outcome name is prefixed with a newline: no outcomes leaves "", and two
                // give "\nname1\nname2", ready to follow the caption in the correct-row list.
                this.boardOutcomes[super.selectIndex] = this.boardOutcomes[super.selectIndex] + "\n" + xmlReader.getAttribute("name");
            }
        }
    }

    public void drawContent(final Graphics graphics, final int top, final boolean b) {
        // y runs down from a 5-pixel top margin; each drawLabel and drawSeparator call returns the
        // height it used, and y advances by it.
        int y = top + 5;
        // Leaves a 5-pixel margin on each side plus room for the scroll bar.
        final int width = GraphicsResources.panelWidth - 5 - 5 - ScrollBar.barWidth;
        try {
            y += super.drawLabel(graphics, super.productInfo, 5, y, width, true);
            y += super.drawLabel(graphics, super.drawTime, 5, y, width, false);
            // With no selections, only the product line and draw time are drawn.
            if (super.numSelects > 0) {
                y += super.drawSeparator(graphics, 5, y, width);
                for (int i = 0; i < super.numSelects; ++i) {
                    y += super.drawLabel(graphics, super.boardNames[i], 5, y, width, false);
                    y += super.drawLabel(graphics, new StringBuffer().append(super.boardSelections[i]).append(" ").append(super.boardOdds[i]).toString(), 5, y, width, false);
                    if (this.leagueNames[i] != null) {
                        y += super.drawLabel(graphics, this.leagueNames[i], 5, y, width, false);
                    }
                    y += 6;
                }
                y += super.drawLabel(graphics, new StringBuffer().append("Insats: ").append(AppUtils.formatKronor(super.betAmount)).toString(), 5, y, width, false);
                // The combined odds come from AppUtils.oddsProduct over boardOdds, then are
                // converted and grouped for display.
                y += super.drawLabel(graphics, new StringBuffer().append("Totalt odds: ").append(AppUtils.groupThousands(AppUtils.centsToString(AppUtils.oddsProduct(super.boardOdds)))).toString(), 5, y, width, false);
                // Until results are in, a pending-result line replaces the win and correct-row
                // section.
                if (super.completedDraws) {
                    // Text color index 10 is applied only when something was won, judged by exact
                    // comparison with the string "0.00".
                    if (!super.totalWinAmount.equals("0.00")) {
                        GraphicsResources.setTextColor(graphics, 10);
                    }
                    // winType 2 labels the amount as a refund and omits the correct-row list.
                    if (super.winType == 2) {
                        y += super.drawLabel(graphics, new StringBuffer().append("\u00c5terbetalning: ").append(AppUtils.formatKronor(super.totalWinAmount)).toString(), 5, y, width, false);
                    } else {
                        y += super.drawLabel(graphics, new StringBuffer().append("Vinst: ").append(AppUtils.formatKronor(super.totalWinAmount)).toString(), 5, y, width, false);
                        GraphicsResources.setTextColor(graphics, 16777215);
                        y += super.drawSeparator(graphics, 5, y, width);
                        y += super.drawLabel(graphics, "R\u00e4tt rad:", 5, y, width, false);
                        // Walks every entry of boardNames, pairing each caption with its
                        // accumulated outcome lines.
                        for (int i = 0; i < super.boardNames.length; ++i) {
                            y += 6;
                            y += super.drawLabel(graphics, new StringBuffer().append(super.boardNames[i]).append(super.boardOutcomes[i]).toString(), 5, y, width, false);
                        }
                    }
                } else {
                    y += super.drawLabel(graphics, "Vinst: Resultat ej fastst\u00e4llt", 5, y, width, false);
                }
            }
            y += 5;
            // The height includes both 5-pixel margins; if drawing throws, it keeps its old value
            // and the error text is shown through MessageScreen.
            super.contentHeight = y - top;
        } catch (Exception ex) {
            MessageScreen.getInstance().showMessage(super.display, null, ex.toString(), 2, this.callback);
        }
    }

    private String[] leagueNames;
    private boolean live;
}

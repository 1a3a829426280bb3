/*
 * Betting row with three picks labelled 1, X and 2, drawn in a compact or a wide layout chosen by
 * the static compactLayout flag. computeLayout has to run first, because it fills the static cell
 * positions and widths that drawRow, drawDetails and paintLabelBarWide read. Focus moves over the
 * pick cells with nextIndex, previousIndex and wrapIndex; the compact layout adds a fourth "+"
 * cell at index 3. selectedOption decides which odds the setters, getters and summary drawing use,
 * and isActive reports whether any pick can still be played.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TipRow extends BoardRow {
    public static final String[] LABELS = { "1", "X", "2" };

    /**
     * Left x of each pick cell in the wide layout.
     */
    private static int[] optionX;

    private static int optionWidth;

    /**
     * Width of a pick cell in the compact layout, where 20 px are kept for the "+" cell.
     */
    private static int marketWidth;

    /**
     * When either this or timeChanged is set, the compact row adds a line with the closing date
     * and time.
     */
    public boolean dateChanged = false;

    public boolean timeChanged = false;

    public static boolean compactLayout = true;

    private static int[] marketX;

    /**
     * Count shown in the compact "+" cell.
     */
    public int moreRows;

    /**
     * Odds text for each pick; null, "0.00" and "1.00" count as having no playable odds.
     */
    public String[] picks = new String[3];

    /**
     * Stores the odds for the selected pick and marks the row highlighted.
     */
    public final void setSelectedOdds(String odds) {
        picks[selectedOption] = odds;
        highlighted = true;
    }

    public final String getSelectedOdds() {
        return picks[selectedOption];
    }

    /**
     * Returns the one-based index of the selected pick.
     */
    public final int getAlternative() {
        return selectedOption + 1;
    }

    /**
     * Example with fontHeight 12: a compact row is 28 px, or 40 px with a date or time line. The
     * wide height adds the close-time line and the info text plus 2 px per info line, matching the
     * amount drawDetails advances.
     */
    public final int getRowHeight() {
        if (compactLayout) {
            int y = (2 * GraphicsResources.fontHeight) + 4;

            if (dateChanged || timeChanged) {
                y += 1 * GraphicsResources.fontHeight;
            }

            return y;
        } else {
            int height = super.getRowHeight();

            if ((!BoardRow.showCloseTime) && (!MixenController.liveMode)) {
                height += GraphicsResources.fontHeight + 2;
            }

            height += infoTextHeight
            + ((infoTextHeight / GraphicsResources.fontHeight) * 2);

            return height;
        }
    }

    /**
     * Draws the pick cells at y and returns the y below them. The compact layout first draws an
     * optional date line, the type icon and the title, then the "+" cell. The focus box fits
     * either a pick cell or the narrower "+" cell.
     */
    public final int drawRow(Graphics g, boolean focused, int y,
            int focusedCell) {
        if (compactLayout) {
            int textHeight = GraphicsResources.fontHeight;

            if (dateChanged) {
                String str = AppUtils.weekdayDayMonth(closeDate);
                GraphicsResources.font.drawText(g, str, BoardRow.MARGIN, y + 1);

                int x = BoardRow.MARGIN + GraphicsResources.font.textWidth(str);
                GraphicsResources.font.drawText(g, " kl. ", x, y + 1);
                x = x + GraphicsResources.font.textWidth(" kl. ");
                GraphicsResources.font.drawText(g, closeTime, x, y + 1);
                y += textHeight;
            } else if (timeChanged) {
                String str = AppUtils.weekdayDayMonth(closeDate);
                GraphicsResources.font.drawText(g, str, BoardRow.MARGIN, y + 1);

                int x = BoardRow.MARGIN + GraphicsResources.font.textWidth(str);
                GraphicsResources.font.drawText(g, " kl. ", x, y + 1);
                x = x + GraphicsResources.font.textWidth(" kl. ");
                GraphicsResources.font.drawText(g, closeTime, x, y + 1);
                y += textHeight;
            }

            int iconY = y + (textHeight / 2);

            if (super.kind == 1) {
                // The anchor 10 is TOP | RIGHT, so the icon ends at the right screen edge.
                g.drawImage(GraphicsResources.getImage(12), BoardRow.screenWidth - 1, iconY, 10);
            } else if (super.kind == 2) {
                g.drawImage(GraphicsResources.getImage(13), BoardRow.screenWidth - 1, iconY, 10);
            }

            GraphicsResources.font.drawText(g, title, 3, y);

            y += textHeight + 2;

            GraphicsResources.setTextColor(g, 12632256);

            for (int j = 0; j < LABELS.length; ++j) {
                drawOddsCell(g, marketX[j], y, marketWidth + BoardRow.MARGIN,
                        selectedOption == j, isFlagSet(j), picks[j], null);
            }

            // "+" cell with the count of the event's other rows, to the right of the three odds cells
            GraphicsResources.setTextColor(g, 6710886);
            g.fillRect(marketX[LABELS.length] + BoardRow.MARGIN, y,
                    20 - BoardRow.MARGIN, textHeight + 1);
            GraphicsResources.font.drawTextAligned(g, "+" + moreRows,
                    marketX[LABELS.length] + 10, y, 1);
            GraphicsResources.setTextColor(g, 12632256);

            if (focused) {
                g.setColor(0);

                if (focusedCell < LABELS.length) {
                    g.drawRect(marketX[focusedCell] + BoardRow.MARGIN, y,
                            marketWidth - 1, textHeight);
                } else {
                    g.drawRect(marketX[focusedCell] + BoardRow.MARGIN, y,
                            20 - BoardRow.MARGIN - 1, textHeight);
                }
            }

            return y + textHeight + 3;
        } else {
            GraphicsResources.setTextColor(g, 12632256);

            for (int j = 0; j < LABELS.length; ++j) {
                drawOddsCell(g, optionX[j], y, optionWidth + BoardRow.MARGIN,
                        selectedOption == j, isFlagSet(j), picks[j], null);
            }

            if (focused) {
                g.setColor(0);
                g.drawRect(optionX[focusedCell] + BoardRow.MARGIN, y,
                        optionWidth - 1, GraphicsResources.fontHeight);
            }

            // The wide row draws only the odds cells here; drawDetails draws its labels and info
            // text.
            return y + GraphicsResources.fontHeight + 3;
        }
    }

    /**
     * The icon is drawn only for kinds below 3 without a subtitle. The rest goes to drawOpenedRow
     * with the selected odds and label, and getSummaryHeight measures that same label.
     */
    public final int drawSummary(Graphics g, int y) {
        int textHeight = GraphicsResources.fontHeight;

        Image headerIcon = GraphicsResources.getImage(super.kind == 1 ? 12 : 13);

        if ((super.kind < 3) && (!hasSubtitle)) {
            g.drawImage(headerIcon, BoardRow.screenWidth - headerIcon.getWidth(),
                    y + (textHeight / 2), 6);
        }

        return drawOpenedRow(g, y, picks[selectedOption], LABELS[selectedOption]);
    }

    public final int getSummaryHeight() {
        return measureRow(LABELS[selectedOption]);
    }

    /**
     * Draws nothing in the compact layout and returns y unchanged. In the wide layout it draws the
     * label bar, the close-time line when close times are not shown elsewhere and live mode is
     * off, and the wrapped info text. Close time needs at least 5 characters for substring.
     */
    public final int drawDetails(Graphics g, int y) {
        if (compactLayout) {
            return y;
        } else {
            // The bar colour for state 1 or a locked row differs from the colour for other states.
            if (super.state == 1 || isLocked()) {
                GraphicsResources.setTextColor(g, 6710886);
            } else {
                GraphicsResources.setTextColor(g, 13369344);
            }

            int count = optionX.length;

            for (int j = 0; j < count; ++j) {
                g.fillRect(optionX[j] + BoardRow.MARGIN, y, optionWidth,
                        GraphicsResources.fontHeight);
                GraphicsResources.font.drawTextAligned(g, LABELS[j],
                        optionX[j] + (optionWidth / 2), y, 1);
            }

            y += GraphicsResources.fontHeight + 2;
            GraphicsResources.setTextColor(g, 16777215);

            if ((!BoardRow.showCloseTime) && (!MixenController.liveMode)) {
                GraphicsResources.font.drawTextAligned(g,
                        "Spelstopp: " + AppUtils.weekdayDayMonth(closeDate)
                        + " kl " + closeTime.substring(0, 5),
                        BoardRow.MARGIN, y, 5);
                y += GraphicsResources.fontHeight + 2;
            }

            GraphicsResources.font.drawWrappedText(g, infoText, BoardRow.MARGIN + 1, y,
                    (BoardRow.screenWidth - BoardRow.MARGIN) - ScrollBar.barWidth, 5);

            return y + infoTextHeight
            + ((infoTextHeight / GraphicsResources.fontHeight) * 2);
        }
    }

    /**
     * Computes the x positions and widths of the pick cells for the given
     * screen width; the compact layout reserves 20 pixels for the "+" cell.
     */
    public static final void computeLayout(int w) {
        optionX = new int[LABELS.length];
        BoardRow.screenWidth = w;
        // Example: w 176 gives optionWidth 56 and a step of (120 − MARGIN) / 2; the compact layout
        // gives marketWidth 50, a step of (106 − MARGIN) / 2, and the "+" cell at x 156.
        optionWidth = (BoardRow.screenWidth / 3) - 2;

        int d = ((BoardRow.screenWidth - optionWidth) - BoardRow.MARGIN) / 2;

        for (int i = 0; i < LABELS.length; ++i) {
            optionX[i] = i * d;
        }

        marketX = new int[LABELS.length + 1];
        BoardRow.screenWidth = w;
        marketWidth = ((BoardRow.screenWidth - 20) / 3) - 2;
        d = ((BoardRow.screenWidth - marketWidth) - BoardRow.MARGIN - 20) / 2;

        for (int i = 0; i < LABELS.length; ++i) {
            marketX[i] = i * d;
        }

        marketX[LABELS.length] = BoardRow.screenWidth - 20;
    }

    /**
     * In the compact layout 3 wraps to 0, covering the three picks and the "+" cell.
     */
    public final int nextIndex(int i) {
        if (compactLayout) {
            return (i + 1) % (LABELS.length + 1);
        } else {
            return super.nextIndex(i);
        }
    }

    /**
     * In the compact layout 0 wraps back to 3, the "+" cell.
     */
    public final int previousIndex(int i) {
        if (compactLayout) {
            --i;

            if (i < 0) {
                i = LABELS.length;
            }

            return i;
        } else {
            return super.previousIndex(i);
        }
    }

    /**
     * Wraps the index; outside the compact layout, picks without real odds
     * are skipped.
     */
    public final int wrapIndex(int i) {
        if (compactLayout) {
            return i % (LABELS.length + 1);
        } else {
            // Example: picks {"0.00", "2.10", "3.40"} and i = 3 give 0, which is skipped to 1. At
            // most three steps are taken, so if no pick has odds the loop ends on the starting
            // cell.
            i = i % LABELS.length;

            for (int n = 0; n < LABELS.length && (picks[i] == null || picks[i].equals("0.00")
                    || picks[i].equals("1.00")); n++) {
                i = (i + 1) % LABELS.length;
            }

            return i;
        }
    }

    /**
     * Draws the 1, X and 2 labels at the compact-layout cell positions and returns the height
     * used, not the new y.
     */
    public final int paintLabelBarWide(Graphics g, int y) {
        int textHeight = GraphicsResources.fontHeight;
        GraphicsResources.setTextColor(g, 13369344);

        for (int j = 0; j < LABELS.length; ++j) {
            g.fillRect(marketX[j] + BoardRow.MARGIN, y, marketWidth,
                    textHeight);
            GraphicsResources.font.drawTextAligned(g, LABELS[j],
                    marketX[j] + (marketWidth / 2), y, 1);
        }

        return textHeight + 2;
    }

    /**
     * True only when the row is unlocked, in state 2, and at least one pick has real odds.
     */
    public final boolean isActive() {
        for (int i = 0; i < picks.length; i++) {
            if (picks[i] != null
                    && !picks[i].equals("0.00") && !picks[i].equals("1.00")
                    && !isLocked()
                    && super.state == 2) {
                return true;
            }
        }

        return false;
    }
}

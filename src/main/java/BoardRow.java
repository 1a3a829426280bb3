/*
 * Base class for one row of a betting board: subclasses supply the odds, heights and drawing, and
 * the shared helpers here draw the common layouts on an MIDP Graphics. drawOpenedRow paints a red
 * title bar, an optional wrapped subtitle and info text, a label and a coloured odds box, and
 * returns the y below them; measureRow repeats the same height arithmetic without drawing, so the
 * two must change together. The static screenWidth and MARGIN drive every layout, so screenWidth
 * must be set before setInfoText or any drawing. The font's bold style is shared, so each helper
 * resets it to plain after bold text.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BoardRow {
    public short kind;
    public String title;
    public short size;
    public int roundId;
    public short index;
    public short column;
    public int selectedOption = -1;
    public short depth;
    public int objectNumber;
    public String closeDate;
    public String closeTime;
    /**
     * Read through isFlagSet, so only indexes 0 to 2 are valid; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean[] flags = new boolean[3];
    public boolean highlighted = false;
    public String subtitle;
    public String extraInfo = "";
    public int extraSpacing = 0;
    public short variant = 0;

    public abstract int getAlternative();

    public abstract int getSummaryHeight();

    public abstract String getSelectedOdds();

    public abstract void setSelectedOdds(String odds);

    public abstract int drawRow(Graphics g, boolean isHighlighted, int rowY, int focusedCell);

    public abstract int drawDetails(Graphics g, int rowY);

    public abstract int drawSummary(Graphics g, int rowY);

    public String checksum = "";
    public boolean hasSubtitle = false;
    public boolean closed = false;
    public boolean resultKnown = false;
    /**
     * Static, so it applies to every row at once; when true, drawHeaderRow adds a close-time line
     * under an unhighlighted title.
     */
    public static boolean showCloseTime = true;
    public boolean hasResult = false;
    /**
     * isActive treats only the value 2 as active.
     */
    public short state = 0;

    public boolean isActive() {
        return this.state == 2;
    }

    public final boolean isFlagSet(int index) {
        return this.flags[index];
    }

    // True when the row is closed or still waits for a known result.
    public final boolean isLocked() {
        return this.closed || (this.hasResult && !this.resultKnown);
    }

    public String infoText = "";
    public int infoTextHeight = 0;
    public int rowHeight = 0;
    /**
     * Must be set before layout; wrapped text gets screenWidth - MARGIN - ScrollBar.barWidth
     * pixels.
     */
    public static int screenWidth;

    /**
     * The wrapped height is cached here for drawOpenedRow and measureRow, so assigning infoText
     * directly would leave infoTextHeight stale.
     */
    public final void setInfoText(String infoText) {
        this.infoText = infoText;
        this.infoTextHeight = GraphicsResources.font.measureHeight(infoText, screenWidth - MARGIN - ScrollBar.barWidth);
    }

    public int getRowHeight() {
        // With fontHeight 12, a non-zero variant gives 12 * 2 + 5 = 29, otherwise 12 + 3 = 15.
        return (this.variant != 0) ? (GraphicsResources.fontHeight * 2) + 5 : GraphicsResources.fontHeight + 3;
    }

    public static int MARGIN = 2;

    public int nextIndex(int i) {
        // Pre-increment happens before the modulo, so this is (i + 1) % 3: 0 gives 1, 2 gives 0.
        return ++i % 3;
    }

    /**
     * Steps backward around the ring 0..2, so 0 wraps to 2.
     */
    public int previousIndex(int i) {
        --i;
        if (i < 0) {
            i = 2;
        }

        return i;
    }

    /**
     * A negative i gives a negative result, since Java's % keeps the sign of the dividend.
     */
    public int wrapIndex(int i) {
        return i % 3;
    }

    // /// Utility functions shared by rows ///////////////////////////////////
    public final int drawOpenedRow(Graphics g, int rowY, String odds, String label) {
        int lineHeight = GraphicsResources.fontHeight;
        // With screenWidth 176 the thirds fall at 58 and 116.
        int firstThird = screenWidth / 3;
        int secondThird = (screenWidth / 3) * 2;
        String tm = "Mitt spel: ";
        String mitrad = title;
        // The extra info is appended only when there is no subtitle and it is longer than two
        // characters.
        if (!hasSubtitle && extraInfo != null && extraInfo.length() > 2) {
            mitrad += " (" + extraInfo + ")";
        }
        GraphicsResources.setTextColor(g, 0xCC0000);
        g.fillRect(MARGIN, rowY, screenWidth - MARGIN, lineHeight + 1);
        GraphicsResources.font.setBold(Font.STYLE_PLAIN);
        // The same flag is passed to the width test below, so the fit is checked with the style
        // actually drawn.
        boolean fullFont = PaymentScreen.screenWidth > 130;
        if (PaymentScreen.screenWidth > 130) {
            GraphicsResources.font.setBold(Font.STYLE_BOLD);
        }
        // Fall back to the plain title when the extra info does not fit.
        if (GraphicsResources.font.textWidthWithSpacing(mitrad, fullFont) > screenWidth) {
            mitrad = title;
        }
        GraphicsResources.font.drawTextAligned(g, mitrad, MARGIN + 2, rowY, 5);
        GraphicsResources.font.setBold(Font.STYLE_PLAIN);

        GraphicsResources.setTextColor(g, 0xFFFFFF);
        // Body text starts three pixels below the title bar; measureRow starts from lineHeight + 3
        // in the same way, relative to rowY.
        int yy = rowY + lineHeight + 3;
        if (this.hasSubtitle) {
            GraphicsResources.font.drawWrappedText(g, subtitle, MARGIN + 2, yy, screenWidth - MARGIN - ScrollBar.barWidth, 5);
            yy += GraphicsResources.font.measureHeight(subtitle, screenWidth - MARGIN - ScrollBar.barWidth) + 3;
        }

        if (infoText.length() > 0) {
            GraphicsResources.font.drawWrappedText(g, infoText, MARGIN + 2, yy, screenWidth - MARGIN - ScrollBar.barWidth, 5);
            yy += infoTextHeight + 3;
        }
        // Odds box width: with screenWidth 176 and image 1 ten pixels wide, 58 - ((10 + 4) + 4) =
        // 40.
        int amountWidth = (firstThird) - ((GraphicsResources.getImage(1).getWidth() + MARGIN * 2) + 4);
        GraphicsResources.font.drawTextAligned(g, tm, MARGIN + 2, yy, 5);
        // The label ends three pixels before the second third; if its left edge would overlap the
        // prefix, it moves to the next line at the margin and gets a wider truncation width.
        int left = secondThird - GraphicsResources.font.textWidth(label) - 3;
        int right = (secondThird) - 12;
        if (left < GraphicsResources.font.textWidth(tm)) {
            left = MARGIN + 2;
            yy += lineHeight;
            right = (secondThird) - left;
        }
        GraphicsResources.font.drawText(g, GraphicsResources.font.truncateToWidth(label, right), left, yy);

        if (highlighted) {
            GraphicsResources.setTextColor(g, 0xCC0000);
        } else {
            GraphicsResources.setTextColor(g, 0xFFFF00);
        }

        // Drawn at the current yy, so a label moved to the next line also moves the odds box down.
        g.fillRect(secondThird, yy, amountWidth, lineHeight);
        GraphicsResources.font.drawTextAligned(g, odds, secondThird + amountWidth / 2, yy, Graphics.HCENTER);
        GraphicsResources.setTextColor(g, 0xFFFFFF);

        yy += lineHeight + 2;
        return yy;
    }

    /**
     * Returns the height drawOpenedRow would use, not an absolute y, and skips the title width
     * check because it never affects height.
     */
    public final int measureRow(String label) {
        int lineHeight = GraphicsResources.fontHeight;
        int secondThird = (screenWidth / 3) * 2;
        String tm = "Mitt spel: ";
        int yy = lineHeight + 3;
        if (this.hasSubtitle) {
            yy += GraphicsResources.font.measureHeight(subtitle, screenWidth - MARGIN - ScrollBar.barWidth) + 3;
        }

        if (infoText.length() > 0) {
            yy += infoTextHeight + 3;
        }
        int left = secondThird - GraphicsResources.font.textWidth(label) - 3;
        if (left < GraphicsResources.font.textWidth(tm)) {
            yy += lineHeight;
        }
        yy += lineHeight + 2;
        return yy;
    }

    public final int drawHeaderRow(Graphics g, int rowY, boolean isHighlighted) {
        // Height is one line plus 2 pixels, and grows by a line when the close time is drawn.
        int height = GraphicsResources.fontHeight + 2;
        int lineHeight = GraphicsResources.fontHeight;
        Image tipRowsImage = GraphicsResources.getImage(this.kind == 1 ? 12 : 13);

        int leftOffset = MARGIN;

        GraphicsResources.setTextColor(g, 0xFFFFFF);
        g.fillRect(MARGIN, rowY, screenWidth, lineHeight);
        // The arrow shifts the title right by its width plus 4 pixels.
        if (isHighlighted) {
            Image rightArrow = GraphicsResources.getImage(19);
            g.drawImage(rightArrow, leftOffset, rowY + lineHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            leftOffset = 4 + rightArrow.getWidth();
        }
        GraphicsResources.font.setBold(Font.STYLE_BOLD);
        GraphicsResources.font.drawTextAligned(g, title, leftOffset, rowY, 5);
        GraphicsResources.font.setBold(Font.STYLE_PLAIN);
        if (showCloseTime && !isHighlighted) {
            // closeTime must have at least five characters, or substring throws
            // StringIndexOutOfBoundsException.
            GraphicsResources.font.drawTextAligned(g, "Spelstopp: " +  AppUtils.weekdayDayMonth(closeDate) + " kl " + closeTime.substring(0,5), MARGIN, rowY + lineHeight, 5);
            height += lineHeight;
        }
        // The tip-rows icon is drawn only for TipRow instances with kind below 3, and only when
        // not highlighted.
        if (kind < 3 && this instanceof TipRow) {
            if (!isHighlighted) {
                g.drawImage(tipRowsImage, screenWidth - tipRowsImage.getWidth(), rowY + lineHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            }
        }
        return height;
    }

    // Odds of "1.00" are shown as "---"; a cell of "0.00" is not drawn.
    public final void drawOddsCell(Graphics g, int x, int rowY, int pwidth, boolean isSelected, boolean isDimmed, String leftOdds, String rightOdds) {
        if (rightOdds == null && leftOdds == null) {
            return;
        }
        // info holds the unreplaced odds text, right if present, else left, so the "1.00" and
        // "0.00" checks below still see the original value.
        String info = rightOdds;
        if (rightOdds == null) {
            info = leftOdds;
            leftOdds = leftOdds.equals("1.00") ? "---" : leftOdds;
        } else {
            rightOdds = rightOdds.equals("1.00") ? "---" : rightOdds;

        }
        if (isSelected) {
            GraphicsResources.setTextColor(g, 0xFFFF00);
        }
        // Set after the selected colour, so dimming wins over selection.
        if (isDimmed || info.equals("1.00")) {
            GraphicsResources.setTextColor(g, 11);
        }

        if (!info.equals("0.00")) {
            g.fillRect(x + MARGIN, rowY, pwidth - MARGIN, GraphicsResources.fontHeight + 1);
            if (rightOdds != null) {
                GraphicsResources.font.drawTextAligned(g, leftOdds, x + MARGIN + 2, rowY, 5);
                // The right odds end two pixels inside the cell's right edge.
                GraphicsResources.font.drawTextAligned(g, rightOdds, (x + pwidth) - (GraphicsResources.font.textWidth(rightOdds) + 2), rowY, 9);
            }
            else {
                GraphicsResources.font.drawTextAligned(g, leftOdds, x + pwidth / 2, rowY, Graphics.HCENTER);
            }
        }
        // The colour is reset whether or not the cell was drawn.
        GraphicsResources.setTextColor(g, 0xC0C0C0);
    }

}

/*
 * Holds one betting coupon of 13 match rows, with an optional joker number, an optional plus-game
 * count, win divisions and total winnings, and draws it as a scrollable panel. parseField takes
 * each XML event and routes the data into fields. It uses the inherited selectIndex as a cursor
 * into matchRows, creating each MatchRow the first time its slot is touched. drawContent then lays
 * the sections out from top to bottom, adding each section's returned height to a running y and
 * storing the total in contentHeight. The column layout of the tip boxes comes from static
 * font-based widths and from the system type, which is read from the first letter of systemInfo.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WinningsTicket extends BetTicket implements Callback {

    /**
     * One parsed win tag. parseField stores a record with product id 10 in jokerWin and appends
     * every other record to winDivisions.
     */
    private static final class WinRecord {
        public int productId;
        public int winCount;
        public String totalWin;
        public int winDivision;
    }

    /**
     * Maps the first letter of the inherited systemInfo to a system type: M gives 1, R gives 2, U
     * gives 3, E gives 4. A null systemInfo also counts as 4, a single-row coupon. Any other
     * prefix throws IllegalStateException, and so does an empty string, because indexOf then
     * returns -1 for every letter.
     */
    public final int systemType() {
        if (this.systemInfo != null) {
            if (this.systemInfo.indexOf("M") == 0) {
                return 1;
            }
            if (this.systemInfo.indexOf("R") == 0) {
                return 2;
            }
            if (this.systemInfo.indexOf("U") == 0) {
                return 3;
            }
            if (this.systemInfo.indexOf("E") == 0) {
                return 4;
            }
            throw new IllegalStateException(new StringBuffer()
                    .append("Illegal system state: ").append(this.systemInfo)
                    .toString());
        }
        return 4;
    }

    /**
     * Width of one 1/X/2 toggle: the width of the letter plus 5. If "X" measured 7 pixels, this
     * would be 12.
     */
    public static final int cellWidth = (GraphicsResources.font.textWidth("X") + 4)
            + 1;

    /**
     * Toggle and header-bar height. MatchRow.drawRow adds 1 more pixel of spacing per row.
     */
    public static final int rowHeight = GraphicsResources.fontHeight + 2;

    /**
     * The board's system attribute. Only the value "UROW" changes how sel text is parsed.
     */
    private String systemCode;

    /**
     * The user's joker number from the nr tag. drawContent shows the joker section only when this
     * is exactly 7 characters long.
     */
    private String jokerNumber;

    /**
     * Built up by concatenating the value attribute of each number tag with no separator: values
     * "4" then "7" give "47".
     */
    private String rightJokerNumbers;

    /**
     * Three toggles, each followed by a 2-pixel gap. With cellWidth 12 this is 14 * 3 = 42.
     */
    public static final int simpleSystemWidth = (cellWidth + 2) * 3;

    /**
     * Width of the MG column, which is wider than a toggle so that its "MG" header fits.
     */
    public static final int mgColumnWidth = GraphicsResources.font
            .textWidth("MG")
            + 6;

    public static final int rowSystemWidth = simpleSystemWidth
            + mgColumnWidth + 2;

    /**
     * Adds a gap and one more toggle for the U column. Worked example: with cellWidth 12 and an MG
     * width of 22, the widths are 42 for simple, 66 for row and 80 for full.
     */
    public static final int fullSystemWidth = rowSystemWidth
            + 2
            + cellWidth;

    /**
     * Width reserved at the right of each match row and of the header for the tip boxes. Types 1
     * and 4 only need 1/X/2, type 2 adds MG, and type 3 adds MG and U.
     */
    public final int systemWidth() {
        switch (this.systemType()) {
            case 1:
                return simpleSystemWidth;
            case 2:
                return rowSystemWidth;
            case 3:
                return fullSystemWidth;
            case 4:
                return simpleSystemWidth;
            case 0:
            default:
                throw new IllegalStateException(new StringBuffer().append(
                        "Illegal system state=").append(this.systemType())
                        .toString());
        }
    }

    /**
     * 0-based index of the match row that drawRow marks with an image instead of its number. It is
     * -1 when no is13plus row was given.
     */
    private int rowIndex;

    /**
     * Plus-game count. A value of -1 (and also 0) keeps drawContent from drawing the plus-game
     * section.
     */
    private int plusGameCount;

    /**
     * 0-based plus-game result. drawPlusGame adds 1 again before showing it.
     */
    private int resultIndex;

    /**
     * One slot per match. drawContent iterates over all 13 slots, so each one must have been
     * filled by parsing before drawing.
     */
    private MatchRow[] matchRows;

    private WinRecord jokerWin;

    private Vector winDivisions;

    /**
     * Set by parseTicket: true for product ids 10 and 35, false for 1 and 2. It decides whether
     * parseSelects and parseBoards delegate to the base class.
     */
    private boolean resultMode;

    public WinningsTicket(Display display, Callback screen, WagerInfo wager) {
        super(display, screen, wager);
        this.rowIndex = -1;
        this.plusGameCount = -1;
        this.resultIndex = -1;
        this.matchRows = new MatchRow[13];
        this.winDivisions = new Vector();
        this.resultMode = false;
    }

    /**
     * One match on the coupon. It is an inner class, so it reads the outer wager, rowIndex and
     * systemType, and draws with the outer drawLabel and drawSeparator.
     */
    private final class MatchRow {

    	/**
    	 * 0-based position on the coupon. Only parseSelection sets it; rows created first by team
    	 * or outcome tags keep 0 until a sel tag reaches them.
    	 */
    	public int index;

        public boolean tipHome;

        public boolean tipDraw;

        public boolean tipAway;

        public String homeName;

        public String awayName;

        public String matchName;

        /**
         * The U-column tip, set only through setUserTip when the board system is "UROW".
         */
        private String userTip;

        public boolean tipMg;

        /**
         * Returns "" instead of null, so that callers can compare with equals without a null
         * check.
         */
        public final String getUserTip() {
            if (this.userTip == null) {
                return "";
            }
            return this.userTip;
        }

        /**
         * Ignores null, so a missing text keeps any earlier tip.
         */
        public final void setUserTip(String userTip) {
            if (userTip != null) {
                this.userTip = userTip;
            }
        }

        /**
         * Fill colour of selected toggles, which depends only on whether the wager's product id is
         * 2.
         */
        private int selectedColor() {
            if (wager.getProductId() == 2) {
                return 28952;
            }
            return 0x182F73;
        }

        /**
         * Draws one match line and returns the vertical space it used. If fontHeight were 10,
         * rowHeight is 12 and a plain row returns 13. A resolved row of system type 2 or 3 adds a
         * second text line and a separator: 13 + 13 + 6 = 32.
         */
        public final int drawRow(Graphics g, int xStart, int yStart, int width) {
            final StringBuffer stringBuffer = new StringBuffer();
            final int maxWidth = xStart + width;
            // Keeps the original left edge, because xStart may move past the highlight image. The
            // second line of a resolved R/U row must start at the margin.
            int left = xStart;
            int rowHeight = WinningsTicket.rowHeight + 1;
            GraphicsResources.font.colorIndex = 2;
            GraphicsResources.font.setBold(0);
            // The highlighted row shows the image in place of its 1-based number. Every other row
            // is prefixed with index + 1, for example "3 ".
            if (rowIndex == this.index && rowIndex != -1) {
                final Image boxImage = GraphicsResources.getImage(42);
                g.drawImage(boxImage, xStart, yStart, Graphics.TOP | Graphics.LEFT);
                xStart += boxImage.getWidth() + 1;
            }
            else {
                stringBuffer.append(this.index + 1);
                stringBuffer.append(" ");
            }
            stringBuffer.append(this.homeName);
            stringBuffer.append(" - ");
            stringBuffer.append(this.awayName);
            // Resolved coupons only need one cell for the result, so the team names may run almost
            // to the right edge. Open coupons must leave room for the full toggle block.
            int matchBoxSpace = (wager.resolved) ?
                    WinningsTicket.cellWidth : systemWidth();
            // Clipping to this width stops long team names from drawing over the toggle boxes.
            final Boundary clip = new Boundary(xStart, yStart, width - matchBoxSpace, GraphicsResources.fontHeight);
            this.drawTextClipped(g, stringBuffer.toString(), clip);
            if (wager.resolved) {
                // The result cell sits flush against the right edge and shows matchName from the
                // outcome tag, always drawn as selected.
                int xPos = maxWidth - WinningsTicket.cellWidth;
                final Boundary clip2 = new Boundary(xPos, yStart, WinningsTicket.cellWidth, WinningsTicket.rowHeight);
                final String tipText = this.buildTipText();
                int tipWidth = GraphicsResources.font.textWidth(tipText) + 2;
                // Simple and single-row systems put the user's tips in parentheses just left of
                // the result cell. R and U systems move them to a full-width second line followed
                // by a separator, because that text is longer.
                if (systemType() != 2 && systemType() != 3) {
                    drawLabel(g, tipText, xPos - tipWidth, yStart, tipWidth, false);
                    this.drawToggle(g, clip2, true, this.matchName);
                }
                else {
                    this.drawToggle(g, clip2, true, this.matchName);
                    drawLabel(g, tipText, left, yStart + rowHeight, width, false);
                    rowHeight += WinningsTicket.rowHeight + 1;
                    drawSeparator(g, left, yStart + rowHeight, width);
                    rowHeight += 6;
                }
            } else {
                final int boxEndX = systemWidth();
                // Same x as the header bar in drawContent, so the toggles line up under the 1, X
                // and 2 headings.
                int xPos = maxWidth - boxEndX;
                // drawToggle returns the Boundary it was given, so t1, tx, t2 and tMG are one
                // object. Each += moves that shared box one column to the right.
                final Boundary t1 = this.drawToggle(g, new Boundary(xPos, yStart, WinningsTicket.cellWidth,
                        WinningsTicket.rowHeight), this.tipHome, "1");
                t1.xStart += t1.width + 2;
                final Boundary tx = this.drawToggle(g, t1, this.tipDraw, "X");
                tx.xStart += tx.width + 2;
                final Boundary t2 = this.drawToggle(g, tx, this.tipAway, "2");
                t2.xStart += t2.width + 2;
                if (systemType() == 2 || systemType() == 3) {
                    // Centres a cell-wide toggle inside the wider MG column. After drawing, the
                    // box moves past the rest of the column and its gap, so the U toggle lands at
                    // the next column.
                    final int offset = WinningsTicket.mgColumnWidth / 2 - WinningsTicket.cellWidth / 2;
                    t2.xStart += offset;
                    final Boundary tMG = this.drawToggle(g, t2, this.tipMg, "X");
                    tMG.xStart += WinningsTicket.mgColumnWidth - offset + 2;
                }
                // U systems draw the user tip, which is 1, X or 2, in the box that was advanced
                // past the MG column. Any other or empty tip draws an empty, unselected box.
                if (systemType() == 3) {
                    if ("1".equals(this.getUserTip())) {
                        this.drawToggle(g, t2, this.getUserTip().equals("1"), "1");
                    }
                    else if ("X".equals(this.getUserTip())) {
                        this.drawToggle(g, t2, this.getUserTip().equals("X"), "X");
                    }
                    else if ("2".equals(this.getUserTip())) {
                        this.drawToggle(g, t2, this.getUserTip().equals("2"), "2");
                    }
                    else {
                        this.drawToggle(g, t2, false, "");
                    }
                }
            }
            return rowHeight;
        }

        /**
         * Saves the Graphics clip, draws inside the given box, and restores the clip afterwards.
         * Without the restore, every later drawing would be cut to this box. Returns a copy of the
         * box.
         */
        private Boundary drawTextClipped(Graphics g, String text, Boundary boundary) {
            final Boundary box = new Boundary(boundary);
            final Boundary oldClip = new Boundary(g.getClipX(), g.getClipY(),
                    g.getClipWidth(), g.getClipHeight());
            g.setClip(box.xStart, box.yStart, box.width, box.height);
            GraphicsResources.font.setBold(0);
            GraphicsResources.font.drawPlainText(g, text, box.xStart, box.yStart);
            g.setClip(oldClip.xStart, oldClip.yStart, oldClip.width,
                    oldClip.height);
            return box;
        }

        /**
         * Builds the parenthesised tip summary. Example: for an R system with home and away
         * tipped, MG set and user tip "1", the result is "(Mitt tips: 1,2 MG: X U: 1)". With no
         * tips at all it is "()".
         */
        private String buildTipText() {
            final StringBuffer sb = new StringBuffer();
            sb.append("(");
            if (systemType() == 2 || systemType() == 3) {
                sb.append("Mitt tips: ");
            }
            boolean addComma = false;
            if (this.tipHome) {
                sb.append("1");
                addComma = true;
            }
            if (this.tipDraw) {
                if (addComma) {
                    sb.append(",");
                }
                sb.append("X");
                addComma = true;
            }
            if (this.tipAway) {
                if (addComma) {
                    sb.append(",");
                }
                sb.append("2");
            }
            if ((systemType() == 2 || systemType() == 3)
                    && this.tipMg) {
                sb.append(" MG: X");
            }
            if ((systemType() == 2 || systemType() == 3)
                    && !"".equals(this.getUserTip())) {
                sb.append(" U: ");
                sb.append(this.getUserTip());
            }
            sb.append(")");
            return sb.toString();
        }

        /**
         * White box with a gray border. When selected, it is filled 1 pixel inside the border with
         * selectedColor and shows the label in bold white, centred.
         */
        private Boundary drawToggle(Graphics g, Boundary boundary,
                boolean selected, String label) {
            g.setColor(0xffffff);
            g.fillRect(boundary.xStart, boundary.yStart, boundary.width,
                    boundary.height);
            if (selected) {
                g.setColor(this.selectedColor());
                g.fillRect(boundary.xStart + 1, boundary.yStart + 1,
                        boundary.width - 2, boundary.height - 2);
                GraphicsResources.font.colorIndex = 0;
                GraphicsResources.font.setBold(1);
                GraphicsResources.font.drawTextAligned(g, label, boundary.xStart
                        + boundary.width / 2, boundary.yStart, Graphics.HCENTER);
                // Sets the font colour back to the value the row text uses. Bold stays on until
                // the next drawRow or drawTextClipped sets it to 0.
                GraphicsResources.font.colorIndex = 2;
            }
            g.setColor(0x555555);
            // Width and height minus 1 keep the outline inside the filled area.
            g.drawRect(boundary.xStart, boundary.yStart, boundary.width - 1,
                    boundary.height - 1);
            return boundary;
        }
    }

    /**
     * Lays out the whole coupon below topStart. Order: header and draw time, system, cost, result
     * legend, separator, the column header (only while unresolved), the 13 match rows, joker, plus
     * game, win divisions, then total winnings. Any exception is printed and drawing stops,
     * leaving contentHeight at its previous value.
     */
    public final void drawContent(Graphics g, int topStart, boolean onlyMain) {
        try {
            int xEnd = 0;
            int yStart = topStart + 5;
            final int margin = 5;
            // Usable width between two 5-pixel margins, also leaving room for the scroll bar.
            int maxWidth = GraphicsResources.panelWidth - margin - margin - ScrollBar.barWidth;
            GraphicsResources.font.setBold(0);
            GraphicsResources.font.colorIndex = 2;
            final StringBuffer sb = new StringBuffer();
            if (wager.getProductId() == 2) {
                sb.append("<b>Europatipset </b>");
            } else {
                sb.append("<b>Stryktipset </b>");
            }
            sb.append(drawTime);
            yStart += this.drawLabel(g, sb.toString(), margin, yStart, maxWidth,
                    false);
            yStart += 6;
            sb.setLength(0);
            sb.append("System: ");
            // Type 1 shows its systemInfo followed by a row count word. Types 2 and 3 show
            // systemInfo as it is. Type 4 shows a fixed single-row label.
            switch (this.systemType()) {
                case 1:
                    sb.append(this.systemInfo);
                    sb.append(" rader");
                    break;
                case 2:
                case 3:
                    sb.append(this.systemInfo);
                    break;
                case 4:
                    sb.append("enkelrad");
                    break;
                case 0:
                default:
                    // Skip
                    break;
            }
            yStart += this.drawLabel(g, sb.toString(), margin, yStart, maxWidth,
                    false);
            yStart += 6;
            sb.setLength(0);
            sb.append("Kostnad: ");
            sb.append(AppUtils.formatKronor(this.wager.getStake()));
            yStart += this
                    .drawLabel(g, sb.toString(), margin, yStart, maxWidth, false);
            yStart += 6;
            if (this.wager.resolved) {
                yStart += this
                        .drawLabel(g, "Rätt rad:", margin, yStart, maxWidth, true);
                yStart += this.drawLabel(g, "(Ditt tips inom parentes)", margin,
                        yStart, maxWidth, false);
            }
            this.drawSeparator(g, margin, yStart, maxWidth);
            yStart += 6;
            if (!this.wager.resolved) {
                // Draws grey header cells whose x positions match the toggle columns that drawRow
                // computes from the same margin + maxWidth - systemWidth.
                int boxEndX = margin + maxWidth;
                GraphicsResources.font.colorIndex = 2;
                int matchWidth = maxWidth - this.systemWidth();
                g.setColor(0xc0c0c0);
                g.fillRect(margin, yStart, matchWidth, rowHeight);
                int yText = this.drawLabel(g, "MATCH", margin + 3, yStart, matchWidth, true);
                xEnd = boxEndX - this.systemWidth();
                g.fillRect(xEnd, yStart, cellWidth, rowHeight);
                this.drawLabel(g, "1", xEnd + 2 + 1, yStart, cellWidth, true);
                xEnd += cellWidth + 2;
                g.fillRect(xEnd, yStart, cellWidth, rowHeight);
                this.drawLabel(g, "X", xEnd + 2 + 1, yStart, cellWidth, true);
                xEnd += cellWidth + 2;
                g.fillRect(xEnd, yStart, cellWidth, rowHeight);
                this.drawLabel(g, "2", xEnd + 2 + 1, yStart, cellWidth, true);
                xEnd += cellWidth + 2;
                if (this.systemType() == 2 || this.systemType() == 3) {
                    g.fillRect(xEnd, yStart, mgColumnWidth, rowHeight);
                    this.drawLabel(g, "MG", xEnd + 2 + 1, yStart, cellWidth, true);
                    xEnd += mgColumnWidth + 2;
                }
                if (this.systemType() == 3) {
                    g.fillRect(xEnd, yStart, cellWidth, rowHeight);
                    this.drawLabel(g, "U", xEnd + 2 + 1, yStart, cellWidth, true);
                }
                // yText is the height that drawLabel returned for "MATCH", so the first match row
                // starts 6 pixels below the header bar.
                yStart += yText + 6;
            }
            for (int matchIndex = 0; matchIndex < matchRows.length; matchIndex++) {
                yStart += matchRows[matchIndex].drawRow(g, margin, yStart,
                        maxWidth);
            }
            yStart += 6;
            // The joker section appears only for a 7-character number. Any other length, or null,
            // skips it with no gap.
            if (jokerNumber != null && jokerNumber.length() == 7) {
                yStart += this.drawJoker(g, margin, yStart, maxWidth);
                yStart += 6;
            }
            if (this.plusGameCount > 0) {
                yStart += this.drawPlusGame(g, margin, yStart, maxWidth);
            }
            if (this.winDivisions != null && this.winDivisions.size() > 0) {
                yStart += this.drawSeparator(g, margin, yStart, maxWidth);
                yStart += 6;
                GraphicsResources.font.colorIndex = 2;
                yStart += this.drawLabel(g, "ANTAL RÄTT:", margin, yStart, maxWidth, false);
                yStart += this.drawWinRows(g, this.winDivisions, margin, yStart, maxWidth);
            }
            if (this.wager.resolved) {
                yStart += 6;
                GraphicsResources.font.colorIndex = 2;
                sb.setLength(0);
                sb.append("Vinst totalt: ");
                // A missing or empty winnings value is shown as 0.00. Both "0" and "0.00" count as
                // zero and keep the normal colour; any other amount switches to colour 1.
                String winnings = (this.wager.getWinnings() == null || this.wager
                        .getWinnings().equals("")) ? "0.00" : this.wager.getWinnings();
                sb.append(AppUtils.formatKronor(winnings));
                if (!winnings.equals("0") && !winnings.equals("0.00")) {
                    GraphicsResources.font.colorIndex = 1;
                }
                yStart += this.drawLabel(g, sb.toString(), margin, yStart, maxWidth, false);
                GraphicsResources.font.colorIndex = 2;
            } else if (!this.wager.resolved) {
                GraphicsResources.font.colorIndex = 2;
                yStart += 6;
                sb.setLength(0);
                sb.append("Vinst: resultat ej fastställt.");
                yStart += this.drawLabel(g, sb.toString(), margin, yStart, maxWidth, false);
            }
            // Stored only when every section was drawn without an exception.
            contentHeight = yStart - topStart;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints one line per win division: the division's label and count on the left, its amount
     * right-aligned at xStart + catWidth. Divisions 1 to 4 map to 13 down to 10 correct; any other
     * value is labelled like division 1. A non-zero joker win adds one more line. Returns the
     * height used, which is fontHeight per line.
     */
    private int drawWinRows(Graphics g, Vector winRows, int xStart, int yStart, int catWidth) {
        final int startY = yStart;
        StringBuffer sb = new StringBuffer();
        WinRecord record = null;
        for (int rowIndex = 0; rowIndex < winRows.size(); rowIndex++) {
            sb = new StringBuffer();
            record = (WinRecord) winRows.elementAt(rowIndex);
            switch (record.winDivision) {
                case 1:
                    sb.append("13 rätt");
                    break;
                case 2:
                    sb.append("12 rätt");
                    break;
                case 3:
                    sb.append("11 rätt");
                    break;
                case 4:
                    sb.append("10 rätt");
                    break;
                default:
                    sb.append("13 rätt");
                    break;
            }
            sb.append(": ");
            sb.append(record.winCount);
            sb.append(" st");
            GraphicsResources.font.drawText(g, sb.toString(), xStart, yStart);
            sb.setLength(0);
            sb.append("Vinst: ");
            sb.append(AppUtils.formatKronor(record.totalWin));
            GraphicsResources.font.drawTextAligned(g, sb.toString(), xStart + catWidth, yStart, Graphics.RIGHT);
            yStart += GraphicsResources.fontHeight;
        }
        if (jokerWin != null && jokerWin.totalWin != null
                && !jokerWin.totalWin.equals("0")
                && !jokerWin.totalWin.equals("0.00")) {
            sb.setLength(0);
            sb.append("Varav joker: ");
            sb.append(AppUtils.formatKronor(jokerWin.totalWin));
            GraphicsResources.font.drawText(g, sb.toString(), xStart, yStart);
            yStart += GraphicsResources.fontHeight;
        }
        return yStart - startY;
    }

    /**
     * Draws the plus-game image and, to its right, text indented by the image width plus 4. A
     * resolved wager returns the height of its two labels. An open wager draws one label and
     * returns the image height.
     */
    private int drawPlusGame(Graphics g, int xStart, int yStart, int maxWidth) {
        final int startY = yStart;
        final Image image = GraphicsResources.getImage(43);
        g.drawImage(image, xStart, yStart, Graphics.TOP | Graphics.LEFT);
        xStart += image.getWidth() + 4;
        maxWidth -= image.getWidth() + 4;
        final StringBuffer sb = new StringBuffer();
        GraphicsResources.font.setBold(0);
        GraphicsResources.font.colorIndex = 2;
        if (this.wager.resolved) {
            sb.append("Resultat: <b>");
            // resultIndex was stored 0-based, so a result attribute of "3" is stored as 2 and
            // shown as 3 again.
            sb.append(this.resultIndex + 1);
            sb.append(" mål</b>");
            yStart += this.drawLabel(g, sb.toString(), xStart, yStart, maxWidth, false);
            sb.setLength(0);
            sb.append("(");
            sb.append(plusGameText(plusGameCount));
            sb.append(" mål)");
            yStart += this.drawLabel(g, sb.toString(), xStart, yStart,
                    maxWidth, false);
        } else {
            sb.append("Ditt antal mål: <b>");
            sb.append(this.plusGameText(this.plusGameCount));
            sb.append("</b>");
            this.drawLabel(g, sb.toString(), xStart, yStart, maxWidth, false);
            yStart += image.getHeight();
        }
        return yStart - startY;
    }

    /**
     * Turns the count into display text: 4 gives "F", 1 gives "0, 1", and any other value prints
     * the count as a number. Both callers pass plusGameCount.
     */
    private String plusGameText(int plusGame) {
        if (plusGame == 4) {
            return "F";
        }
        if (plusGame == 1) {
            return "0, 1";
        }
        return Integer.toString(this.plusGameCount);
    }

    /**
     * Same layout as drawPlusGame. Resolved wagers show the concatenated correct numbers on one
     * line and the user's number on the next; open wagers show only the user's number, with the
     * image height as the result.
     */
    private int drawJoker(Graphics g, int xStart, int yStart, int maxWidth) {
        final int startY = yStart;
        final Image image = GraphicsResources.getImage(41);
        g.drawImage(image, xStart, yStart, Graphics.TOP | Graphics.LEFT);
        xStart += image.getWidth() + 4;
        maxWidth -= image.getWidth() + 4;
        final StringBuffer sb = new StringBuffer();
        GraphicsResources.font.setBold(0);
        GraphicsResources.font.colorIndex = 2;
        if (this.wager.resolved) {
            sb.append("Rätt jokernr: <b>");
            sb.append(this.rightJokerNumbers);
            sb.append("</b>");
            yStart += this
                    .drawLabel(g, sb.toString(), xStart, yStart, maxWidth, false);
            sb.setLength(0);
            sb.append("(Ditt nr: ");
            sb.append(this.jokerNumber);
            sb.append(")");
            yStart += this.drawLabel(g, sb.toString(), xStart, yStart, maxWidth, false);
        }
        else {
            sb.append("Ditt jokernr: <b>");
            sb.append(this.jokerNumber);
            sb.append("</b>");
            this.drawLabel(g, sb.toString(), xStart, yStart, maxWidth, false);
            yStart += image.getHeight();
        }
        return yStart - startY;
    }

    public final void onResponse(byte[] data) {
        super.onResponse(data);
    }

    public final void onResult(Object record, boolean fromCache) {
    }

    /**
     * Type 2 events read a tag's attributes or text. Type 3 events reset selectIndex to 0 after
     * bet_detail, row, round_result or coupon, and advance it by one after each sel, so
     * consecutive sel tags fill consecutive match slots. Any exception, including a parse error or
     * an index outside 0..12, is rethrown as an IOException that keeps only the message.
     */
    public final void parseField(XmlReader parser) throws IOException {
        try {
            super.parseField(parser);
            final int event = parser.eventType;
            if (event == 2) {
                if (parser.isTag("bet_detail")) {
                     String plusGameStr = parser.getAttribute("plus_game");
                    if (plusGameStr != null) {
                        this.plusGameCount = parser.getIntAttribute("plus_game");
                    }
                } else if (parser.isTag("board") && (this.productId == 1 || this.productId == 2)) {
                    // Only product ids 1 and 2 record the board system. sel handling relies on
                    // this having run first, so that systemCode is set.
                    systemCode = parser.getAttribute("system");
                }
                else if (parser.isTag("sel")) {
                    if (!parser.textEmpty) {
                        // For "UROW" boards the sel text is the U tip of a row that an earlier sel
                        // at the same index must already have created. Other boards parse 1/X/2/M
                        // selections.
                        if (systemCode.equals("UROW")) {
                            this.parseSelectionRow(parser);
                        } else {
                            this.parseSelection(parser);
                        }
                    }
                }
                else if (parser.isTag("row")) {
                    // Row ids are 1-based; an id of 0 or less leaves the cursor where it was.
                    int rowId = parser.getIntAttribute("id");
                    if (rowId > 0) {
                        selectIndex = rowId - 1;
                    }
                }
                else if (parser.isTag("nr")) {
                    jokerNumber = parser.getText();
                }
                else if (parser.isTag("home_team")) {
                    this.parseHomeTeam(parser);
                }
                else if (parser.isTag("away_team")) {
                    this.parseAwayTeam(parser);
                }
                else if (parser.isTag("outcome")) {
                    this.parseOutcome(parser);
                }
                else if (parser.isTag("is13plus")) {
                    String plusRow = parser.getAttribute("row");
                    // An absent or empty row attribute means no highlighted row (-1). Otherwise
                    // the 1-based value becomes 0-based, so "5" highlights the match at index 4.
                    this.rowIndex = (plusRow == null || plusRow.equals("")) ? -1 : (Integer.parseInt(plusRow) - 1);
                    String resultRow = parser.getAttribute("result");
                    if (resultRow != null && !resultRow.equals("")) {
                        this.resultIndex = Integer.parseInt(resultRow) - 1;
                    }
                }
                else if (parser.isTag("get_round_info_response")) {
                    selectIndex = 0;
                }
                else if (parser.isTag("win")) {
                    final WinRecord win = new WinRecord();
                    win.productId = parser.getIntAttribute("product_id");
                    // The draw attribute is read but not kept.
                    parser.getIntAttribute("draw");
                    win.totalWin = parser.getAttribute("total_win_amount");
                    win.winDivision = parser.getIntAttribute("windiv");
                    win.winCount = parser.getIntAttribute("numwins");
                    // Only one joker win is kept; a later product-10 win tag replaces an earlier
                    // one.
                    if (win.productId == 10) {
                        this.jokerWin = win;
                    } else {
                        this.winDivisions.addElement(win);
                    }
                }
                else if (parser.isTag("number")) {
                    if (this.rightJokerNumbers == null) {
                        this.rightJokerNumbers = parser.getAttribute("value");
                    } else {
                        this.rightJokerNumbers = new StringBuffer().append(this.rightJokerNumbers)
                                .append(parser.getAttribute("value"))
                                .toString();
                    }
                }
            }
            else if (event == 3) {
                if ((parser.isTag("bet_detail")) || (parser.isTag("row"))
                        || (parser.isTag("round_result"))
                        || (parser.isTag("coupon"))) {
                    selectIndex = 0;
                }
                else if (parser.isTag("sel")) {
                    selectIndex++;
                }
            }
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Each of the three parse helpers below creates the MatchRow at selectIndex on first use and
     * reuses it after that, so team, outcome and selection tags may arrive in any order for the
     * same slot. The scores are read and discarded; only the outcome name is kept for display.
     */
    private void parseOutcome(XmlReader parser) {
        MatchRow row = (matchRows[selectIndex] == null) ? new MatchRow() : matchRows[selectIndex];
        matchRows[selectIndex] = row;
        parser.getIntAttribute("score_home");
        parser.getIntAttribute("score_away");
        row.matchName = parser.getAttribute("name");
    }

    private void parseAwayTeam(XmlReader parser) {
        MatchRow row = (matchRows[selectIndex] == null) ? new MatchRow() : matchRows[selectIndex];
        matchRows[selectIndex] = row;
        row.awayName = parser.getAttribute("name_short");
    }

    private void parseHomeTeam(XmlReader parser) {
        MatchRow row = (matchRows[selectIndex] == null) ? new MatchRow() : matchRows[selectIndex];
        matchRows[selectIndex] = row;
        row.homeName = parser.getAttribute("name_short");
    }

    /**
     * Sets each tip flag when its character appears anywhere in the text: "1X" marks home and
     * draw, and "1X2M" marks all three plus MG.
     */
    private void parseSelection(XmlReader parser) throws IOException {
        final String sel = parser.getText();
        MatchRow row = (matchRows[selectIndex] == null) ? new MatchRow() : matchRows[selectIndex];
        matchRows[selectIndex] = row;
        row.index = selectIndex;
        row.tipHome = sel.indexOf("1") != -1;
        row.tipDraw = sel.indexOf("X") != -1;
        row.tipAway = sel.indexOf("2") != -1;
        row.tipMg = sel.indexOf("M") != -1;
    }

    private void parseSelectionRow(XmlReader parser) throws IOException {
        final String sel = parser.getText();
        matchRows[selectIndex].setUserTip(sel);
    }

    /**
     * In result mode the base class parses the selects. Otherwise only num_selects is read, and
     * its value is discarded.
     */
    public final void parseSelects(XmlReader parser) {
        if (this.resultMode) {
            super.parseSelects(parser);
        }
        else {
            parser.getIntAttribute("num_selects");
        }
    }

    public final void parseBoards(XmlReader parser) {
        if (this.resultMode) {
            super.parseBoards(parser);
        }
        else {
            parser.getIntAttribute("num_boards");
        }
    }

    /**
     * Product ids 1 and 2 leave result mode and let the base class read the ticket. Ids 10 and 35
     * enter result mode and read the listed attributes without keeping them. Any other id changes
     * nothing, so resultMode keeps its previous value.
     */
    public final void parseTicket(XmlReader parser) {
        final int pid = parser.getIntAttribute("product_id");
        if ((pid == 1) || (pid == 2)) {
            this.resultMode = false;
            super.parseTicket(parser);
        } else if ((pid == 10) || (pid == 35)) {
            this.resultMode = true;
            parser.getAttribute("system_info");
            parser.getIntAttribute("completed_draws");
            parser.getAttribute("product_info");
            parser.getIntAttribute("product_id");
            parser.getIntAttribute("num_rows");
            parser.getIntAttribute("draw");
            parser.getAttribute("total_win_amount");
            parser.getAttribute("bet_amount");
        }
    }
}

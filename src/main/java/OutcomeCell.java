import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class OutcomeCell extends ClickableItem {
    /**
     * These are computed once, when the class is initialized, so GraphicsResources.fontHeight and
     * font must be ready before first use. Later changes to them are not picked up.
     */
    public static final int cellHeight = GraphicsResources.fontHeight;
    public static final int cellWidth = cellHeight;
    /**
     * This matches the layout in paint: cell, 3 px gap, dash, 1 px gap, cell, which equals 2 cells
     * + dash + 4. Example: fontHeight 12 and a 4 px dash give 32.
     */
    public static final int totalWidth = (cellWidth + 1) * 2 + GraphicsResources.font.textWidth("-") + 2;

    private RowNavigator board;    // Row navigator this row belongs to
    private int state = -1;        // Selected item: -1 none, 0 first cell, 1 second cell
    public boolean firstHighlighted,         // True if first element is highlighted
            secondHighlighted;        // True if second element is highlighted
    public int value;            // Associated value

    /**
     * Creates a new OutcomeCell with the given parent board and outcome value.
     *
     * @param board Parent RowNavigator this cell belongs to
     * @param value Value shown in both cells (10 is shown as "F")
     */
    public OutcomeCell(RowNavigator board, int value) {
        this.board = board;
        this.value = value;
    }

    /**
     * Handles key actions for this row. The first call selects the row,
     * later calls move between the two cells or toggle the current one.
     *
     * @param x      Not used here
     * @param which  Game action (LEFT for first cell, RIGHT for second cell, FIRE to toggle)
     * @param repeat Not used here
     * @return True if this row is still selected after processing
     */
    public final boolean handleTouch(int x, int which, boolean repeat) {
        if (!selected) {
            selected = true;                    // Select this row on first call
            // On the first selection the cursor resumes on the cell the board remembers.
            if (board.onSecondCell) {
                selectSecond();
            } else
                selectFirst();
        } else {
            switch (which) {
                case Canvas.LEFT: {                            // Move to first cell
                    if (!isFirstSelected()) {
                        selectFirst();
                    } else
                        return false;        // Already on the first cell
                    break;
                }
                case Canvas.RIGHT: {                            // Move to second cell
                    if (!isSecondSelected()) {
                        selectSecond();
                    } else
                        return false;        // Already on the second cell
                    break;
                }
                case Canvas.FIRE: {                    // Toggle the current cell
                    // FIRE toggles only the cell under the cursor.
                    if (this.isFirstSelected())
                        firstHighlighted = !firstHighlighted;
                    else
                        secondHighlighted = !secondHighlighted;
                    break;
                }
                default: {
                    return false;
                }
            }
        }
        return selected;
    }

    /**
     * Deselects this row.
     */
    public final void activate() {
        selected = false;
    }

    /**
     * Paints this row's two cells with a separator between them.
     * Highlighted cells get a yellow background; the current cell gets a red inner border.
     */
    public final Boundary paint(Graphics g, Boundary p) {
        Boundary b = new Boundary(p);
        b.width = totalWidth;
        b.height = cellHeight;
        // The bounds cover the whole row, but the boundary returned is the size of one cell.
        setBounds(b);
        GraphicsResources.font.colorIndex = 2;
        GraphicsResources.font.setBold(1);

        b = drawCell(g, b, valueText(), isFirstSelected(), firstHighlighted);
        b.xStart = b.xStart + b.width + 3;
        GraphicsResources.font.drawPlainText(g, "-", b.xStart, b.yStart);
        b.xStart = b.xStart + GraphicsResources.font.textWidth("-") + 1;
        b = drawCell(g, b, valueText(), isSecondSelected(), secondHighlighted);
        p.width = b.width;
        p.height = b.height;
        return p;

    }

    /**
     * Checks if the first (left) cell in this row is currently selected for toggling.
     */
    public final boolean isFirstSelected() {
        if (selected && state == 0) {
            return true;
        }
        return false;
    }

    /**
     * Selects the first (left) cell in this row.
     */
    private void selectFirst() {
        state = (selected) ? 0 : -1;
    }

    /**
     * Checks if the second (right) cell in this row is currently selected for toggling.
     */
    public final boolean isSecondSelected() {
        if (selected && state == 1) {
            return true;
        }
        return false;
    }

    /**
     * Selects the second (right) cell in this row.
     */
    private void selectSecond() {
        state = (selected) ? 1 : -1;
    }

    /**
     * Draws a single outcome cell with the given text, selection border, and optional highlight background.
     * The current cell gets a red inner border; a highlighted cell gets a yellow fill.
     *
     * @param g       Graphics context
     * @param b       Boundary of the cell
     * @param data    Text to display in the cell (e.g. "1" or "F")
     * @param current Whether this cell is the currently active cell for toggling
     * @param active  Whether this cell has been toggled/highlighted
     * @return Boundary of the drawn cell
     */
    public final Boundary drawCell(Graphics g, Boundary b, String data, boolean current, boolean active) {
        b.width = cellWidth;
        b.height = cellHeight;
        int ux = b.xStart;
        int uy = b.yStart;
        int uw = b.width;
        int uh = b.height;
        g.setColor((active) ? 0xffff00 : 0xffffff);
        g.fillRect(ux, uy, uw, uh);

        GraphicsResources.font.colorIndex = 2;
        GraphicsResources.font.setBold(1);
        GraphicsResources.font.drawPlainTextAnchored(g, data, ux + uw / 2, uy, Graphics.HCENTER | Graphics.TOP);

        if (current) {
            g.setColor(0xcc0000);
            // A current cell keeps the red colour for the outer frame too, which gives it a
            // two-pixel red border.
            g.drawRect(ux + 1, uy + 1, uw - 3, uh - 3);
        } else {
            g.setColor(0x555555);
        }
        g.drawRect(ux, uy, uw - 1, uh - 1);
        return b;
    }

    /**
     * Gets the text representation of this cell's outcome value.
     * Returns "F" for the value 10 and the numeric string otherwise.
     *
     * @return Display text for this outcome
     */
    public final String valueText() {
        // The value 10 is shown as "F"; any other value is shown as its decimal number.
        if (value == 10) {
            return "F";
        }
        return Integer.toString(value);
    }
}

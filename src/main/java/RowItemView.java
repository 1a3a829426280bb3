import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One match row of sign cells. Cells 0-2 are always drawn; cell 3 is drawn for game types 2 and 3
 * when not compact, and cells 4-6 for game type 3.
 */
public final class RowItemView extends ClickableItem implements Observer {

    public static final int  numberBoxWidth  = GraphicsResources.font.textWidth("X") + 4 + 1;
    public static final int  numberBoxHeight = GraphicsResources.fontHeight + 2;

    /**
     * Three number boxes, each followed by a 2 px gap. For example, a box width of 11 gives 39.
     */
    public static final int  columnWidth  = (numberBoxWidth + 2) * 3;
    public static final int  markWidth    = GraphicsResources.font.textWidth("MG") + 6;
    public static final int  rowWidth     = columnWidth + markWidth + 2;
    public static final int  rowWidthWide = (columnWidth * 2) + markWidth + 2;
    public static final int  rowPadding   = rowWidth + numberBoxWidth / 2;

    private RowController   controller;
    private int			    backgroundColor = 0xFFFFFF;

    private MatchRow        rowItem;
    private int             selectedIndex = -1;

    public  int             scrollOffset = 0;
    private int             labelWidth  = 0;

    public RowItemView(RowController controller) {
        this.controller = controller;
    }

    public void reset() {
        scrollOffset = 0;
    }


    private int getHighlightColor() {
        // Product 2 uses its own highlight color for marked cells.
        return controller.productId == 2 ? 0x7118 : 0x182F73;
    }


    // This method should return true when handling the traversal, false otherwise:

    public boolean handleTouch(int keyCode, int gameAction, boolean navigation) {
        if (!selected) {
            selected = true;
            // On entry, LEFT starts at the last cell of the game type and RIGHT at cell 0. Other
            // actions keep the previous index. A presetIndex other than -1 overrides both.
            if (gameAction == Canvas.LEFT) {
                switch (controller.getGameType()) {
                    case 1:
                        selectedIndex = 2;
                        break;
                    case 2:
                        selectedIndex = controller.isCompact() ? 2 : 3;
                        break;
                    case 3:
                        selectedIndex = 6;
                        break;
                }
            } else if (gameAction == Canvas.RIGHT) {
                selectedIndex = 0;
            }
            selectedIndex = (controller.presetIndex != -1)
                        ? controller.presetIndex : selectedIndex;
            controller.rowEntered();
        } else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
            // Returning false lets up and down traversal leave the row.
            return false;
        } else if (gameAction == Canvas.LEFT) {
            if (selectedIndex > 0) {
                selectedIndex--;
            } else {
                selectedIndex = 0;
            }
        } else if (gameAction == Canvas.RIGHT) {
            // The index may go past the last cell here; it is clamped below.
            selectedIndex++;
        } else if (gameAction == Canvas.FIRE) {
            // Toggle guard
            rowItem.toggleGuard(selectedIndex);
            // FIRE returns before the clamp and before firstGroupSelected is updated.
            controller.setChanged(true);
            return true;
        }
        // Tell the controller whether the selection lies within the first
        // four cells:
        controller.firstGroupSelected = (selectedIndex <= 3);

        // Don't let the selection move past the last cell the game type
        // allows:
        switch (controller.getGameType()) {
            // Game type 1 allows cells 0-2, type 2 allows 0-3 (0-2 when compact), and type 3
            // allows 0-6. Other game types are not clamped.
            case 1:
                selectedIndex = (selectedIndex > 2) ? 2 : selectedIndex;
                break;
            case 2:
                if (controller.isCompact()) {
                    selectedIndex = (selectedIndex > 2) ? 2 : selectedIndex;
                } else {
                    selectedIndex = (selectedIndex > 3) ? 3 : selectedIndex;
                }
                break;
            case 3:
                selectedIndex = (selectedIndex > 6) ? 6 : selectedIndex;
                break;
        }
        
        controller.setSelectedIndex(selectedIndex);
        return true;
    }


    // This method is called when traversal leaves the row item and it
    // must de-select itself:

    public void activate() {
        ConsoleLog.info("RowItem" + rowItem.rowId + ".traverseOut()");
        selected = false;
        controller.rowLeft();
    }


    // This is our notification method, from our model MatchRow when it has
    // changed and we must refresh the GUI.

    public void handle(Observable model) {
        if (model instanceof MatchRow) {
            ConsoleLog.info("RowItem" + ((MatchRow) model).rowId + ".update()");
            rowItem = (MatchRow) model;
        }
    }


    // Paints the row into the target bounds and returns them:

    public Boundary paint(Graphics g, Boundary target) {
        int        rowHeight = computeRowHeight(target);
        // The caller's target is raised to at least the computed row height and is returned.
        if (target.height < rowHeight) 
            target.height = rowHeight;

        x = target.xStart;  // Store the bounds in the
        y = target.yStart;  // x/y/w/h fields of the
        width = target.width;   // superclass
        height = target.height;
        GraphicsState state  = new GraphicsState(g);
        fillBackground(g, target, backgroundColor, selected);

        if (rowItem != null) {
            // The boxes start where the marks area begins, counted back from the right edge of the
            // width.
            int         x2 = target.width - controller.getMarksWidth() + 1;
            int         cy = target.height / 2;
            int         titleIndent = target.xStart + 2 + 1;
            int         titleTop    = target.yStart + cy - (GraphicsResources.fontHeight / 2) - 1;
            Boundary      r = new Boundary(titleIndent, titleTop, x2 - titleIndent - 2, target.height);
            Boundary      boxBounds  = 
                            new Boundary(x2, target.yStart + cy - numberBoxHeight / 2,numberBoxWidth, numberBoxHeight);
            drawLabel(g, r, selected);
            for (int i = 0; i <= 2; i++) {
                drawNumberBox(g, boxBounds, (i == selectedIndex && selected), rowItem.isGuarded(i), i);
                boxBounds.xStart = boxBounds.xStart + boxBounds.width + 2;
            }
            int gameType = controller.getGameType();

            // Draw the additional cell 3 for game types 2 and 3 unless the
            // controller is in compact mode:

            if (!controller.isCompact() && (gameType == 2 || gameType == 3)) {
                    // Centers cell 3 inside a column that is markWidth wide. For example, a
                    // markWidth of 20 and a box width of 11 give dx = 5. The step after it totals
                    // markWidth + 2.
                    int        dx = markWidth / 2 - numberBoxWidth / 2;
                    boxBounds.xStart+= dx;
                    drawNumberBox(g, boxBounds, (selectedIndex == 3 && selected), rowItem.isGuarded(3), 3);
                    boxBounds.xStart= boxBounds.xStart + markWidth - dx + 2;
            }

            // Draw the additional cells 4-6 for game type 3:

            if (gameType == 3) {
                for (int i = 4; i <= 6; i++) {
                    // Cells 4-6 show as marked only when guardMark equals the cell, so at most one
                    // of them is marked at a time.
                    drawNumberBox(g, boxBounds, (i == selectedIndex && selected),  rowItem.guardMark == i, i);
                    boxBounds.xStart= boxBounds.xStart + boxBounds.width + 2;
                }
            }
        } 
        state.restore(g);
        return target;
    }


    // Draw the row label (e.g '1. Ostersund - Leksand') into passed bounds rect

    private Boundary drawLabel(Graphics g, Boundary bounds, boolean selected) {
        GraphicsState   state = new GraphicsState(g);
        g.clipRect(bounds.xStart, bounds.yStart, bounds.width, bounds.height);
        GraphicsResources.font.colorIndex = rowItem.flagged ? 1 : 2;
        GraphicsResources.font.setBold(0);
        Image          flagImage = null;

        if (rowItem.flagged) {
            // A flagged row shows the flag image in place of its row number.
            flagImage = GraphicsResources.getImage(42);

            // drawImage
            g.drawImage(flagImage, bounds.xStart, bounds.yStart, Graphics.TOP | Graphics.LEFT);
            bounds.xStart= bounds.xStart + flagImage.getWidth() + 2;
            bounds.width-= (flagImage.getWidth() + 2);
        } else {
            String   temp = rowItem.rowId + ". ";
            GraphicsResources.font.drawText(g, temp, bounds.xStart, bounds.yStart);

            // Advance the indentation by the width of this string:

            bounds.xStart+= GraphicsResources.font.textWidth(temp);
        }
        // clipRect intersects with the earlier clip, so the text is limited to the area after the
        // prefix.
        g.clipRect(bounds.xStart, bounds.yStart, bounds.width, bounds.height);

        // Store our bounds width as our label area:

        labelWidth  = bounds.width;
        // Each scroll step moves the text 3 px to the left.
        GraphicsResources.font.drawPlainText(g, getRowText(), bounds.xStart - scrollOffset * 3, bounds.yStart);
        state.restore(g);
        return bounds;
    }


    // Generates the text to be drawn for current row. If it is currently
    // selected, display the FULL team names. If not, display the abbreviated
    // names instead:

    private String getRowText() {
        StringBuffer              temp = new StringBuffer();
        // Show full names when selected:
        if (selected) {
            temp.append(rowItem.home);
            temp.append(" - ");
            temp.append(rowItem.away);
        } else {
            temp.append(rowItem.homeShort);
            temp.append(" - ");
            temp.append(rowItem.awayShort);
        }
        return temp.toString();
    }


    // Returns the number of scrolling steps required to be able to scroll all
    // of the contents. (each step scrolls the label 3px)

    public int getScrollSteps() {
        // For example, a text width of 100 in a 70 px label gives 10 steps. The text measured is
        // the full or short form, matching the current selection.
        int width  = GraphicsResources.font.textWidth(getRowText());
        // Need to scroll
        if (width > labelWidth) {
            return (width - labelWidth) / 3;
        }
        return 0;
    }


    // Fills the bounds rectangle with the background color, or with the
    // highlight color and a gray border when selected

    private Boundary fillBackground(Graphics g, Boundary bounds, int color, boolean selected) {
        g.setColor(selected ? 0xFBE3E3 : color);
        g.fillRect(bounds.xStart, bounds.yStart, bounds.width, bounds.height);
        if (selected) {
            g.setColor(0xC0C0C0); // Gray
            g.drawRect(bounds.xStart, bounds.yStart, bounds.width - 1, bounds.height - 1);
        }
        return bounds;
    }


    private Boundary drawNumberBox(Graphics g, Boundary bounds, boolean selected, boolean marked, int num) {
        int          x = bounds.xStart;
        int          y = bounds.yStart;
        int          w = bounds.width;
        int          h = bounds.height;
        String		 sign = null; 

        g.setColor(0xFFFFFF);
        g.fillRect(x, y, w, h);
        if (marked) {
            // Fill the inner area:
            g.setColor(getHighlightColor());
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
            switch (num) {
                // Cells 0 and 4 show "1", cells 1, 3 and 5 show "X", and cells 2 and 6 show "2".
                case 0:
				case 4:
                    sign = "1";
                    break;
                case 1:
				case 5:
                    sign = "X";
                    break;
                case 2:
				case 6:
                    sign = "2";
                    break;
                case 3:
                    sign = "X";
                    break;
            }
            GraphicsResources.font.colorIndex = 0;
            GraphicsResources.font.setBold(1);
            GraphicsResources.font.drawTextAligned(g, 
                sign, x + w / 2, y, Graphics.HCENTER);
        }
        
        // Draw high-lite rectangle to mark selectable:

        if (selected) {
            g.setColor(0xCC0000);
            g.drawRect(x + 1, y + 1, w - 3, h - 3);
        } else {
            g.setColor(0x555555);
        }
        // Draw rectangle which indicates the number select containment region:
        g.drawRect(x, y, w - 1, h - 1);
        return bounds;
    }

        
    // Makes sure that only selectable cells are selected.
    
    public void selectIfEnabled() {
        boolean           pastLast = false;

        // Game type 2 is checked against cell 3 here, whether or not the row is compact.
        switch (controller.getGameType()) {
            case 1:
                pastLast = (selectedIndex > 2);
                break;
            case 2:
                pastLast = (selectedIndex > 3);
                break;
            case 3:
                pastLast = (selectedIndex > 6);
                break;
        }

        // Selection is past the last allowed cell: move it back
        if (pastLast) {
            // This goes through handleTouch. On a selected row it steps one cell left and then
            // clamps to the game's last cell.
            handleTouch(Canvas.LEFT, Canvas.LEFT, true);
       }
    }


    private int computeRowHeight(Boundary target) {
        // For example, a font height of 12 and a box height of 14 give 14 + 4 = 18. A taller
        // target wins, the minimum is 14, and odd values are rounded up. The even result keeps
        // height / 2 exact for centering.
        int           res = (GraphicsResources.fontHeight / 2) > numberBoxHeight
                       ? (GraphicsResources.fontHeight / 2) : numberBoxHeight;
        res = res + 4;
        res = target.height > res ? target.height : res;
        // Set to minimum 14 px height:
        res = (14 > res ? 14 : res);
        // And set to an even number:
        res = (res % 2 != 0) ? res + 1 : res;
        return res;
    }

}

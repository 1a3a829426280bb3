/*
 * Shows a scrollable tree of BetRecord items grouped by their slash-separated paths, with
 * collapsible category rows and selectable choice rows. setItems or rebuildRows flattens the
 * records into the rows vector through buildRows. paint walks back from the focused row to find
 * the first visible one and draws rows until the screen is full. handleGameAction moves focus and
 * scroll, toggles a category's collapse state in the records themselves and rebuilds, or passes a
 * chosen round to the controller. A focusIndex of -1 means focus is on the header tabs tracked by
 * BaseScreen.focusedIndex.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpellListCanvas extends BaseScreen implements CommandListener {

    /**
     * BetRecord vector given to setItems; each row's itemIndex points into it, and collapse state
     * is stored on its records.
     */
    private Vector items;
    private BetRecord selected;
    /**
     * Flattened display rows built by buildRows and indexed by focusIndex; lastFocus holds their
     * count.
     */
    private Vector rows = new Vector(10);
    private CommandListener listener = null;
    /**
     * Static, so all instances share it; each paint recomputes it.
     */
    private static int firstVisible = 0;
    /**
     * True during paint, so setItems called meanwhile only stores the vector instead of replacing
     * rows while the loop reads them.
     */
    private boolean painting = false;

    public final void paint(Graphics g) {
        painting = true;
        super.paint(g);
        int contentY = getContentY();
        int listContentHeight = getHeight() - contentY;
        int y = scrollY;

        try {
            // The scrollbar uses the row count as page count and the focused row as position.
            scrollbar.setPageCount(lastFocus);
            scrollbar.setPosition(focusIndex);
            scrollbar.paint(g, getContentY(), listContentHeight, getWidth());

            // walk back from the focused row to the first row that is still scrolled into view
            firstVisible = focusIndex;
            // y starts as scrollY, the focused row's offset below the content top; with scrollY 30
            // and 20-pixel rows, it ends with firstVisible two rows up and y at -10, so that row
            // is drawn partly clipped.
            for (int i = focusIndex - 1; i >= 0; i--) {
                if (y < 0) {
                    break;
                } else {
                    y -= ((RowItem) rows.elementAt(i)).measure();
                    firstVisible = i;
                }
            }
            y += contentY;
            // The clip starts one pixel above the content, so the focus border drawn at y-1 still
            // shows on the top row.
            g.setClip(0, contentY - 1, getWidth(), listContentHeight + 1);
            // focusIndex is -1 when the header tabs hold focus, which leaves firstVisible at -1.
            if (firstVisible < 0) {
                firstVisible = 0;
            }
            int paintingHeight = getHeight();
            boolean draw = true;
            RowItem r = null;

            for (int i = firstVisible; i < lastFocus && draw; i++) {
                // Stops at the first row that would not fit fully above the bottom of the screen.
                if (y > paintingHeight - (r = (RowItem) rows.elementAt(i)).measure()) {
                    draw = false;
                } else {
                    GraphicsResources.setTextColor(g, 0xFFFFFF);
                    if (r != null) {
                        y = r.paintRow(g, y, i == focusIndex);
                    }
                }
            }
        } catch (Exception exception) {
        }
        
        painting = false;
        int contentX = getContentWidth() / 2;
        GraphicsResources.setTextColor(g, 0xFFFFFF);
        // With no rows, a two-line placeholder is drawn centred at the y left by the loop.
        if (lastFocus <= 0) {
            GraphicsResources.font.drawTextAligned(g, "Spellistan", contentX, y + 10, 1);
            GraphicsResources.font.drawTextAligned(g, "laddas", contentX, y + 10 + padding, 1);
        }
    }

    /**
     * Compares each record's path parts with the previous record's. A changed level 0 becomes a
     * pending header, a changed deeper part emits a category row carrying it, and the last level
     * emits a choice row. Example: paths A/B, A/B, A/C give category B titled A, two choices,
     * category C, one choice. Returns the row count.
     */
    private int buildRows() {
        int count = 0;
        if (items != null) {
            String[] lastParts = null;
            BetRecord row = null;
            rows = new Vector();
            for (int i = 0; i < items.size(); i++) {
                if ((row = (BetRecord) items.elementAt(i)) != null) {
                    String[] parts = splitPath(row.path);
                    String header = "";
                    for (short level = 0; level < parts.length; level++) {
                        String last = partAt(lastParts, level);
                        String text = partAt(parts, level);
                        if (!text.equals(last) && level == 0) {
                            header = text;
                        } else if (!text.equals(last) && level > 0) {
                            RowItem rowItem = new RowItem();
                            rowItem.title = header;
                            rowItem.text = text;
                            rowItem.rowType = RowItem.TYPE_CATEGORY;
                            rowItem.itemIndex = i;
                            rowItem.level = level;
                            rowItem.expanded = true;
                            if (row.collapsedLevel == level) {
                                rowItem.expanded = false;
                            }
                            String xtext = "+ " + rowItem.text;
                            if (rowItem.expanded) {
                                xtext = "- " + rowItem.text;
                            }
                            // The height is measured with the +/- prefix at the same wrap width
                            // that paintRow uses.
                            rowItem.rowHeight = GraphicsResources.font.measureHeight(xtext, getContentWidth() - 14);
                            rows.insertElementAt(rowItem, count++);
                            header = "";
                        }
                        // Stopping at the collapse level hides that category's deeper categories
                        // and choices.
                        if (row.collapsedLevel == level) {
                            // loopen ska ändas direkt här om nuvarande index (nivån) = skipNivå
                            break;

                        } else if (level == parts.length - 1) {
                            RowItem rowItem = new RowItem();
                            rowItem.title = header;
                            rowItem.text = row.text;
                            rowItem.startTime = row.startTime;
                            rowItem.status = row.status;
                            rowItem.rowType = RowItem.TYPE_CHOICE_OBJECT;
                            rowItem.itemIndex = i;
                            rowItem.level = level;
                            rowItem.rowHeight = GraphicsResources.font.measureHeight(row.text, getContentWidth() - 14);
                            rows.insertElementAt(rowItem, count++);
                        }

                    }
                    // Updated only for non-null records, so the next record is compared with the
                    // last one processed, even if it was collapsed.
                    lastParts = parts;
                }
            }
            rows.trimToSize();
        }
        return count;
    }

    private String partAt(String[] str, int index) {
        // Empty string when there is no previous record or it has fewer levels, so the first
        // record treats each part as new.
        return (str != null && index < str.length) ? str[index] : "";
    }

    /**
     * Counts separators to size the array, then cuts parts off the front; A/B/C gives {A, B, C},
     * and a path with no slash gives one element.
     */
    private String[] splitPath(String s) {
        int count = 1;
        int idx = s.indexOf("/");
        while (idx > 0) {
            count++;
            idx = s.indexOf("/", idx + 1);
        }
        String[] res = new String[count];
        idx = s.indexOf("/");
        if (idx > 0) {
            String str = s;
            int realIndex = 0;
            while (idx > 0) {
                res[realIndex] = str.substring(0, idx);
                str = str.substring(idx + 1, str.length());
                idx = str.indexOf("/");
                realIndex++;
            }
            res[realIndex] = str;
        } else {
            res[count - 1] = s;

        }
        return res;
    }

    public final void setItems(Vector entries) {
        items = entries;
        // During a paint the rows are left as they are until rebuildRows is called.
        if (!painting) {
            rebuildRows();
        }
    }

    public final void rebuildRows() {
        lastFocus = buildRows();
        repaint();
        // Focus and scroll return to the top after every rebuild.
        focusIndex = 0;
        scrollY = 0;
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (listener != null) {
            // Commands go to the listener stored by setCommandListener.
            listener.commandAction(cmd, d);
        }
    }

    public final void handleGameAction(int keyCode) {
        RowItem focused = null;
        int oldFocus = focusIndex;

        if (keyCode == Canvas.UP) {
            oldFocus--;
            if (oldFocus < 0) {
                // Only screens wider than 130 pixels move focus up into the header tabs; narrower
                // ones stay on row 0.
                if (PaymentScreen.screenWidth > 130) {
                    BaseScreen.focusedIndex = screenId;
                    focusIndex = -1;
                } else {
                    focusIndex = 0;
                }
                scrollY = 0;
            } else {
                focusIndex = oldFocus;
                // scrollY shrinks by the height of the newly focused row and never goes below
                // zero.
                scrollY -= ((RowItem) rows.elementAt(focusIndex)).measure();
                if (scrollY < 0) {
                    scrollY = 0;
                }
            }
            repaint();

        } else if (keyCode == Canvas.DOWN) {
            oldFocus++;
            // Any DOWN press clears the header tab highlight.
            BaseScreen.focusedIndex = -1;
            if (focusIndex < 0) {
                focusIndex = 0;
                scrollY = 0;
            } else if (oldFocus < lastFocus) {
                // scrollY grows by the height of the row being left.
                int focusedHeight = (focused = (RowItem) rows.elementAt(focusIndex)).measure();
                focusIndex = oldFocus;
                // The cap keeps the new row above the bottom margin; with height 200, contentY 40,
                // bottomMargin 20 and a 30-pixel row, maxScroll is 110.
                int maxScroll = getHeight() - ((RowItem) rows.elementAt(focusIndex)).measure() - getContentY() - BaseScreen.bottomMargin;

                if (maxScroll < 0) {
                    maxScroll = 0;
                }
                scrollY += focusedHeight;
                if (scrollY > maxScroll) {
                    scrollY = maxScroll;
                }
            }
            repaint();

        } else if (keyCode == Canvas.RIGHT) {
            // LEFT and RIGHT only move between header tabs while they hold focus, within 0 to
            // columns-1.
            if (focusIndex < 0 && BaseScreen.focusedIndex < BaseScreen.columns - 1) {
                BaseScreen.focusedIndex++;
                repaint();
            }
        } else if (keyCode == Canvas.LEFT) {
            if (focusIndex < 0 && BaseScreen.focusedIndex > 0) {
                BaseScreen.focusedIndex--;
                repaint();
            }
        } else if (keyCode == Canvas.FIRE) {
            if (focusIndex < 0) {
                goBackTo(BaseScreen.focusedIndex);
            } else {
                focused = (RowItem) rows.elementAt(focusIndex);
                selected = (BetRecord) items.elementAt(focused.itemIndex);
                if (focused.rowType == RowItem.TYPE_CHOICE_OBJECT) {
                    // Only choices with status above 1 are sent to the controller, identified by
                    // roundId.
                    if (selected.status > 1) {
                        BaseScreen.controller.setState(selected.roundId, false);
                    }
                } else {
                    // Category at level 1 with a record's collapsedLevel above 1 collapses it to
                    // 1; pressing again finds 1 not below 1 and raises it to 2, expanding level 1.
                    if (focused.level < selected.collapsedLevel) {
                        selected.collapsedLevel = focused.level;
                    } else {
                        selected.collapsedLevel += 1;
                    }
                    selectPath(selected.path, selected.collapsedLevel, focused.level);
                    // Unlike rebuildRows, focus and scroll are kept, so the toggled category stays
                    // focused.
                    lastFocus = buildRows();
                    repaint();
                }
            }
        }
    }

    /**
     * Joins path parts 0 to levelIndex with slashes, so A/B/C at levelIndex 1 gives A/B, and sets
     * collapsedLevel on every record whose path starts with it.
     */
    private void selectPath(String s, short level, int levelIndex) {
        BetRecord m;
        String searchStr = "";

        String parts[] = splitPath(s);
        for (int i = 0; i <= levelIndex; i++) {
            searchStr += partAt(parts, i) + "/";
        }
        searchStr = searchStr.substring(0, searchStr.length() - 1);

        for (int i = 0; i < items.size(); i++) {
            if (items != null && items.elementAt(i) != null) {
                m = (BetRecord) items.elementAt(i);
                if (m.path.startsWith(searchStr)) {
                    m.collapsedLevel = level;
                }
            }
        }
    }

    public final void refresh() {
    }

    /**
     * Restarts the controller timer in live mode and re-registers the stored listener before
     * adding the coupon command.
     */
    public final void show(BaseScreen prev, boolean setBackCommand, boolean sv) {
        super.show(prev, setBackCommand, sv);
        if (MixenController.liveMode) {
            ((MixenController) BaseScreen.controller).runTimer(true);
        }

        if (listener != null) {
            super.setCommandListener(listener);
        }
        addCommand(CouponScreen.couponCommand);
    }

    public final void setCommandListener(CommandListener l) {
        listener = l;
        super.setCommandListener(l);
    }

    private final class RowItem {

        public String title = "";
        public String text = "";
        public String startTime = "";
        public short status;
        /**
         * buildRows only produces TYPE_CATEGORY and TYPE_CHOICE_OBJECT rows.
         */
        public int rowType = 1;
        public int itemIndex;
        public short level;
        public boolean expanded = false;
        public int rowHeight = GraphicsResources.fontHeight;
        public static final int TYPE_CHOICE_OBJECT = 3;
        public static final int TYPE_CATEGORY = 2;

        public RowItem() {
        }

        /**
         * Adds a 2-pixel gap; a titled row adds a header band of fontHeight+2. With fontHeight and
         * rowHeight 12, a titled row measures 28, matching the y advance in paintRow.
         */
        public final int measure() {
            if (!title.equals("")) {
                return GraphicsResources.fontHeight + 2 + (rowHeight + 2);
            } else {
                return rowHeight + 2;
            }
        }

        public final int paintRow(Graphics g, int y, boolean hilite) {
            // Indentation grows by three border widths per level.
            int x = borderWidth * 3 * (level + 1);
            int sw = getContentWidth();
            int alignX = sw - borderWidth;
            String timeOf = text;
            GraphicsResources.setTextColor(g, 0xFFFFFF);
            if (!title.equals("")) {
                GraphicsResources.setTextColor(g, 0xCC0000);
                g.fillRect(borderWidth, y, alignX, GraphicsResources.fontHeight + 1);
                // On screens wider than 130 pixels the title is bold, and in live mode a START
                // label is right-aligned in the band.
                if (PaymentScreen.screenWidth > 130) {
                    GraphicsResources.font.setBold(1);
                }
                GraphicsResources.font.drawTextAligned(g, title, borderWidth + 2, y, 5);
                if (MixenController.liveMode && PaymentScreen.screenWidth > 130) {
                    GraphicsResources.font.drawTextAligned(g, "START", alignX - 2, y, 8);
                }
                GraphicsResources.font.setBold(0);
                y += GraphicsResources.fontHeight + 2;
            }
            GraphicsResources.setTextColor(g, 0xFFFFFF);
            if (hilite) {
                // The highlight fill is only for categories and selectable choices; an
                // unselectable choice gets just the border.
                if (status > 1 || rowType < RowItem.TYPE_CHOICE_OBJECT) {
                    GraphicsResources.setTextColor(g, 0xFFFF00);
                    g.fillRect(borderWidth, y, alignX, rowHeight);
                }
                GraphicsResources.drawBorder(g, borderWidth, y - 1, alignX - 1, rowHeight + 1);
            }
            if (rowType == RowItem.TYPE_CHOICE_OBJECT) {
                Image icon = GraphicsResources.getImage(4);

                int iconWidth = icon.getWidth();
                if (status > 1) {
                    g.drawImage(icon, x, y + (icon.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
                }
                // Icon width is reserved even when the icon is hidden, so choice texts stay
                // aligned.
                x += iconWidth + 2;
            } else {
                if (expanded) {
                    timeOf = "- " + text;
                } else {
                    timeOf = "+ " + text;
                }
                // Category rows shift 4 pixels left to make room for the +/- prefix.
                x = x - 4;
            }
            GraphicsResources.font.drawWrappedText(g, timeOf, x, y, getContentWidth() - 14, 5);
            // The right column shows a fixed label, nothing when there is no start time, or
            // characters 11 to 16 of the start time when status is 1 or the start is after the
            // server time.
            if (MixenController.liveMode) {
                timeOf = "P\u00e5g\u00e5r";
                if (startTime.length() < 1) {
                    timeOf = "";
                } else if (status == 1 || AppUtils.parseDate(startTime).getTime() > AppUtils.parseDate(LiveEventLoader.serverTime).getTime()) {
                    // start time as HH:mm
                    timeOf = startTime.substring(11, 16);
                }
                // The box behind the label is the label width plus 2 pixels.
                g.fillRect(alignX - 4 - GraphicsResources.font.textWidth(timeOf), y, GraphicsResources.font.textWidth(timeOf) + 2, GraphicsResources.fontHeight);
                GraphicsResources.font.drawTextAligned(g, timeOf, alignX - 2, y, 8);
            }
            return (y + rowHeight + 2);
        }
    }
}

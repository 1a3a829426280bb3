import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Manages a list of panels of which one is the current one, with ability to select next/previous items.
 */
public final class FocusList {
    private Vector items = new Vector(); // List of items
    private int selectedIndex = 0; // Index of the selected item
    private PanelHolder layout = null; // Places the items under each other

    /**
     * Creates a new FocusList at the specified screen position.
     *
     * @param x X coordinate for the list
     * @param y Y coordinate for the list
     */
    public FocusList(int x, int y) {
        layout = new VerticalLayout(x, y);
    }

    /**
     * Adds a panel to the list.
     *
     * @param item Panel to add
     */
    public final void addItem(Panel item) {
        // The first item starts selected, which matches selectedIndex 0.
        if (items.size() == 0)
            item.setSelected(true);
        layout.setPanel(item);
        layout.place();
        items.addElement(item);
    }

    /**
     * Passes a key press to the currently selected item.
     */
    public final void handleKey(int keyCode) {
        // There must be at least one item; elementAt throws on an empty list.
        Panel p = (Panel) items.elementAt(selectedIndex);
        p.handleKey(keyCode);
    }

    /**
     * Selects the previous enabled item in the list.
     */
    public final void selectPrevious() {
        // Disabled items are skipped and the list does not wrap, so at either end the selection
        // stays where it is.
        int previous = findPrevious();
        if (previous != -1) {
            Panel p = (Panel) items.elementAt(previous);
            // The new item is selected before the old one is cleared.
            p.setSelected(true);
            p = (Panel) items.elementAt(selectedIndex);
            p.setSelected(false);
            selectedIndex = previous;
        }
    }

    /**
     * Selects the next enabled item in the list.
     */
    public final void selectNext() {
        int next = findNext();
        if (next != -1) {
            Panel p = (Panel) items.elementAt(next);
            p.setSelected(true);
            p = (Panel) items.elementAt(selectedIndex);
            p.setSelected(false);
            selectedIndex = next;
        }
    }

    /**
     * Finds the index of the previous enabled item before the current selection.
     *
     * @return Index of the previous enabled item, or -1 if none found
     */
    private int findPrevious() {
        int previous = -1;
        for (int index = selectedIndex - 1; index >= 0; index--) {
            Panel p = (Panel) items.elementAt(index);
            if (p.isEnabled()) {
                previous = index;
                break;
            }
        }
        return previous;
    }

    /**
     * Finds the index of the next enabled item after the current selection.
     *
     * @return Index of the next enabled item, or -1 if none found
     */
    private int findNext() {
        int next = -1;
        for (int index = selectedIndex + 1; index < items.size(); index++) {
            Panel p = (Panel) items.elementAt(index);
            if (p.isEnabled()) {
                next = index;
                break;
            }
        }
        return next;
    }

    /**
     * Paints all items in the list.
     *
     * @param g Graphics context
     */
    public final void paintItems(Graphics g) {
        for (int i = 0; i < items.size(); i++) {
            Panel p = (Panel) items.elementAt(i);
            p.paint(g);
        }
    }
}

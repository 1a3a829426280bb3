/*
 * Base for the rows of a collapsible tree: render records a node's width, top, row height and
 * indent, updates the cursor, then lets the subclass paint. The static previous, current and next
 * pointers, mode and selectionChanged are shared by every node. countItems gives the number of
 * visible rows, which depends on expansion, selection and mode.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class TreeNode {

	public int id = 0;

	public int rowWidth = 0;

	public int backgroundColor = 0xFFFFFF;
	public static int lightColor = 0xFFFFFF;
	public static int shadowColor = 0xC0C0C0;

	public String label = "X";
	
	public static int mode = 0;

	public int blinkTicks = -1;

	public TreeNode parent;

	public boolean expanded = false;
	public boolean selected = false;
	public boolean enabled = false;

	public int top;

	public Vector children = null;

	public int rowHeight = 0;
	public int spacing = 2;

	public int indentX = 0;

	public static TreeNode previous, current, next;

	/**
	 * indentX grows two pixels per level: with spacing 2 and depth 3 it is 9. The cursor is
	 * updated before paintContent, so the subclass already sees current.
	 */
	public final Counter render(Graphics g, int width, int depth, Counter counter) {

		rowWidth = width;
		top = counter.y;

		rowHeight = GraphicsResources.fontHeight + 2;

		indentX = spacing + depth * 2 + 1;

		updateCursor(counter, this);

		return paintContent(g, width, depth, counter);
	}
	
	public static boolean selectionChanged = false;
	
	public abstract Counter paintContent(Graphics g, int width, int depth, Counter counter);

	public abstract int measure();

	/**
	 * Compares the running row count with focusIndex: with focusIndex 5, the rows counted 4, 5 and
	 * 6 become previous, current and next.
	 */
	public final void updateCursor(Counter counter, TreeNode node) {

		if (counter.count == counter.focusIndex)
			current = node;

		if (counter.count == counter.focusIndex-1)
			previous = node;
		
		if (counter.count == counter.focusIndex+1)
			next = node;
	}

	public static final void setMode(byte newMode) {
		mode = newMode;
	}

	/**
	 * Counts this row plus, when expanded, its children. Once any selection has been set and mode
	 * is not above 0, unselected children are left out. A MatchNode counts one row, plus its
	 * match's items when expanded, and a failure reading them is ignored. For example, an expanded
	 * node with a collapsed MatchNode and a childless child counts 3.
	 */
	public final int countItems() {

		int drawCount = 1;
		
		if (children != null && expanded)
			for (int i=0; i<children.size(); i++) {

				TreeNode node = (TreeNode) children.elementAt(i);
				
				if (!selectionChanged || mode > 0 || node.selected) {

					if (node instanceof MatchNode) {
						
						drawCount++;
						
						if (node.expanded) {
							MatchNode matchNode = (MatchNode)node;
							
							try {
								drawCount += matchNode.match.items.size();
							} catch (Exception pe) {}
						}
					} else
						drawCount += node.countItems();
				}
			}
		
		return drawCount;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public static final TreeNode getPrevious() {
		return previous;
	}

	public static final TreeNode getNext() {
		return next;
	}

	public static final TreeNode getCurrent() {
		return current;
	}

	public final void addChild(TreeNode node) {

		if (children == null)
			children = new Vector();

		node.parent = this;

		children.addElement(node);
		// trimToSize keeps the vector's capacity equal to its element count.
		children.trimToSize();
	}

	public final void setSelected(boolean value, boolean cascade) {
		selected = value;

		if (cascade && children != null)
			for (int j = 0; j < children.size(); j++) {
				TreeNode node = (TreeNode) children.elementAt(j);

				node.setSelected(selected, true);
			}
		
		// selectionChanged stays true, since nothing in this class clears it, so countItems
		// filters by selection from now on.
		selectionChanged = true;
	}

	public final void startBlinking() {
		blinkTicks = 10;
	}
}

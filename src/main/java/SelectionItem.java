/*
 * Draws one row of a collapsible tree list and, when open, its child rows below it. paintContent
 * paints the background and label, advances the shared Counter by one row, then renders the
 * children one level deeper. measure returns the pixel height of the row plus its open subtree.
 */
import javax.microedition.lcdui.Graphics;

public final class SelectionItem extends TreeNode {
	/**
	 * A non-empty label is stored wrapped in bold markup. An empty one keeps the previous label,
	 * while id and background colour are still set. label must not be null.
	 */
	public final void setLabel(int id, String label) {
		if (!label.equals(
			"")) {
			this.label =
				new StringBuffer().
				append("<b>").append(label).append("</b>").toString();
		}
		this.id = id;
		backgroundColor = 13369344;
	}

	public final Counter paintContent(Graphics g, int width,
		int depth, Counter counter) {

		paintBackground(g, counter, indentX);
		paintLabel(g, depth, counter);
		counter.y +=
			rowHeight;
		counter.increment();

		// Children are drawn when expanded or in mode 5. Drawing stops once counter.y is more than
		// one row plus three text lines past counter.bottom; with rowHeight 14 and fontHeight 12
		// that is 56 pixels. Rows far below the visible window are therefore skipped.
		if (children != null && (expanded || mode == 5)) {
			depth++;
			for (int i = 0; i < children.size(); i++) {
				TreeNode child = (TreeNode) children.elementAt(i);
				child.parent = this;
				if ((counter.bottom +
					(rowHeight + (GraphicsResources.fontHeight + 2) * 3)) <
					counter.y) {
					//Render items in window only
					break;
				}
				counter = child.render(g, width, depth,
					counter);
			}
		}
		return counter;
	}

	private void paintLabel(Graphics g, int depth, Counter counter) {
		// Indent grows two pixels per level: depth 3 with spacing 4 starts at x = 11.
		int x = (depth * 2) + 1 + spacing;
		String text = getLabel();
		int textColor = backgroundColor;
		if (counter.count == counter.focusIndex) {
			// Highlight the selected row
			GraphicsResources.setTextColor(g, 0xFFFF00);
			g.fillRect(spacing, counter.y, rowWidth, rowHeight);
			GraphicsResources.drawBorder(g, spacing, counter.y - 1, rowWidth,
				rowHeight);
		}
		g.setColor(0);
		// Rows with another background colour, and the focused row, get white text.
		if (backgroundColor == 13369344 && counter.count != counter.focusIndex) {
			g.setColor(0xFFFFFF);
		}
		else {
			textColor = 0xFFFFFF;
		}

		// Below mode 5 an 8 by 8 box with a horizontal bar is drawn, plus a vertical bar when
		// collapsed, and the text moves 12 pixels right; otherwise it moves 4.
		if (mode < 5) {
			//Paint box with +/- sign
			g.drawRect(x, counter.y + 2, 8, 8);
			g.drawLine(x + 2, counter.y + 6, x + 6,
				counter.y + 6);
			if (!expanded) {
				g.drawLine(x + 4, counter.y + 4, x + 4,
					+counter.y + 8);
			}
			x += 12;
		}
		else {
			x += 4;
		}

		// Text is cut to the width left after the indent and the box before it is drawn.
		text = GraphicsResources.font.truncateToWidth(text, rowWidth - x);

		GraphicsResources.setTextColor(g, textColor);
		GraphicsResources.font.drawWrappedText(g, text, x,
			counter.y, rowWidth - spacing, 5);

	}

	/**
	 * Each row counts fontHeight + 2 pixels and open children add their own measure; with
	 * fontHeight 12 and two open leaf children of this type the total is 42.
	 */
	public final int measure() {
		int pixels = GraphicsResources.fontHeight + 2;
		if (children != null && expanded) {
			for (int i = 0; i < children.size(); i++) {
				pixels += ((TreeNode) children.elementAt(i)).measure();
			}
		}
		return pixels;
	}

	private void paintBackground(Graphics g, Counter counter, int width) {
		GraphicsResources.setTextColor(g, backgroundColor);
		g.fillRect(spacing, counter.y, rowWidth, rowHeight);
	}

}//end class SelectionItem

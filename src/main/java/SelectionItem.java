import javax.microedition.lcdui.Graphics;

public final class SelectionItem extends TreeNode {
	public final void setLabel(int offset, String label) {
		if (!label.equals(
			"")) {
			this.label =
				new StringBuffer().
				append("<b>").append(label).append("</b>").toString();
		}
		this.offset = offset;
		backgroundColor = 13369344;
	}

	public final Counter paintContent(Graphics g, int currentYPosition,
		int currentXPosition, Counter counter) {

		paintBackground(g, counter, rowEnd);
		paintCheckBox(g, currentXPosition, counter);
		counter.startIndex +=
			padding;
		counter.increment();

		if (children != null && (expanded || depth == 5)) {
			currentXPosition++;
			for (int i = 0; i < children.size(); i++) {
				TreeNode child = (TreeNode) children.elementAt(i);
				child.parent = this;
				if ((counter.marker +
					(padding + (GraphicsResources.fontHeight + 2) * 3)) <
					counter.startIndex) {
					//Render items in window only
					break;
				}
				counter = child.render(g, currentYPosition, currentXPosition,
					counter);
			}
		}
		return counter;
	}

	private void paintCheckBox(Graphics g, int row, Counter counter) {
		int offSet = (row * 2) + 1 + spacing;
		String _label = getLabel2();
		int forgound = backgroundColor;
		if (counter.count == counter.maxCount) {
			// Highlight the selected row
			GraphicsResources.setTextColor(g, 0xFFFF00);
			g.fillRect(spacing, counter.startIndex, level, padding);
			GraphicsResources.drawBorder(g, spacing, counter.startIndex - 1, level,
				padding);
		}
		g.setColor(0);
		if (backgroundColor == 13369344 && counter.count != counter.maxCount) {
			g.setColor(0xFFFFFF);
		}
		else {
			forgound = 0xFFFFFF;
		}

		if (depth < 5) {
			//Paint box with +/- sign
			g.drawRect(offSet, counter.startIndex + 2, 8, 8);
			g.drawLine(offSet + 2, counter.startIndex + 6, offSet + 6,
				counter.startIndex + 6);
			if (!expanded) {
				g.drawLine(offSet + 4, counter.startIndex + 4, offSet + 4,
					+counter.startIndex + 8);
			}
			offSet += 12;
		}
		else {
			offSet += 4;
		}

		_label = GraphicsResources.font.truncateToWidth(_label, level - offSet);

		GraphicsResources.setTextColor(g, forgound);
		GraphicsResources.font.drawWrappedText(g, _label, offSet,
			counter.startIndex, level - spacing, 5);

	}

	public final int measure() {
		int pixels = GraphicsResources.fontHeight + 2;
		if (children != null && expanded) {
			for (int i = 0; i < children.size(); i++) {
				pixels += ((TreeNode) children.elementAt(i)).measure();
			}
		}
		return pixels;
	}

	private String getLabel2() {
		return label;
	}

	private void paintBackground(Graphics g, Counter counter, int width) {
		GraphicsResources.setTextColor(g, backgroundColor);
		g.fillRect(spacing, counter.startIndex, level, padding);
	}

}//end class SelectionItem

/*
 * Shows a scrollable list of bet rows, lets the user pick one option per row with left and right,
 * and toggles that option on a shared slip with fire. Rows are added through refreshItem, which
 * grows lastFocus as the index of the last filled row, and are cleared by resetList. paint works
 * backwards from the focused row through scrollY to find the first row that is partly visible,
 * then draws rows until one would overflow the screen. When focusIndex is -1, focus sits in the
 * top tab strip that BaseScreen.focusedIndex tracks, and left, right and fire act on tabs instead
 * of rows.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class LangenProgramScreen extends BaseScreen implements Callback,
		CommandListener {
	public boolean loaded = false;

	private String lastCloseDate = "";
	/**
	 * Close date and time of the previous row added; a row that differs from them is flagged so it
	 * can start a new group.
	 */
	private String lastCloseTime = "";
	/**
	 * Static, so the option cursor is shared by every instance and survives screen changes until
	 * refresh resets it.
	 */
	private static int selectedValue = 0;
	private static int firstVisible = 0;
	private CommandListener userListener = null;

	public final void refreshItem(int index, BetRow item) {
		// Each added item extends the list by one, so lastFocus ends equal to the item count minus
		// one.
		this.lastFocus += 1;

		if (!item.closeDate.equals(this.lastCloseDate)) {
			this.lastCloseDate = item.closeDate;
			item.newCloseDate = true;
		}
		if (!item.closeTime.equals(this.lastCloseTime)) {
			this.lastCloseTime = item.closeTime;
			item.newCloseTime = true;
		}

		repaint();
	}

	public final void resetList() {
		refresh();
		// lastFocus -1 marks an empty list; paint and handleGameAction test for it.
		this.lastFocus = -1;
		this.focusIndex = 0;
		for (int i = 0; i < rounds.length; i++)
			rounds[i] = null;
	}

	public final void paint(Graphics g) {
		System.out.println(new StringBuffer().append("ListCategory.paint()")
				.append(this.focusIndex).toString());

		super.paint(g);

		if (rounds[0] != null) {
			// The first row paints the shared header, and its return value becomes offsetY.
			this.offsetY = ((BetRow) rounds[0]).paintHeader(g, titleHeight);
		}

		int y = getContentY();
		int screenH = getHeight();
		int clipY = y;
		int clipHeight = screenH - y;
		this.scrollbar.setPageCount(this.lastFocus + 1);
		this.scrollbar.setPosition(this.focusIndex);

		int paintedHeight = 0;
		int r = 0;
		int contentHeight = getHeight() - getContentY();
		this.scrollbar.paint(g, y, contentHeight, getWidth());
		// Starting from scrollY, the heights of the rows above the focused row are subtracted
		// until the total goes negative. Example: scrollY 30 with rows 20 high and focus on row 3
		// gives 10 after row 2 and -10 after row 1, so firstVisible is 1.
		paintedHeight += this.scrollY;
		firstVisible = this.focusIndex;
		for (int i = this.focusIndex - 1; (i >= 0)
				&& (paintedHeight >= 0); i--) {
			paintedHeight -= rounds[i].getRowHeight();
			firstVisible = i;
		}
		// A negative remainder moves row firstVisible partly above the content area, where the
		// clip set next hides it.
		y += paintedHeight;

		g.setClip(0, clipY, getWidth(), clipHeight);

		if (firstVisible < 0) {
			firstVisible = 0;
		}
		int end = getHeight();
		boolean canDraw = true;

		for (r = firstVisible; (r <= this.lastFocus) && (canDraw); r++) {
			BoardRow row = rounds[r];
			int rowHeight = row.getRowHeight();

			// Drawing stops at the first row that would not fit completely above the bottom of the
			// screen.
			if (y > end - rowHeight) {
				canDraw = false;
			} else {
				GraphicsResources.setTextColor(g, 16777215);
				y = row.drawRow(g, r == this.focusIndex, y, selectedValue);
			}

		}

		int cx = getContentWidth() / 2;

		GraphicsResources.setTextColor(g, 16777215);
		// The loading text is drawn under the last drawn row and returns early, so the empty-list
		// text appears only after loading.
		if (!this.loaded) {
			GraphicsResources.font.drawTextAligned(g, "Spelobjekt", cx, y, Graphics.HCENTER);
			GraphicsResources.font.drawTextAligned(g, "laddas", cx, y
					+ BaseScreen2.padding, Graphics.HCENTER);
			return;
		}

		if (this.lastFocus == -1) {
			GraphicsResources.font.drawTextAligned(g, "Inga spelobjekt", cx,
					y, Graphics.HCENTER);
			GraphicsResources.font.drawTextAligned(g, "i denna kategori", cx, y
					+ BaseScreen2.padding, Graphics.HCENTER);
		}
	}

	public final void refresh() {
		this.scrollY = 0;
		selectedValue = 0;
		this.scrollbar.reset();
	}

	/**
	 * Any asynchronous result only triggers a repaint.
	 */
	public final void onResult(Object result, boolean done) {
		repaint();
	}

	public final void show(BaseScreen prev, boolean refresh,
			boolean restore) {
		super.show(prev, refresh, restore);

		// The listener saved by setCommandListener is reinstalled after super.show, and the coupon
		// command is added each time the screen is shown.
		if (this.userListener != null) {
			super.setCommandListener(this.userListener);
		}
		addCommand(CouponScreen.couponCommand);
	}

	public final void hideNotify() {
		addCommand(CouponScreen.couponCommand);
	}

	public final void setCommandListener(CommandListener listener) {
		// Kept so that show and commandAction can forward to it later.
		this.userListener = listener;
		super.setCommandListener(listener);
	}

	public final void commandAction(Command command,
			Displayable displayable) {
		if (this.userListener != null)
			this.userListener.commandAction(command, displayable);
	}

	public final void handleGameAction(int action) {
		if (action != Canvas.UP && action != Canvas.DOWN) {
			if (action == Canvas.RIGHT) {
				// On a row, left and right step the option cursor within that row's choices; on
				// the tab strip they move between tabs.
				if (this.focusIndex >= 0) {
					BoardRow row = rounds[this.focusIndex];
					if (row != null)
						selectedValue = row.nextIndex(selectedValue);
					repaint();
					return;
				}
				// At the last tab a right press does nothing, and the same holds for a left press
				// at tab 0.
				if (BaseScreen.focusedIndex < columns - 1) {
					BaseScreen.focusedIndex += 1;
					repaint();
					return;
				}
			} else if (action == Canvas.LEFT) {
				if (this.focusIndex >= 0) {
					BoardRow row = rounds[this.focusIndex];
					if (row != null)
						selectedValue = row.previousIndex(selectedValue);
					repaint();
					return;
				}
				if (BaseScreen.focusedIndex > 0) {
					BaseScreen.focusedIndex -= 1;
					repaint();
					return;
				}
			} else if (action == Canvas.FIRE) {
				// Fire on the tab strip jumps to that tab's screen; on an empty list it is
				// ignored.
				if (this.focusIndex < 0) {
					goBackTo(BaseScreen.focusedIndex);
					return;
				}
				if (this.lastFocus == -1) {
					return;
				}
				BoardRow row = rounds[this.focusIndex];
				// The cursor is wrapped into the focused row's range before it is applied, since
				// it may have come from a row with more options.
				selectedValue = row.wrapIndex(selectedValue);
				applyItemValue(row);
				repaint();
			}
			return;
		}

		if (this.lastFocus == -1)
			return;
		int next = this.focusIndex;
		if (action == Canvas.UP) {
			// Moving above the first row goes to the tab strip only on screens wider than 130
			// pixels; on narrower screens focus stays on row 0.
			if (--next < 0) {
				if (PaymentScreen.screenWidth > 130) {
					BaseScreen.focusedIndex = this.screenId;
					this.focusIndex = -1;
				} else {
					this.focusIndex = 0;
				}
				this.scrollY = 0;
			} else {
				this.focusIndex = next;
				// Scrolling back subtracts the height of the newly focused row, floored at 0.
				this.scrollY -= rounds[this.focusIndex]
						.getRowHeight();
				if (this.scrollY < 0)
					this.scrollY = 0;
			}
		} else if (action == Canvas.DOWN) {
			next++;
			// Any down press leaves the tab strip.
			BaseScreen.focusedIndex = -1;
			if (this.focusIndex < 0) {
				this.focusIndex = 0;
				this.scrollY = 0;
			} else if (next <= this.lastFocus) {
				int rowHeight = rounds[this.focusIndex]
						.getRowHeight();
				this.focusIndex = next;

				// The cap keeps the newly focused row above the bottom margin. Example: height
				// 200, row height 30, content top 40 and margin 10 give a maxScroll of 120.
				int maxScroll = getHeight()
						- rounds[this.focusIndex].getRowHeight()
						- getContentY() - bottomMargin;
				if (maxScroll < 0) {
					maxScroll = 0;
				}
				// The scroll grows by the height of the row being left, not the one being entered.
				this.scrollY += rowHeight;
				if (this.scrollY > maxScroll) {
					this.scrollY = maxScroll;
				}

			}

			selectedValue = rounds[this.focusIndex]
					.wrapIndex(selectedValue);
		}
		if (this.focusIndex > -1) {
			BoardRow row = rounds[this.focusIndex];
			// A row that already has a chosen option (not -1) moves the cursor onto that option.
			selectedValue = row.selectedOption == -1 ? selectedValue : row.selectedOption;
		}
		repaint();
	}

	private void applyItemValue(BoardRow item) {
		// Firing on the option already chosen removes the row from the slip, which makes fire a
		// toggle.
		if (item.selectedOption == selectedValue) {
			slip.removeSelection(item);
			return;
		}
		item.selectedOption = selectedValue;
		String str = slip.addSelection(item, "");
		// A non-empty string from addSelection is an error text; the row's choice is reset to -1
		// and the text is shown in a message screen.
		if (!str.equals("")) {
			item.selectedOption = -1;
			MessageScreen.getInstance().showMessage(BaseScreen2.display, this,
					str, 2, null);
		}
	}
}

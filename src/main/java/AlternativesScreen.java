/*
 * Canvas screen that lists the shared BaseScreen.rounds rows, lets the user move focus over rows
 * and their option cells, and adds or removes the focused choice on the shared slip. Rows are fed
 * in rising order through layoutRow, which records the last filled index in lastFocus and sets
 * per-row display flags; reset empties the list. paint draws the header from the first row, moves
 * focus off inactive rows, then draws the visible rows starting from scrollY. handleGameAction
 * moves focus between rows, cells and the header above the list, and FIRE passes the focused cell
 * to the controller or to activateItem.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class AlternativesScreen extends BaseScreen implements Callback, CommandListener {
    public boolean ready = true;
    /**
     * Option cell focused within the focused row. It is static, so every instance shares it, and
     * it keeps its value until refresh sets it back to 0.
     */
    private static int focusedCell;
    private CommandListener commandListener = null;
    public boolean compact = false;
    /**
     * Set by layoutRow when any row has a subtitle. It is passed to the header drawing and makes
     * activateItem empty the slip before each new choice.
     */
    private boolean hasLiveRows = false;

    static {
        AlternativesScreen.focusedCell = 0;
    }

    public final void decrementSelection(final int n) {
        super.lastFocus--;
    }

    /**
     * Must be called with index 0 first and then rising indexes. Index 0 resets the per-list
     * flags, and each later index compares with the row at index - 1, which must already be in
     * rounds. lastFocus ends as the highest index laid out.
     */
    public final void layoutRow(final int index, final BoardRow item) {
        if (index == 0) {
            BoardRow.showCloseTime = true;
            this.hasLiveRows = false;
        }
        super.lastFocus = index;
        BoardRow previous = null;
        if (index > 0) {
            previous = BaseScreen.rounds[index - 1];
        }
        // The first row, or a row whose object number differs from the row before, gets variant 1,
        // which makes paint draw its details block before the row. A row with the same object
        // number keeps its current variant.
        if (previous != null && item.objectNumber == previous.objectNumber) {
            if (item.objectNumber != previous.objectNumber) {
                item.variant = 2;
                BoardRow.showCloseTime = false;
            }
        }
        else {
            item.variant = 1;
        }
        if (item.hasSubtitle) {
            this.hasLiveRows = true;
        }
        if (item instanceof TipRow) {
            final TipRow tipRow;
            // TipRow.compactLayout holds the value paint stored on its last run. The first row
            // marks both date and time as changed. Later rows mark each one only when it differs
            // from the previous row, so a row can tell whether its close date or time repeats the
            // one above.
            if (TipRow.compactLayout) {
                (tipRow = (TipRow)item).dateChanged = false;
                tipRow.timeChanged = false;
                if (index == 0) {
                    tipRow.dateChanged = true;
                    tipRow.timeChanged = true;
                }
                else {
                    if (!item.closeDate.equals(previous.closeDate)) {
                        tipRow.dateChanged = true;
                    }
                    if (!item.closeTime.equals(previous.closeTime)) {
                        tipRow.timeChanged = true;
                    }
                }
            }
        }
        // Rows with a subtitle do not trigger a repaint here.
        if (!item.hasSubtitle) {
            this.repaint();
        }
    }

    public final void paint(final Graphics graphics) {
        super.paint(graphics);
        if (BaseScreen.rounds[0] != null) {
            if (this.compact) {
                // The header is drawn from the first row and returns offsetY. The compact flag is
                // then copied into TipRow.compactLayout, so layoutRow calls made after this paint
                // use it.
                super.offsetY = ((TipRow)BaseScreen.rounds[0]).paintLabelBarWide(graphics, BaseScreen.titleHeight);
            }
            else {
                super.offsetY = BaseScreen.rounds[0].drawHeaderRow(graphics, BaseScreen.titleHeight, this.hasLiveRows);
            }
            TipRow.compactLayout = this.compact;
        }
        final int contentY = this.getContentY();
        final int clipHeight = this.getHeight() - contentY;
        int direction = Canvas.DOWN;
        if (super.lastFocus > -1 && super.focusIndex > -1) {
            if (BaseScreen.rounds[super.focusIndex] == null) {
                super.focusIndex = 0;
                super.scrollY = 0;
            }
            // Focus on the first row or on an inactive row is settled here. handleGameAction is
            // replayed downwards, and when focus cannot move further down the direction flips to
            // up. Moving above the first row parks focus on the header with column 1.
            if ((super.focusIndex == 0 && super.lastFocus > -1) || !BaseScreen.rounds[super.focusIndex].isActive()) {
                // Move the focus past inactive rows, downwards first, then upwards
                while (!BaseScreen.rounds[super.focusIndex].isActive()) {
                    final int oldFocus = super.focusIndex;
                    this.handleGameAction(direction);
                    if (super.focusIndex == oldFocus) {
                        direction = Canvas.UP;
                        continue;
                    }
                    if (super.focusIndex < 0) {
                        super.focusIndex = -1;
                        BaseScreen.focusedIndex = 1;
                        super.scrollY = 0;
                        break;
                    }
                }
                if (super.focusIndex >= 0) {
                    // The kept cell index is wrapped into the new row's range.
                    AlternativesScreen.focusedCell = BaseScreen.rounds[super.focusIndex].wrapIndex(AlternativesScreen.focusedCell);
                }
            }
        }
        // With no rows lastFocus is -1, so the scrollbar gets zero pages.
        super.scrollbar.setPageCount(super.lastFocus + 1);
        super.scrollbar.setPosition(super.focusIndex);
        final int barHeight = this.getHeight() - this.getContentY() - BaseScreen.bottomMargin;
        super.scrollbar.paint(graphics, this.getContentY(), barHeight, this.getWidth());
        // scrollY is the distance from the content top to the focused row's top. Walking back
        // subtracts each earlier row's height until the offset goes negative, which gives the
        // first row to draw and where it starts. Example: scrollY 30, rows 20 high, focus on row
        // 3: row 2 gives 10, row 1 gives -10, so drawing starts at row 1, 10 pixels above the
        // content top, where the clip hides it.
        int offset = super.scrollY;
        int firstRow = super.focusIndex;
        for (int i = super.focusIndex - 1; i >= 0 && offset >= 0; --i) {
            offset -= BaseScreen.rounds[i].getRowHeight();
            firstRow = i;
        }
        int y = offset + contentY;
        graphics.setClip(0, contentY, this.getWidth(), clipHeight);
        // Header focus leaves firstRow at -1, which is clamped here to the first row.
        if (firstRow < 0) {
            firstRow = 0;
        }
        final int height = this.getHeight();
        int more = 1;
        // Rows with y at or below 0 are skipped by adding their heights. Drawing stops at the
        // first row that starts below the screen height. drawDetails and drawRow each return the y
        // where the next part begins.
        for (int i = firstRow; i <= super.lastFocus && more != 0; ++i) {
            final BoardRow item = BaseScreen.rounds[i];
            if (y > 0) {
                if (y > height) {
                    more = 0;
                }
                else {
                    GraphicsResources.setTextColor(graphics, 16777215);
                    if (item.variant != 0 && !this.compact) {
                        y = item.drawDetails(graphics, y);
                    }
                    // A row with state 1, or a locked row, draws no body, only its details.
                    if (item.state != 1 && !item.isLocked()) {
                        y = item.drawRow(graphics, i == super.focusIndex, y, AlternativesScreen.focusedCell);
                    }
                }
            }
            else {
                y += item.getRowHeight();
            }
        }
        final int centerX = this.getContentWidth() / 2;
        GraphicsResources.setTextColor(graphics, 16777215);
        // Message lines start at the y below the last drawn row, each BaseScreen2.padding apart.
        // The first pair shows while ready is false, and the three lines show when the list is
        // empty.
        if (!this.ready) {
            GraphicsResources.font.drawTextAligned(graphics, "Spelobjekt", centerX, y, 1);
            GraphicsResources.font.drawTextAligned(graphics, "laddas", centerX, y + BaseScreen2.padding, 1);
        }
        else if (super.lastFocus == -1) {
            GraphicsResources.font.drawTextAligned(graphics, "Du har inte valt n\u00e5got", centerX, y, 1);
            GraphicsResources.font.drawTextAligned(graphics, "spelobjekt i spelprogrammet,", centerX, y + BaseScreen2.padding, 1);
            GraphicsResources.font.drawTextAligned(graphics, "g\u00e5 till fliken \"Spelprog.\"", centerX, y + BaseScreen2.padding * 2, 1);
        }
    }

    /**
     * lastFocus -1 marks the list empty until layoutRow fills it again from index 0.
     */
    public final void reset() {
        this.refresh();
        super.lastFocus = -1;
        super.focusIndex = 0;
        for (int i = 0; i < BaseScreen.rounds.length; ++i) {
            BaseScreen.rounds[i] = null;
        }
    }

    public final void refresh() {
        // Only row focus is moved to the top; header focus (-1) is kept.
        if (super.focusIndex > 0) {
            super.focusIndex = 0;
            super.scrollY = 0;
        }
        AlternativesScreen.focusedCell = 0;
        super.scrollbar.reset();
    }

    /**
     * Any callback result, whatever its arguments, just schedules a repaint.
     */
    public final void onResult(final Object o, final boolean b) {
        this.repaint();
    }

    public final void show(final BaseScreen baseScreen, final boolean b, final boolean b2) {
        // The stored listener is registered again on each show. The coupon command is added on
        // show and again when the screen is hidden.
        super.show(baseScreen, b, b2);
        if (MixenController.liveMode) {
            NotificationManager.getInstance().send();
        }
        if (this.commandListener != null) {
            super.setCommandListener(this.commandListener);
        }
        this.addCommand(CouponScreen.couponCommand);
    }

    public final void hideNotify() {
        this.addCommand(CouponScreen.couponCommand);
    }

    public final void setCommandListener(final CommandListener commandListener) {
        // The listener is kept so that show can register it again and commandAction can forward to
        // it.
        super.setCommandListener(this.commandListener = commandListener);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        // With no listener set, commands are ignored.
        if (this.commandListener != null) {
            this.commandListener.commandAction(command, displayable);
        }
    }

    public final void handleGameAction(final int action) {
        if (action == Canvas.UP || action == Canvas.DOWN) {
            // DOWN with no rows does nothing, but UP still moves focus to the header.
            if (super.lastFocus == -1 && action == Canvas.DOWN) {
                return;
            }
            int next = super.focusIndex;
            if (action == Canvas.UP) {
                // Above the first row, a screen width of at most 130 with an active first row
                // keeps focus on row 0. Otherwise focus moves to the header: the column becomes
                // screenId and focusIndex becomes -1.
                if (--next < 0) {
                    if (PaymentScreen.screenWidth <= 130 && BaseScreen.rounds[0].isActive()) {
                        super.focusIndex = 0;
                    }
                    else {
                        BaseScreen.focusedIndex = super.screenId;
                        super.focusIndex = -1;
                    }
                    super.scrollY = 0;
                }
                else {
                    super.focusIndex = next;
                    // scrollY drops by the newly focused row's height and is clamped at 0.
                    super.scrollY -= BaseScreen.rounds[super.focusIndex].getRowHeight();
                    if (super.scrollY < 0) {
                        super.scrollY = 0;
                    }
                }
            }
            else if (action == Canvas.DOWN) {
                ++next;
                // Moving down always clears the header column focus.
                BaseScreen.focusedIndex = -1;
                if (super.focusIndex < 0) {
                    super.focusIndex = 0;
                    super.scrollY = 0;
                }
                else {
                    // At the last row focus stays put. paint relies on this to turn its search
                    // upward.
                    if (next > super.lastFocus) {
                        this.repaint();
                        return;
                    }
                    final int rowHeight = BaseScreen.rounds[super.focusIndex].getRowHeight();
                    super.focusIndex = next;
                    // maxScroll keeps the new row above the bottom margin. Example: height 200,
                    // content top 40, margin 10 and a new row 30 high give 120. scrollY grows by
                    // the old row's height but not past that, and never below 0.
                    int maxScroll;
                    if ((maxScroll = this.getHeight() - BaseScreen.rounds[super.focusIndex].getRowHeight() - this.getContentY() - BaseScreen.bottomMargin) < 0) {
                        maxScroll = 0;
                    }
                    super.scrollY += rowHeight;
                    if (super.scrollY > maxScroll) {
                        super.scrollY = maxScroll;
                    }
                }
            }
            if (super.focusIndex > -1) {
                final BoardRow item = BaseScreen.rounds[super.focusIndex];
                // Inactive rows are skipped by repeating the same move. The recursion ends at an
                // active row, at the last row, or at the header.
                if (!BaseScreen.rounds[super.focusIndex].isActive()) {
                    this.handleGameAction(action);
                    return;
                }
                int cell;
                // A row that already has a selection puts the cell focus on it. Otherwise the
                // current cell is wrapped into the row's range.
                if ((cell = item.selectedOption) == -1) {
                    cell = BaseScreen.rounds[super.focusIndex].wrapIndex(AlternativesScreen.focusedCell);
                }
                AlternativesScreen.focusedCell = cell;
            }
            this.repaint();
        }
        else if (action == Canvas.RIGHT) {
            // LEFT and RIGHT step the cell within the focused row. When the header has focus, they
            // step the header column within 0 to columns - 1.
            if (super.focusIndex >= 0) {
                BoardRow item;
                if ((item = BaseScreen.rounds[super.focusIndex]) != null) {
                    AlternativesScreen.focusedCell = item.nextIndex(AlternativesScreen.focusedCell);
                }
                this.repaint();
            }
            else if (BaseScreen.focusedIndex < BaseScreen.columns - 1) {
                ++BaseScreen.focusedIndex;
                this.repaint();
            }
        }
        else if (action == Canvas.LEFT) {
            if (super.focusIndex >= 0) {
                BoardRow item;
                if ((item = BaseScreen.rounds[super.focusIndex]) != null) {
                    AlternativesScreen.focusedCell = item.previousIndex(AlternativesScreen.focusedCell);
                }
                this.repaint();
            }
            else if (BaseScreen.focusedIndex > 0) {
                --BaseScreen.focusedIndex;
                this.repaint();
            }
        }
        else if (action == Canvas.FIRE) {
            // FIRE on the header passes the focused column to goBackTo.
            if (super.focusIndex < 0) {
                this.goBackTo(BaseScreen.focusedIndex);
                return;
            }
            if (super.lastFocus == -1) {
                return;
            }
            final BoardRow item = BaseScreen.rounds[super.focusIndex];
            AlternativesScreen.focusedCell = item.wrapIndex(AlternativesScreen.focusedCell);
            // Cell 3 is handed to the controller with the row's roundId instead of becoming a
            // choice on the slip.
            if (AlternativesScreen.focusedCell == 3) {
                BaseScreen.controller.setState(item.roundId, false);
            }
            else {
                this.activateItem(item);
            }
            this.repaint();
        }
    }

    /**
     * Pressing the cell that is already selected removes the row from the slip. Otherwise, when
     * any row has a subtitle the slip is emptied first, and a cell whose flag is set adds nothing.
     */
    private void activateItem(final BoardRow item) {
        if (item.selectedOption == AlternativesScreen.focusedCell) {
            BaseScreen.slip.removeSelection(item);
            return;
        }
        if (this.hasLiveRows) {
            BaseScreen.slip.reset();
        }
        if (!item.isFlagSet(AlternativesScreen.focusedCell)) {
            if (item instanceof OddsSelector || item instanceof AlternativeRow) {
                // Only one choice per object number: clear the other selected rows with the same object number
                for (int i = 0; i < BaseScreen.rounds.length && BaseScreen.rounds[i] != null; ++i) {
                    // The scan stops at the first empty slot. It also clears the item itself when
                    // the item held another cell.
                    if (BaseScreen.rounds[i].objectNumber == item.objectNumber && BaseScreen.rounds[i].selectedOption >= 0) {
                        BaseScreen.rounds[i].selectedOption = -1;
                        BaseScreen.slip.removeSelection(BaseScreen.rounds[i]);
                    }
                }
            }
            item.selectedOption = AlternativesScreen.focusedCell;
            final String error;
            // addSelection returns an empty string on success. Any other string is an error text:
            // it is shown in a message and the selection is rolled back to -1.
            if (!(error = BaseScreen.slip.addSelection(item, BaseScreen.controller.getName())).equals("")) {
                item.selectedOption = -1;
                MessageScreen.getInstance().showMessage(BaseScreen2.display, this, error, 2, null);
            }
        }
    }
}

/*
 * Shows a coupon as a vertical list of focusable items and moves focus with the keys. When the
 * observed Coupon notifies, handle creates the header, info panel and one view per MatchRow, plus
 * four trailing items, and registers each as an observer of its data. keyPressed sorts keys into
 * navigation and input and passes them to scroll, which lets the focused item consume a key before
 * focus moves. paint lays out the header, scroll bar, info panel, clipped rows and bottom info
 * bar, adjusting scrollY to keep the focused item visible. startBlink and stopBlink drive a timer
 * that periodically scrolls the focused row's text.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class CouponCanvas extends BaseScreen2 implements Observer {

    public CouponCanvas(RowController host) {
        this.host = host;
    }

    public void resetCurrentRow() {
        if (this.currentItem instanceof RowItemView) {
            ((RowItemView) this.currentItem).reset();
        }
    }

    public void focusFirst() {
        // Resets the row losing focus, then the one gaining it, so neither keeps a scroll offset
        // from before.
        resetCurrentRow();
        this.focusIndex = 0;
        this.currentItem = this.items[this.focusIndex];
        resetCurrentRow();
    }

    @Override
    public void handleGameAction(final int action) {
        // Keys must go through scroll, which also receives whether the key counts as navigation.
        throw new IllegalStateException(
            "This method should not be used in a navigable canvas. Use \"scroll(int keyCode, boolean navigation)\" instead");
    }

    public void scroll(final int keyCode, final boolean navigation) {
        ConsoleLog.info("\n\nStrykCouponCanvas.scroll(keyCode = " + keyCode + ")");
        final int gameAction = super.getGameAction(keyCode);
        // The focused item gets the key first; focus moves only if handleTouch returns false.
        if (!this.currentItem.handleTouch(keyCode, gameAction, navigation)) {
            switch (gameAction) {
            case Canvas.UP: // 1
            case Canvas.LEFT: { // 2

                // At the first item, UP or LEFT returns early without updating currentItem or
                // repainting.
                if (this.focusIndex <= 0) {
                    this.focusIndex = 0;
                    return;
                }
                int index;
                if (this.focusIndex > 0) {
                    this.focusIndex = index = this.focusIndex - 1;
                } else {
                    index = 0;
                }
                this.focusIndex = index;
                break;
            }

            case Canvas.RIGHT: // 5
            case Canvas.DOWN: { // 6

                // At the last item (index 16, the footer), RIGHT or DOWN also returns early. From
                // the last row at index 12, DOWN moves focus to 13, the stop item.
                if (this.focusIndex >= this.items.length - 1) {
                    this.focusIndex = this.items.length - 1;
                    return;
                }
                int index;
                if (this.focusIndex < this.items.length - 1) {
                    this.focusIndex = index = this.focusIndex + 1;
                } else {
                    index = this.items.length - 1;
                }
                this.focusIndex = index;
                break;
            }
            }
            // Other game actions leave focusIndex unchanged. activate reaches the item being left,
            // because currentItem is not yet updated, and the newly focused item then gets the
            // same key.
            this.currentItem.activate();
            this.items[this.focusIndex].handleTouch(keyCode, gameAction, navigation);
        }
        this.currentItem = this.items[this.focusIndex];
        this.lastItemIndex = this.items.length - 1;
        this.lastFocus = 0;

        // This method only ever sets the host flag to true; it does not clear it when focus
        // returns to a row.
        if (!(this.currentItem instanceof RowItemView)) {
            this.host.focusOutsideRows = true;
        }
        super.repaint();
    }

    public void handle(final Observable observable) {
        if (observable instanceof Coupon) {
            final Coupon coupon = (Coupon) observable;
            this.header = new SideLabel(coupon.getTitle(), coupon.getProductId());

            this.infoPanel = new InfoPanel(this.host);
            coupon.addObserver(this.infoPanel);
            if (coupon.getRows() != null) {
                for (int i = 0; i < coupon.getRows().length; i++) {
                    final MatchRow rowItemData = coupon.getRows()[i];
                    RowItemView rowItemView;
                    // rowId is 1-based and must be 1 to 13, mapping to slots 0 to 12 of both
                    // boardCells and items. A filled slot is skipped, so a repeated notification
                    // creates or registers no second view for that row.
                    if ((rowItemView = this.boardCells[rowItemData.rowId - 1]) == null) {
                        rowItemView = new RowItemView(this.host);
                        this.boardCells[rowItemData.rowId - 1] = rowItemView;
                        this.items[rowItemData.rowId - 1] = rowItemView;
                        rowItemData.addObserver(rowItemView);
                        try {
                            // Pushes the row's current data to the new view at once; a
                            // ChainedException is only printed.
                            rowItemData.notifyObservers();
                        } catch (ChainedException ex) {
                            ex.cause.printStackTrace();
                        }
                    }
                }
            }
            // The four trailing items fill the slots after the 13 rows and are replaced and
            // re-registered on every Coupon notification.
            final GameStopItem stopView = new GameStopItem(this.host);
            this.items[this.stopIndex] = stopView;
            coupon.addObserver(stopView);
            final JokerItem jokerView = new JokerItem();
            this.items[this.jokerIndex] = jokerView;
            coupon.addObserver(jokerView);
            final ThirteenPlusItem thirteenPlusView = new ThirteenPlusItem();
            this.items[this.thirteenPlusIndex] = thirteenPlusView;
            coupon.addObserver(thirteenPlusView);
            final CouponInfoView couponInfoView = new CouponInfoView(this.host);
            this.items[this.footerIndex] = couponInfoView;
            coupon.addObserver(couponInfoView);
        }
        this.currentItem = this.items[this.focusIndex];
        // An unselected focus item is sent RIGHT as both key code and game action with navigation
        // true, so it starts out selected.
        if (!this.currentItem.selected) {
            this.currentItem.handleTouch(Canvas.RIGHT, Canvas.RIGHT, true);
        }
        // One scroll-bar page per item, 17 in all.
        super.scrollbar.setPageCount(this.items.length);
        super.repaint();
    }

    public void paint(final Graphics graphics) {
        super.clearBackground(graphics);
        final Boundary boundary = new Boundary(0, 0, super.getWidth(), 0);
        Boundary belowHeader;
        // The header is painted while the first item has focus or scrollY exceeds the header
        // height, and the next boundary starts 4 pixels below it; otherwise layout starts at the
        // top.
        if (this.focusIndex == 0 || super.scrollY > this.header.getHeight()) {
            belowHeader = this.header.paint(graphics, boundary);
            belowHeader.yStart = belowHeader.yStart + belowHeader.height + 4;
        } else {
            belowHeader = boundary;
        }
        final CouponInfoView couponInfoView = (CouponInfoView) this.items[this.footerIndex];
        super.scrollbar.setPosition(this.focusIndex);
        super.scrollbar.paint(graphics, belowHeader.yStart, super.getHeight()
            - belowHeader.yStart, super.getWidth());
        // Content beside the scroll bar is narrowed by the bar width plus 2 pixels and starts 1
        // pixel in.
        belowHeader.width = belowHeader.width - ScrollBar.barWidth - 2;
        belowHeader.xStart++;
        Boundary cursor = this.infoPanel.paint(graphics, belowHeader);
        cursor.yStart = cursor.yStart + cursor.height + 4;
        // The viewport runs from below the info panel to 4 pixels above the footer, and all
        // scrolled content is clipped to it.
        final Boundary viewport = new Boundary(cursor.xStart, cursor.yStart,
            cursor.width, super.getHeight() - cursor.yStart - (couponInfoView.getHeight() + 4));
        graphics.setClip(viewport.xStart, viewport.yStart, viewport.width, viewport.height);
        final int yStart = viewport.yStart;
        final int viewportBottom = yStart + viewport.height;
        int scrollY;
        // First-item focus pins scrollY to the viewport top. For other items except the footer, an
        // item above the top scrolls down by the gap, and one past the bottom scrolls up by the
        // overflow. With yStart 60, height 100 and an item at y 150 of height 30, scrollY drops by
        // 180 - 160 = 20.
        if (this.focusIndex == 0) {
            scrollY = cursor.yStart;
        } else if (!(this.currentItem instanceof CouponInfoView)) {
            // keep the focused item inside the visible area
            if (this.currentItem.y + this.currentItem.getHeight() < yStart) {
                scrollY = this.scrollY + (yStart - this.currentItem.y);
            } else if (this.currentItem.y < yStart) {
                scrollY = this.scrollY + (yStart - this.currentItem.y);
            } else if (this.currentItem.y + this.currentItem.getHeight() > viewportBottom) {
                scrollY = this.scrollY - (this.currentItem.y + this.currentItem.getHeight() - viewportBottom);
            } else {
                scrollY = this.scrollY;
            }
        } else {
            scrollY = this.scrollY;
        }
        this.scrollY = scrollY;
        cursor.yStart = this.scrollY;
        // Rows are painted back to back from scrollY; every one of the 13 slots must have been
        // filled by handle, or this loop hits a null view.
        for (int i = 0; i < this.boardCells.length; i++) {
            final RowItemView rowItemView = this.boardCells[i];
            cursor = rowItemView.paint(graphics, cursor);
            cursor.yStart = cursor.yStart + cursor.height;
        }
        // An 8-pixel gap comes before each of the stop, joker and thirteen-plus items.
        cursor.yStart += 8;
        final GameStopItem stopItem = (GameStopItem) this.items[this.stopIndex];
        Boundary b = stopItem.paint(graphics, cursor);
        b.yStart = b.yStart + b.height + 8;
        final JokerItem jokerItem = (JokerItem) this.items[this.jokerIndex];
        b = jokerItem.paint(graphics, b);
        b.yStart = b.yStart + b.height + 8;
        final ThirteenPlusItem thirteenPlusItem = (ThirteenPlusItem) this.items[this.thirteenPlusIndex];
        b = thirteenPlusItem.paint(graphics, b);
        final Boundary infoBounds = new Boundary(b);
        // The footer is pinned to the screen bottom regardless of scrolling, over a white band one
        // pixel taller; the clip is reset to that band so the row clip no longer applies.
        infoBounds.yStart = super.getHeight() - (couponInfoView.getHeight() + 1);
        infoBounds.width = viewport.width;
        final Boundary infoBackground = new Boundary(infoBounds.xStart, infoBounds.yStart, infoBounds.width, infoBounds.height + 1);
        graphics.setClip(infoBackground.xStart, infoBackground.yStart, infoBackground.width, infoBackground.height);
        graphics.setColor(16777215);
        graphics.fillRect(infoBackground.xStart, infoBackground.yStart, infoBackground.width, infoBackground.height);
        couponInfoView.paint(graphics, infoBounds);
    }

    /**
     * Left empty so a held key does not repeat scrolling.
     */
    @Override
    public void keyRepeated(final int i) {
    }

    @Override
    public void keyPressed(final int keyCode) {
        boolean navigation;
        try {
            // Digit keys, star, pound and codes -8 and -16 are passed as non-navigation input;
            // every other key counts as navigation.
            switch (keyCode) {
            case -16:
            case -8:
            case Canvas.KEY_POUND:
            case Canvas.KEY_STAR:
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                navigation = false;
                break;
            default:
                navigation = true;
                break;
            }
        } catch (IllegalArgumentException e) {
            navigation = false;
        }
        this.scroll(keyCode, navigation);
    }

    public void startBlink() {
        // Stops any running task first, so only one task and timer are active at a time.
        if (this.blinkTask != null) {
            this.stopBlink();
        }
        // The first run is immediate and later runs follow every 3500 ms on the timer's single
        // thread, so a cycle longer than that delays the next run rather than overlapping it.
        this.blinkTask = new BlinkTask();
        (this.timer = new Timer()).schedule(this.blinkTask, 0L, 3500L);
    }

    public void stopBlink() {
        if (this.blinkTask != null) {
            // The flag is set under the task's monitor, the same lock run holds while checking it
            // and setting each offset.
            synchronized (this.blinkTask) {
                this.blinkTask.cancelled = true;
            }
            this.blinkTask.cancel();
            this.timer.cancel();
        }
    }

    private final class BlinkTask extends TimerTask {
        public boolean cancelled;
        private final CouponCanvas canvas;

        BlinkTask() {
            this.canvas = CouponCanvas.this;
            this.cancelled = true;
            this.cancelled = false;
        }

        /**
         * One cycle pauses 1750 ms, steps scrollOffset from 0 to getScrollSteps() - 1 every 75 ms,
         * pauses 1750 ms and resets it to 0. With 10 steps, a cycle takes about 4.25 s. Only the
         * row's bounds, read once at the start, are repainted.
         */
        public void run() {
            if (this.cancelled) {
                this.cancel();
                return;
            }
            if (this.canvas.currentItem instanceof RowItemView) {
                final RowItemView rowItemView = (RowItemView) this.canvas.currentItem;
                final Boundary bounds = rowItemView.getBounds();
                try {
                    Thread.sleep(1750L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                final int frameCount = rowItemView.getScrollSteps();
                for (int i = 0; i < frameCount; ++i) {
                    synchronized (this) {
                        // Cancellation is checked only before each step; the pauses outside the
                        // loop and the final reset still run.
                        if (this.cancelled) {
                            return;
                        }
                        rowItemView.scrollOffset = i;
                    }
                    this.canvas.repaint(bounds.xStart, bounds.yStart, bounds.width, bounds.height);
                    try {
                        Thread.sleep(75L);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(1750L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                rowItemView.scrollOffset = 0;
                this.canvas.repaint(bounds.xStart, bounds.yStart, bounds.width, bounds.height);
            }
        }

        public boolean cancel() {
            // Resets whichever row has focus when cancel runs, which may differ from the row a
            // running cycle captured.
            if (this.canvas.currentItem instanceof RowItemView) {
                final RowItemView rowItemView = (RowItemView) this.canvas.currentItem;
                final Boundary bounds = rowItemView.getBounds();
                rowItemView.scrollOffset = 0;
                this.canvas.repaint(bounds.xStart, bounds.yStart, bounds.width, bounds.height);
            }
            return super.cancel();
        }
    }

    private SideLabel header;
    private InfoPanel infoPanel;
    /**
     * Slots hold row views by rowId - 1; stopIndex and the later indices derive from its length,
     * so it must stay declared before them.
     */
    private RowItemView[] boardCells = new RowItemView[13];
    private final int stopIndex = this.boardCells.length;
    private final int jokerIndex = this.stopIndex + 1;
    private final int thirteenPlusIndex = this.jokerIndex + 1;
    private final int footerIndex = this.thirteenPlusIndex + 1;
    /**
     * Focus order: 13 rows, then stop (13), joker (14), thirteen-plus (15) and footer (16).
     */
    private ClickableItem[] items = new ClickableItem[this.boardCells.length + 4];
    private ClickableItem currentItem;
    private RowController host;
    private BlinkTask blinkTask;
    private Timer timer;
}

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class CouponCanvas extends BaseScreen2 implements Observer {

    public static final ClickableItem currentOf(CouponCanvas canvas) {
        return canvas.currentPage;
    }

    public CouponCanvas(RowController host) {
        this.host = host;
    }

    public void resetCurrentRow() {
        if (this.currentPage instanceof RowItemView) {
            final RowItemView rowItemView = (RowItemView) this.currentPage;
            rowItemView.reset();
        }
    }

    public void focusFirst() {
        resetCurrentRow();
        this.focusIndex = 0;
        this.currentPage = this.pages[this.focusIndex];
        resetCurrentRow();
    }

    @Override
    public void handleGameAction(final int n) {
        throw new IllegalStateException(
            "This method should not be used in a navigable canvas. Use \"scroll(int keyCode, boolean navigation)\" instead");
    }

    public void scroll2(final int keyCode, final boolean navigation) {
        ConsoleLog.info("\n\nStrykCouponCanvas.scroll(keyCode = " + keyCode + ")");
        final int gameAction = super.getGameAction(keyCode);
        final boolean handleTouch;
        if (!(handleTouch = this.currentPage.handleTouch(keyCode, gameAction, navigation))) {
            switch (gameAction) {
            case Canvas.UP: // 1
            case Canvas.LEFT: { // 2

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

                if (this.focusIndex >= this.pages.length - 1) {
                    this.focusIndex = this.pages.length - 1;
                    return;
                }
                int index;
                if (this.focusIndex < this.pages.length - 1) {
                    this.focusIndex = index = this.focusIndex + 1;
                } else {
                    index = this.pages.length - 1;
                }
                this.focusIndex = index;
                break;
            }
            }
            this.currentPage.activate();
            this.pages[this.focusIndex].handleTouch(keyCode, gameAction, navigation);
        }
        this.currentPage = this.pages[this.focusIndex];
        this.lastItemIndex = this.pages.length - 1;
        this.lastFocus = 0;

        if (!(this.currentPage instanceof RowItemView)) {
            this.host.focusOutsideRows = true;
        }
        super.repaint();
    }

    public void handle(final Observable observable) {
        if (observable instanceof Coupon) {
            final Coupon coupon = (Coupon) observable;
            this.header = new SideLabel(coupon.getTitle(), coupon.getSubtitle());

            this.infoPanel = new InfoPanel(this.host);
            coupon.addObserver(this.infoPanel);
            if (coupon.getRows() != null) {
                for (int i = 0; i < coupon.getRows().length; i++) {
                    final MatchRow rowItemData = coupon.getRows()[i];
                    RowItemView rowItemView2;
                    if ((rowItemView2 = this.boardCells[rowItemData.rowId - 1]) == null) {
                        rowItemView2 = new RowItemView(this.host);
                        this.boardCells[rowItemData.rowId - 1] = rowItemView2;
                        this.pages[rowItemData.rowId - 1] = rowItemView2;
                        rowItemData.addObserver(rowItemView2);
                        try {
                            rowItemData.notifyObservers();
                        } catch (ChainedException ex) {
                            ex.cause.printStackTrace();
                        }
                    }
                }
            }
            final GameStopItem stopView = new GameStopItem(this.host);
            this.pages[this.boardCount] = stopView;
            coupon.addObserver(stopView);
            final JokerItem jokerView = new JokerItem();
            this.pages[this.oddsIndex] = jokerView;
            coupon.addObserver(jokerView);
            final ThirteenPlusItem thirteenPlusView = new ThirteenPlusItem();
            this.pages[this.summaryIndex] = thirteenPlusView;
            coupon.addObserver(thirteenPlusView);
            final CouponInfoView couponInfoView = new CouponInfoView(this.host);
            this.pages[this.footerIndex] = couponInfoView;
            coupon.addObserver(couponInfoView);
        }
        this.currentPage = this.pages[this.focusIndex];
        if (!((ClickableItem) this.currentPage).selected) {
            this.currentPage.handleTouch(Canvas.RIGHT, Canvas.RIGHT, true);
        }
        super.scrollbar.setPageCount(this.pages.length);
        super.repaint();
    }

    public void paint(final Graphics graphics) {
        super.clearBackground(graphics);
        final Boundary boundary = new Boundary(0, 0, super.getWidth(), 0);
        Boundary boundary2;
        if (this.focusIndex == 0 || super.scrollY > this.header.getHeight()) {
            boundary2 = this.header.paint(graphics, boundary);
            boundary2.yStart = boundary2.yStart + boundary2.height + 4;
        } else {
            boundary2 = boundary;
        }
        final CouponInfoView couponInfoView = (CouponInfoView) this.pages[this.boardCells.length + 3];
        super.scrollbar.setPosition(this.focusIndex);
        super.scrollbar.paint(graphics, boundary2.yStart, super.getHeight()
            - boundary2.yStart, super.getWidth());
        boundary2.width = boundary2.width - ScrollBar.barWidth - 2;
        boundary2.xStart++;
        Boundary boundary4 = this.infoPanel.paint(graphics, boundary2);
        boundary4.yStart = boundary4.yStart + boundary4.height + 4;
        final Boundary boundary6 = new Boundary(boundary4.xStart, boundary4.yStart,
            boundary4.width, super.getHeight() - boundary4.yStart - (couponInfoView.getHeight() + 4));
        graphics.setClip(boundary6.xStart, boundary6.yStart, boundary6.width, boundary6.height);
        final int yStart = boundary6.yStart;
        final int n = yStart + boundary6.height;
        int scrollY;
        if (this.focusIndex == 0) {
            scrollY = boundary4.yStart;
        } else if (!(this.currentPage instanceof CouponInfoView)) {
            // keep the focused item inside the visible area
            if (this.currentPage.y + this.currentPage.getHeight() < yStart) {
                scrollY = this.scrollY + (yStart - this.currentPage.y);
            } else if (this.currentPage.y < yStart) {
                scrollY = this.scrollY + (yStart - this.currentPage.y);
            } else if (this.currentPage.y + this.currentPage.getHeight() > n) {
                scrollY = this.scrollY - (this.currentPage.y + this.currentPage.getHeight() - n);
            } else {
                scrollY = this.scrollY;
            }
        } else {
            scrollY = this.scrollY;
        }
        this.scrollY = scrollY;
        boundary4.yStart = this.scrollY;
        for (int i = 0; i < this.boardCells.length; i++) {
            final RowItemView rowItemView = this.boardCells[i];
            boundary4 = rowItemView.paint(graphics, boundary4);
            boundary4.yStart = boundary4.yStart + boundary4.height;
        }
        boundary4.yStart += 8;
        final GameStopItem stopItem = (GameStopItem) this.pages[this.boardCells.length];
        Boundary b = stopItem.paint(graphics, boundary4);
        b.yStart = b.yStart + b.height + 8;
        final JokerItem jokerItem = (JokerItem) this.pages[this.boardCells.length + 1];
        b = jokerItem.paint(graphics, b);
        b.yStart = b.yStart + b.height + 8;
        final ThirteenPlusItem thirteenPlusItem = (ThirteenPlusItem) this.pages[this.boardCells.length + 2];
        b = thirteenPlusItem.paint(graphics, b);
        final Boundary boundary7 = new Boundary(b);
        boundary7.yStart = super.getHeight() - (couponInfoView.getHeight() + 1);
        boundary7.width = boundary6.width;
        final Boundary boundary8 = new Boundary(boundary7.xStart, boundary7.yStart, boundary7.width, boundary7.height + 1);
        graphics.setClip(boundary8.xStart, boundary8.yStart, boundary8.width, boundary8.height);
        graphics.setColor(16777215);
        graphics.fillRect(boundary8.xStart, boundary8.yStart, boundary8.width, boundary8.height);
        couponInfoView.paint(graphics, boundary7);
    }

    @Override
    public void keyRepeated(final int i) {
    }

    @Override
    public void keyPressed(final int keyCode) {
        boolean navigation;
        try {
            switch (keyCode) {
            case -16:
            case -8:
            case 35:
            case 42:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                navigation = false;
                break;
            default:
                navigation = true;
                break;
            }
        } catch (IllegalArgumentException e) {
            navigation = false;
        }
        this.scroll2(keyCode, navigation);
    }

    public void startBlink() {
        if (this.blinkTask != null) {
            this.stopBlink();
        }
        this.blinkTask = new BlinkTask();
        (this.timer = new Timer()).schedule(this.blinkTask, 0L, 3500L);
    }

    public void stopBlink() {
        if (this.blinkTask != null) {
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

        public void run() {
            if (this.cancelled) {
                this.cancel();
                return;
            }
            if (currentOf(this.canvas) instanceof RowItemView) {
                final RowItemView rowItemView = (RowItemView) currentOf(this.canvas);
                final Boundary bounds = rowItemView.getBounds();
                try {
                    Thread.sleep(1750L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                final int frameCount = rowItemView.getScrollSteps();
                for (int i = 0; i < frameCount; ++i) {
                    synchronized (this) {
                        if (this.cancelled) {
                            return;
                        }
                        rowItemView.scrollOffset = i;
                    }
                    this.canvas.repaint(bounds.xStart, bounds.yStart, bounds.width, bounds.height);
                    try {
                        Thread.sleep(75L);
                    } catch (InterruptedException ex4) {
                        ex4.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(1750L);
                } catch (InterruptedException ex2) {
                    ex2.printStackTrace();
                }
                rowItemView.scrollOffset = 0;
                this.canvas.repaint(bounds.xStart, bounds.yStart, bounds.width, bounds.height);
            }
        }

        public boolean cancel() {
            if (currentOf(this.canvas) instanceof RowItemView) {
                final RowItemView rowItemView = (RowItemView) currentOf(this.canvas);
                final Boundary bounds = rowItemView.getBounds();
                rowItemView.scrollOffset = 0;
                this.canvas.repaint(bounds.xStart, bounds.yStart, bounds.width, bounds.height);
            }
            return super.cancel();
        }
    }

    private SideLabel header;
    private InfoPanel infoPanel;
    private RowItemView[] boardCells = new RowItemView[13];
    private final int boardCount = this.boardCells.length;
    private final int oddsIndex = this.boardCount + 1;
    private final int summaryIndex = this.oddsIndex + 1;
    private final int footerIndex = this.summaryIndex + 1;
    private ClickableItem[] pages = new ClickableItem[this.boardCells.length + 4];
    private ClickableItem currentPage;
    private RowController host;
    private BlinkTask blinkTask;
    private Timer timer;
}

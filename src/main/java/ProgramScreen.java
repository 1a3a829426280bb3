/*
 * A list screen with one BombItem per round from the OddsController, where focus passes between
 * the list and the tab row above it. Keys go first to the selected item; only unconsumed keys move
 * focusIndex, which drives setSelectedIndex.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ProgramScreen extends BaseListScreen implements Observer {
  private OddsController model;

  public ProgramScreen(final CouponScreen coupon) {
    navigator = coupon;
  }

  public void handle(final Observable m) {
    if (m instanceof OddsController) {
      model = (OddsController) m;
      // Items are built once, from the first OddsController; later notifications only replace the
      // model and keep the existing items.
      if (items == null) {
        items = new BombItem[model.getRounds().length];
        for (int i = 0; i < model.getRounds().length; i++)
          items[i] = new BombItem(navigator, model.getRounds()[i]);
      }
    }
    // Restores focus to focusIndex when no item is selected, so a refresh keeps the highlight.
    if (getSelectedItem() == null || !getSelectedItem().selected) {
      setSelectedIndex(focusIndex);
      if (getSelectedItem() instanceof BombItem)
        ((BombItem) getSelectedItem()).setFocused(true);
    }
  }

  public final void handleGameAction(final int action) {
    final boolean consumed = getSelectedItem() == null ? false : getSelectedItem().handleTouch(action, action, true);
    if (consumed == false) {
      switch (action) {
        case Canvas.UP:
          // At the top of the list, UP hands focus to the tab row and sets focusIndex to -1.
          if (focusIndex <= 0)
            setFocusedTab(indexOfSelectedLabel());
          focusIndex = (focusIndex <= 0) ? -1 : focusIndex - 1;
          break;
        case Canvas.DOWN:
          if (focusIndex <= 0)
            setFocusedTab(-1);
          // DOWN on the last item clamps and returns before the repaint; with three items and
          // focusIndex 2, it stays 2.
          if (focusIndex >= items.length - 1) {
            focusIndex = items.length - 1;
            return;
          }
          focusIndex = (focusIndex < items.length - 1) ? focusIndex + 1 : items.length - 1;
          break;

        case Canvas.LEFT:
          super.handleGameAction(action);
          break;
        // FIRE returns after deactivating the selected item, skipping the reselect and repaint
        // below.
        case Canvas.FIRE:
          super.handleGameAction(action);
          if (getSelectedItem() != null)
            getSelectedItem().activate();
          return;
        case Canvas.RIGHT:
          super.handleGameAction(action);
          break;
        default:
          // Ignore all other keys
          break;
      }

      // The old item is deactivated first; then the newly focused item gets the same key so it
      // selects itself.
      if (getSelectedItem() != null)
        getSelectedItem().activate();

      if (focusIndex >= 0 && focusIndex < items.length)
        items[focusIndex].handleTouch(action, action, true);
    }
    setSelectedIndex(focusIndex);
    lastItemIndex = items.length - 1;
    lastFocus = 0;
    repaint();
  }

  public final void paint(final Graphics g) {
    try {
      clearBackground(g);
      // Items are stacked from scrollY downward, with an 8-pixel gap after each one.
      Boundary b = super.paintContent(g, new Boundary(0, 0, getWidth(), getHeight()));
      b.yStart = scrollY;
      if (items != null)
        for (int i = 0; i < items.length; i++) {
          b = items[i].paint(g, b);
          b.yStart += b.height + 8;
        }
    } catch (final Throwable e) {
    }
  }

  public final void updateLayout() {
    // Resets to the first item with no tab focused, and sends it a RIGHT key so it enters its
    // selected state.
    focusIndex = 0;
    for (int i = 0; i < items.length; i++)
      items[i].activate();
    setFocusedTab(-1);
    setSelectedIndex(focusIndex);
    if (getSelectedItem() != null && !getSelectedItem().selected)
      getSelectedItem().handleTouch(Canvas.RIGHT, Canvas.RIGHT, true);
    scrollY = 0;
    scrollbar.reset();
  }

  public String getSelectedLabel() {
    return "Spel-\nprogram";
  }

}

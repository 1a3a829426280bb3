/*
 * Adds tab switching to a list screen: FIRE with a negative focusIndex asks the navigator to
 * select the focused tab if it is not already open, and other game actions go to ListScreen.
 */
import javax.microedition.lcdui.Canvas;

public abstract class BaseListScreen extends ListScreen
{
    public CouponScreen navigator;

    public final void updateNavigation()
    {
        if (focusIndex < 0 && getFocusedTab() != getOpenTab()) {
            navigator.selectTab(getFocusedTab());
        }
    }

    public void handleGameAction(int action)
    {
        switch (action) {
        case Canvas.FIRE:
            updateNavigation();
            return;

        default:
            super.handleGameAction(action);
            break;
        }
    }
}

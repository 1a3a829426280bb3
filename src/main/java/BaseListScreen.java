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
        case 8:
            updateNavigation();
            return;

        default:
            super.handleGameAction(action);
            break;
        }
    }
}

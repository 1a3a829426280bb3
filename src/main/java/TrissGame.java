import javax.microedition.lcdui.Display;

/**
 * Triss (product 16), the scratch card with the X-GÅNGERVINSTEN multiplier,
 * played on a TrissCardScreen.
 */
public final class TrissGame extends WagerScreen {

    public TrissGame(Display display, DialogListener listener, boolean bClearBannerContext) {
        // Product id 16, passed both as text and as a number.
        super(display, listener, bClearBannerContext, "16", 16);
    }

    // The card's pictures, from the cache or the server
    public final void onTicketReady() {
        loader.load("graphicTriss_ver1", "trissgfx", images, this);
    }

    public final void onBeforeShow() {
        gameForm = new TrissCardScreen(this, display, gameInfo, images);
        updateLoginState();
    }

    // Shows an unpaid card with "Köp lott"
    public final void showUnpaidCard() {
        // Nine zeroed entries, one per field reached by keys 1 to 9 in TrissCardScreen.
        gameForm.onTicketChanged(new DrawInfo(gameInfo.colours, new int[9], new int[9]));
    }
}

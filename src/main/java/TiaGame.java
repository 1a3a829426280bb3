import javax.microedition.lcdui.Display;

/**
 * Tia (product 17), the scratch card with the KRONA/KLAVE double, played on
 * a TiaCardScreen.
 */
public final class TiaGame extends WagerScreen {

    /**
     * Product id 17, passed both as text and as a number.
     */
    public TiaGame(Display display, DialogListener listener, boolean bClearBannerContext) {
        super(display, listener, bClearBannerContext, "17", 17);
    }

    // The card's pictures, from the cache or the server
    public final void onTicketReady() {
        loader.load("graphicTia_ver1", "tiagfx", images, this);
    }

    public final void onBeforeShow() {
        gameForm = new TiaCardScreen(this, display, gameInfo, images);
        updateLoginState();
    }

    // Shows an unpaid card with "Köp lott"
    public final void showUnpaidCard() {
        // Ten zeroed entries, one per field; TiaCardScreen.keyPressed reaches indexes 0 to 9.
        gameForm.onTicketChanged(new DrawInfo(gameInfo.colours, new int[10], new int[10]));
    }
}

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Tia (product 17), the scratch card with the KRONA/KLAVE double, played on
 * a ScratchCardScreen. No picture pack for the card exists, so blank images
 * stand in for its art.
 */
public final class InfoScreen extends WagerScreen {

    private final Image[] images = new Image[18];

    public InfoScreen(Display display, DialogListener listener, boolean bClearBannerContext) {
        super(display, listener, bClearBannerContext, "17", 17);
    }

    public final void start() {
        refresh();
    }

    // Resumes a bought ticket: "reference,quickPick"
    public final void start(String text) {
        onSelection(text);
    }

    public final void stop() {
        dismissForm();
    }

    public final void onTicketReady() {
        for (int i = 0; i < images.length; i++) {
            images[i] = Image.createImage(1, 1);
        }
        onResult(loader, true);
    }

    public final void onBeforeShow() {
        gameForm = new ScratchCardScreen(this, display, ticket, images);
        start3();
    }

    // Shows an unpaid card with "Köp lott"
    public final void onShowResult() {
        gameForm.onTicketChanged(new DrawInfo(ticket.colours, new int[10], new int[10]));
    }

    public final void onHidden() {
        dismissForm();
    }

    public final void onResult(ErrorException error) {
        MessageScreen.getInstance().showException(display, gameForm != null ? gameForm : MessageScreen.getInstance().cancelScreen, error, null);
    }

    // "Vinstplan"
    public final void close() {
        pendingAlert = new WinScreen(ticket, ticket.colours[0], images[0], GraphicsResources.font, ticket.prizePlan, ticket.promoText, display, this);
        pendingAlert.show();
    }

    // After a declined purchase or a finished ticket: a new unpaid card
    public final void back() {
        onShowResult();
    }

    public final void cancel() {
        handleCommand(GraphicsResources.cmdHome, gameForm);
    }
}

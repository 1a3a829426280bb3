/*
 * A StryktipsetResponse built in show reports the round reply to onResult(Object, boolean), and
 * when it is ok the round becomes a Coupon drawn by an observing CouponCanvas. The pay_wager reply
 * arrives in onResponse(byte[]) instead, because sendPayment passes this controller as its
 * ResponseHandler. MessageScreen and LoginScreen also report to onResult(Object, boolean), so the
 * state byte records which dialog is open and decides what its OK or cancel means. Paying goes
 * through login when there is no customer, then a confirmation, then the request; success stores
 * the new balance, clears the coupon and shows a receipt. The canvas and coupon are null until
 * showCoupon has run, so the methods that use them need the coupon to have been shown first.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Stryktipset (tag 1) and Europatipset (tag 2): fetches the open round, shows
 * it as a CouponCanvas and pays the marked coupon. It is the host of the
 * coupon's views and keeps the focus state the rows share. Only the M-system
 * is offered: each match is marked with 1, X and/or 2.
 */
public final class RowController extends BaseController implements CommandListener, ResponseHandler {

    /**
     * Dialog states. LEAVE ends the game once its message is dismissed, and LOGIN repeats pay
     * after a successful login. CONFIRM sends the payment on OK, and TRANSFER passes the answer to
     * the base controller. In IDLE a MessageScreen answer does nothing here.
     */
    private static final byte IDLE = 0;
    private static final byte LEAVE = 1;
    private static final byte LOGIN = 2;
    private static final byte CONFIRM = 3;
    private static final byte TRANSFER = 4;

    /** The product: 1 Stryktipset (blue), 2 Europatipset (green). */
    public int productId;

    /** The cell the next entered row selects; -1 lets the direction decide. */
    public int presetIndex = -1;

    /** Whether the selection lies within the first four cells of the row. */
    public boolean firstGroupSelected;

    /** Whether the focus is on an item below the rows. */
    public boolean focusOutsideRows;

    /**
     * canvas and coupon are set by showCoupon and round by the round reply; round also supplies
     * roundId and checksum to sendPayment.
     */
    private CouponCanvas canvas;
    private Coupon coupon;
    private StryktipsetResponse round;
    private byte state = IDLE;

    public RowController(Display display, SvenskaSpelMidlet midlet, int productId) {
        super(display, midlet, true);
        // productId is sent unchanged in both the round request and the pay_wager bet.
        this.productId = productId;
    }

    public final void show() {
        // The waiting screen stays until onResult gets the round reply and either shows the coupon
        // or a leaving message.
        MessageScreen.getInstance().showWaiting(display);
        ServerGateway.getInstance().sendRequest("<get_midlet_stryktipsen ver=\"1.0\"><product_id>" + productId + "</product_id></get_midlet_stryktipsen>", new StryktipsetResponse(this));
    }

    private void showCoupon() {
        coupon = new Coupon(round);
        canvas = new CouponCanvas(this);
        addCommands(canvas);
        canvas.setCommandListener(this);
        // notifyObservers right after addObserver pushes the coupon's starting state to the canvas
        // before it is displayed; on a ChainedException only the cause is printed and the coupon
        // is shown anyway.
        coupon.addObserver(canvas);
        try {
            coupon.notifyObservers();
        } catch (ChainedException e) {
            e.cause.printStackTrace();
        }
        // This runs before setCurrent so the canvas first appears with the login or logout command
        // that matches the customer.
        updateLoginState();
        display.setCurrent(canvas);
    }

    // A message after which the game is left
    private void leave(String text) {
        // Setting LEAVE first makes the dismissal of this message, reported to onResult, run the
        // home command.
        state = LEAVE;
        MessageScreen.getInstance().showMessage(display, null, text, 2, this);
    }

    /* Rows: only the cells 1, X and 2 */

    public final int getGameType() {
        return 1;
    }

    public final boolean isCompact() {
        return true;
    }

    public final int getMarksWidth() {
        return RowItemView.columnWidth;
    }

    public final void setSelectedIndex(int index) {
        presetIndex = index;
    }

    public final void setChanged(boolean changed) {
        // Only a real change repaints; false leaves the canvas as it is.
        if (changed) {
            canvas.repaint();
        }
    }

    public final void rowEntered() {
        // Entering a row puts the focus back among the rows, so the flag is cleared before
        // blinking starts; rowLeft stops it again.
        focusOutsideRows = false;
        canvas.startBlink();
    }

    public final void rowLeft() {
        canvas.stopBlink();
    }

    // Removes every mark, the Joker and the 13+ choice
    public final void clear() {
        MatchRow[] rows = coupon.getRows();
        for (int i = 0; i < rows.length; i++) {
            rows[i].reset();
        }
        coupon.setJoker(-1);
        coupon.clearJokerNumber();
        coupon.setThirteenPlus(-1);
        coupon.setOption(-1);
        canvas.repaint();
    }

    /* Payment */

    public final void pay() {
        // With no customer the login screen opens; onResult calls pay again after a successful
        // login, so the confirmation follows without another key press.
        if (ServerGateway.getInstance().customer == null) {
            state = LOGIN;
            LoginScreen.getInstance().show(display, canvas, this);
            return;
        }
        state = CONFIRM;
        StringBuffer text = new StringBuffer("Du vill betala ");
        text.append(AppUtils.formatKronor(coupon.getTotal()));
        text.append(" f\u00f6r ").append(coupon.countRows()).append(" rader ").append(AppUtils.productName(productId)).append(".");
        text.append("\n\nBekr\u00e4fta genom att klicka OK eller klicka p\u00e5 Avbryt f\u00f6r att komma tillbaka till kupongen.");
        // setBold(0) and colour index 2 change the shared font state that the message screen then
        // draws with.
        GraphicsResources.font.setBold(0);
        GraphicsResources.font.colorIndex = 2;
        MessageScreen.getInstance().show(display, null, text.toString(), "Ok", "Avbryt", this);
    }

    private void sendPayment() {
        MessageScreen.getInstance().showWaiting(display);
        MatchRow[] rows = coupon.getRows();
        StringBuffer xml = new StringBuffer("<pay_wager ver=\"1.0\"><wager><bet product_id=\"");
        xml.append(productId).append("\" draw=\"").append(round.roundId);
        // The total is appended with ".00", so a total of 64 is sent as bet_amount="64.00".
        xml.append("\" num_draws=\"1\" bet_amount=\"").append(coupon.getTotal());
        xml.append(".00\" checksum=\"").append(round.checksum);
        xml.append("\"><bet_detail num_boards=\"1\"");
        // plus_game is written only for a positive value, so a coupon without one sends no such
        // attribute.
        if (coupon.getPlusGame() > 0) {
            xml.append(" plus_game=\"").append(coupon.getPlusGame()).append("\"");
        }
        // system carries the row count the marks make and num_selects the number of matches; each
        // match becomes one object element numbered by its rowId.
        xml.append("><board system=\"").append(coupon.countRows());
        xml.append("\" num_selects=\"").append(rows.length).append("\">");
        for (int i = 0; i < rows.length; i++) {
            xml.append("<object nr=\"").append(rows[i].rowId).append("\"><selection>");
            xml.append(marks(rows[i])).append("</selection></object>");
        }
        xml.append("</board>");
        // The Joker number is added only when coupon.joker is 1.
        if (coupon.joker == 1) {
            xml.append("<nr>").append(coupon.getJokerNumber()).append("</nr>");
        }
        xml.append("</bet_detail></bet></wager></pay_wager>");
        // Passing this as the handler sends the reply to onResponse(byte[]).
        ServerGateway.getInstance().sendToHandler(xml.toString(), this);
    }

    // The signs marked on a row, e.g. "1X"
    private String marks(MatchRow row) {
        StringBuffer signs = new StringBuffer();
        // Signs are checked as 0, 1, 2, so they always come out in label order, whatever order
        // they were marked in.
        for (int i = 0; i < 3; i++) {
            if (row.isGuarded(i)) {
                signs.append(BetRow.OPTION_LABELS[i]);
            }
        }
        return signs.toString();
    }

    public final void onResponse(byte[] data) {
        PayWagerResponse response;
        try {
            // An IOException while reading the reply shows its text over the canvas, and state is
            // left unchanged.
            response = new PayWagerResponse(new XmlReader(data), false);
        } catch (IOException e) {
            MessageScreen.getInstance().showMessage(display, canvas, ConsoleLog.messageFor(e), 2, this);
            return;
        }
        ServerResult result = response.getResult();
        if (result != null && result.code == 0) {
            // On code 0 the reply's balance replaces the stored customer balance.
            ServerGateway.getInstance().customer.balance = response.accountBalance;
            showReceipt(response);
        } else if (result != null && result.code == 20507 && !AppUtils.hasFunc(501)) {
            state = TRANSFER;
            MessageScreen.getInstance().pendingAction = "transfer";
            MessageScreen.getInstance().show(display, canvas, "Du har inte tillr\u00e4ckligt med pengar p\u00e5 ditt spelkonto. Vill du g\u00f6ra en \u00f6verf\u00f6ring?", "\u00d6verf\u00f6r", "Avbryt", this);
        } else {
            // A reply without a result element gets the default message.
            MessageScreen.getInstance().showMessage(display, canvas, result == null ? ConsoleLog.defaultMessage() : result.message, 2, this);
        }
    }

    private void showReceipt(PayWagerResponse response) {
        StringBuffer text = new StringBuffer();
        String bonus = response.bonusAmount;
        // A bonus of null, "0" or "0.00" gives the short text; a bonus of "10" gives three lines:
        // the coupon total, the discount and the amount paid.
        if (bonus == null || bonus.equals("0") || bonus.equals("0.00")) {
            text.append("Du har betalat ").append(AppUtils.productName(productId)).append(" f\u00f6r ");
            text.append(AppUtils.formatKronor(response.totalPayedAmount));
        } else {
            text.append("Du deltar med spel f\u00f6r ").append(AppUtils.formatKronor(coupon.getTotal()));
            text.append("\nRabatt ").append(AppUtils.formatKronor(bonus));
            text.append("\nDu har betalat ").append(AppUtils.formatKronor(response.totalPayedAmount));
        }
        text.append("\n\nDitt spel hittar du i <b>Mina spel</b> (i menyn). D\u00e4r kan du ocks\u00e5 r\u00e4tta spelen.");
        // clear comes after the text is built, so coupon.getTotal above is read before the marks
        // are removed.
        clear();
        MessageScreen.getInstance().showPlain(display, canvas, text.toString(), 2, this);
    }

    public final void onResult(ErrorException error) {
        // A transport error shows the exception over the canvas and leaves state unchanged.
        MessageScreen.getInstance().showException(display, canvas, error, this);
    }

    /* Results of the round request and the dialogs */

    public final void onResult(Object source, boolean ok) {
        // With ok the coupon is shown; otherwise code 20004 gives the no-open-round text, and any
        // other code gives the server's message. Either way the game is left after the message.
        if (source instanceof StryktipsetResponse) {
            round = (StryktipsetResponse) source;
            if (ok) {
                showCoupon();
            } else if (round.getResult().code == 20004) {
                leave("Det finns ingen \u00f6ppen omg\u00e5ng av " + AppUtils.productName(productId) + ". Var god f\u00f6rs\u00f6k senare.");
            } else {
                leave(round.getResult().message);
            }
        } else if (source instanceof ErrorException) {
            // An ErrorException leaves with its own message; any other Throwable leaves with the
            // default text.
            leave(((ErrorException) source).getMessage());
        } else if (source instanceof Throwable) {
            leave(ConsoleLog.defaultMessage());
        } else if (source == MessageScreen.getInstance()) {
            // LEAVE is not reset here. CONFIRM and TRANSFER go back to IDLE before acting, so a
            // later dialog is not taken as a confirmation or a transfer answer.
            if (state == LEAVE) {
                handleCommand(GraphicsResources.cmdHome, null);
            } else if (state == CONFIRM) {
                state = IDLE;
                if (ok) {
                    sendPayment();
                } else {
                    display.setCurrent(canvas);
                }
            } else if (state == TRANSFER) {
                state = IDLE;
                super.onResult(source, ok);
            }
        } else if (source == LoginScreen.getInstance()) {
            // The base controller sees every login result first; only a successful login that pay
            // started repeats pay.
            super.onResult(source, ok);
            if (state == LOGIN) {
                state = IDLE;
                if (ok) {
                    pay();
                }
            }
        } else {
            // Any other source goes to the base controller.
            super.onResult(source, ok);
        }
    }

    public final void updateLoginState() {
        if (ServerGateway.getInstance().customer == null) {
            // Removing one command before adding the other leaves exactly one of login and logout
            // on the canvas.
            canvas.removeCommand(GraphicsResources.cmdLogout);
            canvas.addCommand(GraphicsResources.cmdLogin);
        } else {
            canvas.removeCommand(GraphicsResources.cmdLogin);
            canvas.addCommand(GraphicsResources.cmdLogout);
        }
        canvas.repaint();
    }

    public final void onEnter() {
        display.setCurrent(canvas);
    }

    public final Displayable currentScreen() {
        return canvas;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == GraphicsResources.cmdHome) {
            // The home command stops the row blinking before the shared command handling leaves
            // the coupon.
            canvas.stopBlink();
        }
        handleCommand(command, displayable);
    }
}

/*
 * Plays a combined-odds game through the phone harness. events() waits for
 * AlternativesScreen.ready, and onePick() opens the first round and puts one pick on the coupon.
 * The first test removes a pick, checks the total odds against the product of the rest, changes
 * and wraps the stake, pays, then overspends and cancels the transfer. Two unit tests check
 * TipRow.wrapIndex without odds and that WagerModel stays complete after a removal. The last test
 * closes the round during payment and expects the game to end.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mixen: picks in "Alla 1X2-spel", removing a pick and the stake on "Min kupong", payment, no funds; the round closes. */
public class MixenTest {

    private static WagerModel coupon() {
        return (WagerModel) BaseScreen.slip;
    }

    /** Waits until the chosen round's events have come and AlternativesScreen shows them. */
    private static void events() throws Exception {
        AlternativesScreen canvas = (AlternativesScreen) Phone.waitFor(AlternativesScreen.class);
        long end = System.currentTimeMillis() + 30000;
        while (!canvas.ready && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        Phone.idle();
    }

    /** Opens the first round of the list and puts its first pick on the coupon ("Min Kupong"). */
    private static void onePick() throws Exception {
        Phone.waitFor(SpellListCanvas.class);
        Phone.idle();
        Phone.key(FIRE);
        events();
        Phone.key(FIRE);
        Phone.command("Min Kupong");
        Phone.waitFor(BettingScreen.class);
    }

    @Test
    public void twoPicksWithAChangedStakeArePaidThenAStakeOverTheBalanceOffersATransfer() throws Exception {
        Phone.open("Mixen");
        Phone.waitFor(SpellListCanvas.class);
        Phone.idle();
        Phone.key(FIRE);
        events();
        // Three picks on consecutive objects, each one option further right, give three
        // selections.
        Phone.keys(new int[] {FIRE, DOWN, RIGHT, FIRE, DOWN, RIGHT, FIRE});
        assertEquals(3, coupon().getSelectionCount());

        Phone.command("Min Kupong");
        Phone.waitFor(BettingScreen.class);
        BoardRow removed = coupon().getSelection(2);
        // UP, FIRE removes the third pick, and its row's option must drop back to -1.
        Phone.keys(new int[] {UP, FIRE});
        assertEquals(2, coupon().getSelectionCount());
        assertEquals(-1, removed.selectedOption);
        // The total odds must equal the product of the two remaining odds, formatted by the same
        // centsToString that turns 50 into "0.05".
        assertEquals(AppUtils.centsToString(AppUtils.oddsProduct(new String[] {
            coupon().getSelection(0).getSelectedOdds(), coupon().getSelection(1).getSelectedOdds()})), coupon().getTotalOdds());
        assertEquals("0.05", AppUtils.centsToString(50));
        Phone.keys(new int[] {DOWN, FIRE, FIRE, FIRE, DOWN, FIRE});
        assertEquals("30", coupon().getStake());

        Phone.keys(new int[] {DOWN, FIRE});
        Phone.logIn();
        Phone.message("Du vill betala ett spel f\u00f6r 30\u00a0kr");
        Phone.command("Ok");
        Phone.message("Du har betalat spel f\u00f6r 30\u00a0kr");
        // Starting from 500, paying 30 leaves 470.00, and the coupon is emptied.
        assertEquals("470.00", ServerGateway.getInstance().customer.balance);
        assertEquals(0, coupon().getSelectionCount());
        Phone.command("Ok");

        // the stake wraps at its limits: 10 - 10 gives 500, 500 + 10 gives 10
        onePick();
        Phone.keys(new int[] {DOWN, FIRE});
        assertEquals("500", coupon().getStake());
        Phone.keys(new int[] {UP, FIRE});
        assertEquals("10", coupon().getStake());
        // Pays the 500 stake against a balance of 470, so a transfer is offered; cancelling it
        // must leave both the balance and the pick unchanged.
        Phone.keys(new int[] {DOWN, FIRE, DOWN, FIRE});
        Phone.message("Du vill betala ett spel f\u00f6r 500\u00a0kr");
        Phone.command("Ok");
        Phone.message("Du har inte tillr\u00e4ckligt med pengar");
        Phone.command("\u00d6verf\u00f6r");
        Phone.waitFor(BankCardScreen.class);
        Phone.idle();
        Phone.command("Avbryt");
        Phone.waitFor(BettingScreen.class);
        assertEquals("470.00", ServerGateway.getInstance().customer.balance);
        assertEquals(1, coupon().getSelectionCount());
        Phone.command("Startsida");
        Phone.waitFor(MainScreen.class);
    }

    /** A single game's 1X2 row whose odds have not come yet keeps the pick it is given. */
    @Test
    public void aRowWithoutOddsKeepsItsPick() {
        // compactLayout is static, so it is saved and restored in finally to leave the layout as
        // other tests found it.
        boolean compact = TipRow.compactLayout;
        TipRow.compactLayout = false;
        try {
            // With no odds loaded, index 1 must come back as 1 rather than being moved.
            assertEquals(1, new TipRow().wrapIndex(1));
        } finally {
            TipRow.compactLayout = compact;
        }
    }

    /** Taking away the pick that asks for the most games leaves the others a complete coupon. */
    @Test
    public void removingThePickForThreeGamesLeavesTwoSinglesComplete() {
        WagerModel slip = new WagerModel();
        TipRow[] rows = new TipRow[3];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new TipRow();
            // Distinct round and object numbers 1 to 3 keep the rows apart; the first two rows get
            // kind 1, the third kind 3, and addSelection must return an empty string for each.
            rows[i].roundId = rows[i].objectNumber = i + 1;
            rows[i].column = 8;
            rows[i].kind = (short) (i < 2 ? 1 : 3);
            rows[i].picks[0] = "2.00";
            rows[i].selectedOption = 0;
            assertEquals("", slip.addSelection(rows[i], ""));
        }
        assertTrue(slip.isComplete());
        // With the kind-3 row removed, the two kind-1 rows must still count as a complete coupon.
        slip.removeSelection(rows[2]);
        assertTrue(slip.isComplete());
    }

    @Test
    public void aRoundThatClosesBeforePaymentEndsTheGame() throws Exception {
        Phone.open("Mixen");
        onePick();
        Phone.keys(new int[] {DOWN, DOWN, FIRE});
        Phone.logIn();
        Phone.message("Du vill betala ett spel f\u00f6r 10\u00a0kr");
        // Closes rounds on the server while the confirm dialog is open; finally reopens them so
        // later tests find an open round.
        Phone.control("GET", "/stub/rounds?open=false");
        try {
            Phone.command("Ok");
            // Two messages follow: first the game's own notice from the failed payment, then the
            // general one before the start page returns.
            Phone.message("Det finns ingen \u00f6ppen omg\u00e5ng av Mixen");
            Phone.command("Ok");
            Phone.message("Det finns ingen \u00f6ppen spelomg\u00e5ng just nu. Spelet kommer att avslutas");
            Phone.command("Ok");
            Phone.waitFor(MainScreen.class);
        } finally {
            Phone.control("GET", "/stub/rounds?open=true");
        }
    }
}

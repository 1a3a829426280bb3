/*
 * Plays the lottery game through the phone harness. choose() moves down to a row-count option,
 * fires it and waits until the screen holds a new bag. The test pays for 5 rows, then 10 rows,
 * then four bags of 15 rows until the balance can't cover a fifth. Along the way it checks each
 * price, the balance and how much the page height grows. It ends by parsing a reply that carries
 * only a result.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** Lotto with Joker: ready-made bags of 5, 10 and 15 rows, paid until the balance is short. */
public class LottoTest {

    /** Chooses the n-th row count (0: 5, 1: 10, 2: 15 rows) and returns the bag the rows screen shows. */
    private static BetBag choose(LottoRowsScreen view, int n) throws Exception {
        BetBag shown = view.game;
        for (int i = 0; i < n; i++) {
            Phone.key(DOWN);
        }
        Phone.key(FIRE);
        // Compares by identity with the bag held before the key press, so the old bag is never
        // taken as the answer; the wait is capped at 30 s.
        for (long end = System.currentTimeMillis() + 30000; (view.game == shown || view.game == null) && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        Phone.waitFor(LottoRowsScreen.class);
        return view.game;
    }

    /** The bag's Lotto bet (8 or 22). */
    private static BetSlip lotto(BetBag bag) {
        // Either bet in the bag may carry the Lotto product id, so the first bet is checked and
        // otherwise the second is returned.
        return bag.bets[0].productId == 8 || bag.bets[0].productId == 22 ? bag.bets[0] : bag.bets[1];
    }

    @Test
    public void fiveAndTenRowsArePaidForTheDrawOfTheDayUntilTheBalanceIsShort() throws Exception {
        Phone.open("Lotto");
        LottoRowsScreen view = (LottoRowsScreen) Phone.waitFor(LottoRowsScreen.class);
        Phone.idle();

        BetBag bag = choose(view, 0);
        int fiveRowsHeight = ((Integer) Phone.field(view, "contentHeight")).intValue();
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK);
        int time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        // The expected product id follows the local clock: Thursday, Friday, Saturday before 16:45
        // and Wednesday from 17:45 expect 8, and all other times expect 22.
        boolean saturdayDraw = day == Calendar.THURSDAY || day == Calendar.FRIDAY
                || day == Calendar.SATURDAY && time < 1645 || day == Calendar.WEDNESDAY && time >= 1745;
        assertEquals(saturdayDraw ? 8 : 22, bag.productId);
        assertEquals(5, bag.getNumBoards());
        // Each board in the bag's fifth row must hold seven numbers.
        assertEquals(7, lotto(bag).boards[4].numbers.length);
        assertNotNull(bag.getRound(bag.productId));
        Phone.command("Betala");
        Phone.logIn();
        // Five rows cost 35 kr, so 500 minus 35 leaves 465.00.
        assertTrue(Phone.message("Du har").startsWith("Du har betalat Lotto med Joker f\u00f6r 35\u00a0kr"));
        assertEquals("465.00", ServerGateway.getInstance().customer.balance);
        Phone.command("Ok");

        bag = choose((LottoRowsScreen) Phone.waitFor(LottoRowsScreen.class), 1);
        assertEquals(10, bag.getNumBoards());
        // on this screen a row of seven numbers takes two lines: five more rows add five such rows to the page
        assertEquals(5 * (2 * GraphicsResources.fontHeight + 3), ((Integer) Phone.field(view, "contentHeight")).intValue() - fiveRowsHeight);
        Phone.command("Betala");
        assertTrue(Phone.message("Du har").startsWith("Du har betalat Lotto med Joker f\u00f6r 60\u00a0kr"));
        // Ten rows cost 60 kr, so 465 minus 60 leaves 405.00.
        assertEquals("405.00", ServerGateway.getInstance().customer.balance);

        // Four 85 kr bags take 405 down to 65.00, which is less than one more bag, so the fifth
        // payment is refused with a transfer offer.
        for (int paid = 0; paid < 4; paid++) {
            Phone.command("Ok");
            choose((LottoRowsScreen) Phone.waitFor(LottoRowsScreen.class), 2);
            Phone.command("Betala");
            assertTrue(Phone.message("Du har").startsWith("Du har betalat Lotto med Joker f\u00f6r 85\u00a0kr"));
        }
        assertEquals("65.00", ServerGateway.getInstance().customer.balance);
        Phone.command("Ok");
        choose((LottoRowsScreen) Phone.waitFor(LottoRowsScreen.class), 2);
        Phone.command("Betala");
        assertEquals("Du har inte tillr\u00e4ckligt med pengar p\u00e5 ditt spelkonto. Vill du g\u00f6ra en \u00f6verf\u00f6ring?",
                Phone.message("Du har"));
        Phone.command("Avbryt");
        Phone.waitFor(LottoRowsScreen.class);

        // a reply with a result and no bag keeps the result for the controller
        BetBag none = new BetBag(new XmlReader(("<get_bag_response><result code=\"20004\" class=\"\" notif=\"0\">Ingen omg\u00e5ng</result>"
                + "</get_bag_response>").getBytes("ISO-8859-1")));
        assertEquals(20004, none.getResult().code);
    }
}

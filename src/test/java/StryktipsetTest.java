import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stryktipset and Europatipset: 13 rows marked with guards, the cost following them and the Joker and 13+, payment;
 *  each its own round; the Joker number and the 13+ game in Mina spel. */
public class StryktipsetTest {

    /** Opens the game and returns the coupon it shows. */
    private static Coupon open(String game) throws Exception {
        Phone.open(game);
        CouponCanvas canvas = (CouponCanvas) Phone.waitFor(CouponCanvas.class);
        return (Coupon) Phone.field(Phone.field(canvas, "host"), "coupon");
    }

    @Test
    public void aCouponWithGuardedRowsAJokerAndA13PlusGameIsPaidAndShownInMinaSpel() throws Exception {
        Coupon coupon = open("Stryktipset");
        assertTrue(coupon.getTitle().startsWith("Stryktipset"));
        // Row 1: 1, X and 2; rows 2-13: 2 (the next row keeps the column)
        Phone.keys(new int[] {FIRE, RIGHT, FIRE, RIGHT, FIRE});
        for (int i = 0; i < 12; i++) {
            Phone.keys(new int[] {DOWN, FIRE});
        }
        Phone.idle();
        assertTrue(coupon.isPayable());
        assertEquals("3", coupon.getTotal());
        // Row 13: X and 2
        Phone.keys(new int[] {LEFT, FIRE});
        Phone.idle();
        assertEquals("6", coupon.getTotal());

        // Spelstopp, Joker (Ja, number): 10 kr, 13+ (0,1): 5 kr, then "Betala"
        Phone.keys(new int[] {DOWN, DOWN, FIRE, DOWN});
        Phone.type("1234567");
        Phone.keys(new int[] {DOWN, DOWN});
        assertEquals("16", coupon.getTotal());
        Phone.key(FIRE);
        assertEquals("21", coupon.getTotal());
        Phone.keys(new int[] {DOWN, FIRE});
        Phone.logIn();
        Phone.message("Du vill betala 21\u00a0kr f\u00f6r 6 rader Stryktipset.");
        Phone.command("Ok");
        Phone.message("Du har betalat Stryktipset f\u00f6r 21\u00a0kr");
        // 479.00 is 500.00 less the 21 kr, so the account must hold 500.00 when this runs.
        assertEquals("479.00", ServerGateway.getInstance().customer.balance);
        Phone.command("Ok");
        Phone.waitFor(CouponCanvas.class);
        // After payment the coupon is cleared, so its total is back to 0.
        assertEquals("0", coupon.getTotal());
        Phone.command("Startsida");

        coupon = open("Europatipset");
        assertEquals(2, coupon.getProductId());
        assertTrue(coupon.getTitle().startsWith("Europatipset"));
        assertEquals(13, coupon.getRows().length);
        Phone.command("Startsida");

        Phone.waitFor(MainScreen.class);
        Phone.command("Mina Spel");
        Phone.logIn();
        Phone.waitFor(WagerListScreen.class);
        Phone.idle();
        // The first entry of the list is expected to be the coupon just paid.
        Phone.key(FIRE);
        Phone.idle();
        WinningsTicket details = (WinningsTicket) Phone.field(Phone.waitFor(DetailScreen.class), "content");
        assertEquals("1234567", Phone.field(details, "jokerNumber"));
        assertEquals(Integer.valueOf(1), Phone.field(details, "plusGameCount"));
    }
}

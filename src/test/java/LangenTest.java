/*
 * Plays one betting game through the phone harness and reads the shared coupon from
 * BaseScreen.slip after each key sequence. One test picks three outcomes, raises the stake, pays
 * after logging in, and checks that refresh warns before it clears the coupon. Another fills six
 * objects and checks that a seventh is refused. The last uses a control request to switch the
 * server's open round off, then back on, and checks that the game quits and later reopens.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Lången: picks on the program, the stake on "Min Kupong", payment, refresh; at most six objects; no open round. */
public class LangenTest {

    /**
     * The coupon is a static field shared by every screen, so each call reads the current slip
     * rather than a copy.
     */
    private static Wager coupon() {
        return (Wager) BaseScreen.slip;
    }

    @Test
    public void threePicksWithAChangedStakeArePaidAndRefreshClearsTheCoupon() throws Exception {
        Phone.open("L\u00e5ngen");
        Phone.waitFor(LangenProgramScreen.class);
        // FIRE picks the first object's first option; each DOWN, RIGHT…, FIRE run moves to the
        // next object and one option further right, so the second pick lands on X.
        Phone.keys(new int[] {FIRE, DOWN, RIGHT, FIRE, DOWN, RIGHT, RIGHT, FIRE});
        Phone.idle();
        assertEquals(3, coupon().getSelectionCount());
        assertEquals("X", BetRow.OPTION_LABELS[coupon().getSelection(1).selectedOption]);

        Phone.command("Min Kupong");
        Phone.waitFor(BettingScreen.class);
        Phone.keys(new int[] {FIRE, FIRE, DOWN, FIRE});
        Phone.idle();
        assertEquals("20", coupon().getStake());
        Phone.keys(new int[] {DOWN, FIRE});
        Phone.logIn();
        Phone.message("Du vill betala ett spel f\u00f6r 20\u00a0kr");
        Phone.command("Ok");
        Phone.message("Du har betalat spel f\u00f6r 20\u00a0kr");
        // Starting from 500, paying 20 leaves 480.00, and a paid coupon is emptied.
        assertEquals("480.00", ServerGateway.getInstance().customer.balance);
        assertEquals(0, coupon().getSelectionCount());
        Phone.command("Ok");

        Phone.waitFor(LangenProgramScreen.class);
        Phone.idle();
        Phone.key(FIRE);
        Phone.idle();
        assertEquals(1, coupon().getSelectionCount());
        Phone.command("Uppdatera");
        // Refresh on a non-empty coupon warns first: Avbryt keeps the pick, while OK clears it.
        assertEquals("Din kupong kommer att rensas", Phone.message());
        Phone.command("Avbryt");
        Phone.waitFor(LangenProgramScreen.class);
        assertEquals(1, coupon().getSelectionCount());
        Phone.command("Uppdatera");
        Phone.message("Din kupong kommer att rensas");
        Phone.command("OK");
        Phone.idle();
        assertEquals(0, coupon().getSelectionCount());
        // The list shows again 2.5 s after the reload (LangenController.run)
        Thread.sleep(2500);
        Phone.waitFor(LangenProgramScreen.class);
        Phone.command("Startsida");
    }

    @Test
    public void aSeventhObjectIsRefused() throws Exception {
        Phone.open("L\u00e5ngen");
        Phone.waitFor(LangenProgramScreen.class);
        Phone.key(FIRE);
        // One FIRE followed by five DOWN, FIRE pairs picks an option on each of six objects, which
        // is the coupon's limit.
        for (int i = 0; i < 5; i++) {
            Phone.keys(new int[] {DOWN, FIRE});
        }
        Phone.idle();
        assertEquals(6, coupon().getSelectionCount());
        Phone.keys(new int[] {DOWN, FIRE});
        assertEquals("Du kan inte spela p\u00e5 fler omg\u00e5ngar", Phone.message());
        Phone.command("Ok");
        Phone.waitFor(LangenProgramScreen.class);
        assertEquals(6, coupon().getSelectionCount());
        // The refused seventh object keeps -1, which the code uses for no option chosen.
        assertEquals(-1, BaseScreen.rounds[6].selectedOption);
        Phone.command("Startsida");
    }

    @Test
    public void withoutAnOpenRoundTheGameEndsAndOpensAgainWithTheRound() throws Exception {
        Phone.start();
        // Tells the server to report no open round, so the game quits to the start page;
        // re-enabling rounds lets FIRE on the still-focused entry open it again.
        Phone.control("GET", "/stub/rounds?open=false");
        Phone.open("L\u00e5ngen");
        Phone.message("Det finns ingen \u00f6ppen spelomg\u00e5ng just nu. Spelet kommer att avslutas");
        Phone.command("Ok");
        Phone.waitFor(MainScreen.class);
        Phone.control("GET", "/stub/rounds?open=true");
        Phone.key(FIRE);
        Phone.waitFor(LangenProgramScreen.class);
        Phone.idle();
        assertNotNull(BaseScreen.rounds[0]);
        Phone.command("Startsida");
    }
}

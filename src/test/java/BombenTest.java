import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Bomben: program, scores, coupon and payment; a coupon over the limits is refused before it is sent. */
public class BombenTest {

    /** A: home 0,1 away 1; B: home 0 away 0,1; C: home 2 away 2 = 2 x 2 x 1 rows. */
    private static final int[] FOUR_ROWS = {FIRE, DOWN, FIRE, RIGHT, FIRE, RIGHT,
        FIRE, RIGHT, FIRE, DOWN, FIRE, RIGHT, DOWN, DOWN, FIRE, RIGHT, FIRE};

    /** Home 0,1 and away 0,1 on one match (4 rows), then on to the next match. */
    private static final int[] TWO_BY_TWO = {FIRE, RIGHT, FIRE, DOWN, FIRE, LEFT, FIRE, RIGHT, RIGHT};

    /** Home 0..4 and away 0..4 on one match (25 rows), then on to the next match. */
    private static final int[] FIVE_BY_FIVE = {FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, RIGHT,
        FIRE, UP, FIRE, UP, FIRE, UP, FIRE, UP, FIRE, RIGHT};

    /** Opens Bomben, chooses the first round and returns its round; the scores page shows. */
    private static BetRound chooseRound() throws Exception {
        Phone.open("Bomben");
        Phone.waitFor(ProgramScreen.class);
        Phone.idle();
        Phone.key(FIRE);
        GameOptionsPage options = (GameOptionsPage) Phone.waitFor(GameOptionsPage.class);
        OddsController controller = (OddsController) Phone.field(options.navigator, "controller");
        return controller.getCurrentRound();
    }

    /** Moves from the top of "Min Kupong" to the stake's "+" button (icon, odds, three matches, then the panel). */
    private static void toStake() throws Exception {
        Phone.keys(new int[] {DOWN, DOWN, DOWN, DOWN, DOWN, DOWN});
    }

    @Test
    public void aCouponWithSeveralScoresPerTeamIsPaidAfterLogin() throws Exception {
        BetRound round = chooseRound();
        Phone.keys(FOUR_ROWS);
        assertEquals(4, round.getCombinations());

        Phone.command("Min Kupong");
        Phone.waitFor(MyCouponPage.class);
        // 4 rows at 1 kr each. The "+" doubles the stake to 2 kr a row, giving 8.
        assertEquals(4, round.getTotalStake());
        toStake();
        Phone.key(FIRE);
        assertEquals(8, round.getTotalStake());

        Phone.keys(new int[] {DOWN, DOWN, FIRE});
        Phone.logIn();
        String text = Phone.message("Du vill");
        assertTrue(text, text.startsWith("Du vill betala ett spel f\u00f6r 8\u00a0kr"));
        Phone.command("Ok");
        text = Phone.message("Du har");
        assertTrue(text, text.startsWith("Du har betalat spel f\u00f6r 8\u00a0kr"));
        // 500 kr minus 8 kr.
        assertEquals("492.00", ServerGateway.getInstance().customer.balance);
        Phone.command("Ok");
        Phone.waitFor(ProgramScreen.class);
        Phone.command("Startsida");
    }

    @Test
    public void couponsOverTenThousandRowsOr25000KrAreRefusedBeforeSending() throws Exception {
        BetRound round = chooseRound();
        Phone.keys(FIVE_BY_FIVE);
        Phone.keys(FIVE_BY_FIVE);
        Phone.keys(FIVE_BY_FIVE);
        // 25 x 25 x 25 = 15625 rows, over the 10000-row limit.
        assertEquals(15625, round.getCombinations());
        Phone.command("Min Kupong");
        Phone.waitFor(MyCouponPage.class);
        Phone.command("Betala");
        String text = Phone.message();
        // indexOf > 0 requires the phrase to appear after some leading text.
        assertTrue(text, text.indexOf("Det totala antalet rader f\u00e5r inte \u00f6verstiga 10000") > 0);
        assertTrue(text, text.indexOf("Ditt system best\u00e5r av 15625 antal rader") > 0);
        Phone.command("Ok");
        Phone.waitFor(MyCouponPage.class);
        Phone.command("Startsida");

        round = chooseRound();
        Phone.keys(TWO_BY_TWO);
        Phone.keys(TWO_BY_TWO);
        Phone.keys(TWO_BY_TWO);
        Phone.command("Min Kupong");
        Phone.waitFor(MyCouponPage.class);
        toStake();
        Phone.keys(new int[] {DOWN, FIRE});
        // 4 x 4 x 4 = 64 rows at 500 kr = 32 000 kr, over the 25 000 kr limit.
        assertEquals(64 * 500, round.getTotalStake());
        Phone.command("Betala");
        // No-break spaces are replaced so "25 000" matches with plain spaces.
        text = Phone.message().replace('\u00a0', ' ');
        assertTrue(text, text.indexOf("Den totala insatsen f\u00e5r inte \u00f6verstiga 25 000 kr. Ditt vad \u00e4r just nu v\u00e4rt 32 000 kr") > 0);
        // No customer means no login happened: the refusal came before anything was sent.
        assertEquals(null, ServerGateway.getInstance().customer);
        Phone.command("Ok");
        Phone.waitFor(MyCouponPage.class);
        Phone.command("Startsida");
    }
}

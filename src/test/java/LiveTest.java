import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/**
 * Live: a running match's odds by the notification long-poll, a live bet paid with prepare_bet, the latest goals;
 * odds that move while the coupon shows are refused, and the coupon takes the new ones.
 * The stand-in moves live odds every fifth match minute (75 s) and on goals.
 */
public class LiveTest {

    private static WagerModel coupon() {
        return (WagerModel) BaseScreen.slip;
    }

    /** Opens Live from the start page and, once the list has come, its first running match; returns its 1X2 row. */
    private static TipRow openFirstMatch() throws Exception {
        Phone.start("--seed=1");   // the same goals on every day: the first match's odds for its home win move
        String[] titles = (String[]) Phone.field(Phone.home(), "titles");
        int live = 0;
        // Live's entry title begins with "Live: " and carries the match after it, so it is found
        // by prefix; with no such title the loop runs past the array and throws.
        while (!titles[live].startsWith("Live: ")) {
            live++;
        }
        Phone.open(titles[live]);
        SpellListCanvas list = (SpellListCanvas) Phone.waitFor(SpellListCanvas.class);
        long end = System.currentTimeMillis() + 30000;
        // lastFocus stays at or below 0 until the list has entries. The 30 s limit keeps a list
        // that never comes from hanging here; the test then fails at the FIRE.
        while (((Integer) Phone.field(list, "lastFocus")).intValue() <= 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        Phone.idle();
        Phone.key(FIRE);
        Phone.waitFor(AlternativesScreen.class);
        end = System.currentTimeMillis() + 30000;
        // The match's rows come from the server after the screen shows.
        while (BaseScreen.rounds[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertNotNull(BaseScreen.rounds[0]);
        return (TipRow) BaseScreen.rounds[0];
    }

    /** Betala on "Min Kupong" (the focus is on "+"): confirms and returns the answer; logs in the first time. */
    private static String pay() throws Exception {
        // From the focus on "+", two DOWNs reach Betala.
        Phone.keys(new int[] {DOWN, DOWN, FIRE});
        if (ServerGateway.getInstance().customer == null) {
            Phone.logIn();
        }
        Phone.message("Du vill betala ett spel f\u00f6r 10\u00a0kr");
        Phone.command("Ok");
        Phone.idle();
        return Phone.message();
    }

    /** Pays; a goal in these seconds moves the odds, then the coupon has taken them and the next try goes through. */
    private static void payUntilPaid() throws Exception {
        String answer = pay();
        // An answer that starts with "Oddset" is the refusal for moved odds. This allows at most
        // two retries, three tries in all.
        for (int i = 0; i < 2 && answer.startsWith("Oddset"); i++) {
            Phone.command("Ok");
            Phone.waitFor(BettingScreen.class);
            answer = pay();
        }
        assertTrue(answer, answer.startsWith("Du har betalat spel f\u00f6r 10\u00a0kr"));
        assertEquals(0, coupon().getSelectionCount());
    }

    /** The long-polls that the stand-in has answered. */
    private static int polls() throws Exception {
        // Every answered long-poll writes one " notification (" to the log. With limit -1, split
        // keeps trailing empty pieces, so 3 marks give 4 pieces and the count is 3. ISO-8859-1
        // maps every byte to a char, so no byte can stop the read.
        return new String(Files.readAllBytes(Paths.get("target/test-server.log")), "ISO-8859-1").split(" notification \\(", -1).length - 1;
    }

    @Test
    public void theOddsFollowTheLongPollAndALiveBetIsPaid() throws Exception {
        TipRow row = openFirstMatch();
        // The copy lets a change to row.picks show, even when the odds are written into the same
        // array.
        String[] odds = (String[]) row.picks.clone();
        String comment = row.infoText;
        // 90 s covers one 75 s odds move plus slack.
        long end = System.currentTimeMillis() + 90000;
        while (Arrays.equals(odds, row.picks) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertFalse(Arrays.toString(odds), Arrays.equals(odds, row.picks));
        assertFalse(comment, comment.equals(row.infoText));

        Phone.key(FIRE);
        assertEquals(1, coupon().getSelectionCount());
        Phone.command("Min Kupong");
        Phone.waitFor(BettingScreen.class);
        payUntilPaid();
        // 500 - 10 = 490.00.
        assertEquals("490.00", ServerGateway.getInstance().customer.balance);
        Phone.command("Ok");

        Phone.waitFor(SpellListCanvas.class);
        // to "Spelalt" and back twice within the list timer's first seconds: one timer is left to reload the list
        for (int i = 0; i < 2; i++) {
            Phone.command("Spelalt");
            Phone.waitFor(AlternativesScreen.class);
            Phone.command("Spelprg");
            Phone.waitFor(SpellListCanvas.class);
        }
        Thread.sleep(7000);
        // The two round trips would start extra list timers; only one thread may be left on the
        // controller.
        assertEquals(1, Phone.threads(BaseScreen.controller));
        Phone.command("Sen. m\u00e5len");
        SportsStandingsScreen goals = (SportsStandingsScreen) Phone.waitFor(SportsStandingsScreen.class);
        Phone.idle();
        assertTrue(((String) Phone.field(goals, "updatedTime")).startsWith(" "));
        Object refresh = Phone.field(goals, "refreshThread");
        Phone.key(DOWN);
        // A key press must not restart the goals refresh: the thread object stays the same.
        assertSame(refresh, Phone.field(goals, "refreshThread"));
        // Betala on the empty coupon asks the long-poll again: its replies are read into the new rows and it is held
        Phone.command("Min Kupong");
        Phone.waitFor(BettingScreen.class);
        Phone.keys(new int[] {DOWN, DOWN, FIRE});
        Phone.message("Kupongen kan inte betalas.");
        Phone.command("Ok");
        // The 3 s lets the poll asked by Betala settle. At most 2 polls in the next 5 s shows the
        // long-poll is held, not repeated in a loop.
        Thread.sleep(3000);
        int polls = polls();
        Thread.sleep(5000);
        assertTrue(polls() - polls + " polls in 5 s", polls() - polls <= 2);
        assertNotNull(BaseScreen.rounds[0]);
        Phone.command("Startsida");
        Phone.waitFor(MainScreen.class);
    }

    @Test
    public void oddsThatMoveWhileTheCouponShowsAreRefusedAndTheCouponTakesTheNewOnes() throws Exception {
        openFirstMatch();
        Phone.key(FIRE);
        Phone.command("Min Kupong");
        Phone.waitFor(BettingScreen.class);
        BoardRow pick = coupon().getSelection(0);
        String odds = pick.getSelectedOdds();
        // 80 s is longer than the 75 s odds interval, so the pick's odds move at least once while
        // the coupon shows.
        Thread.sleep(80000);

        assertTrue(pay().startsWith("Oddset f\u00f6r "));
        Phone.command("Ok");
        Phone.waitFor(BettingScreen.class);
        // The pick whose odds moved is marked. With one pick, the total odds equal its odds.
        assertTrue(pick.highlighted);
        assertFalse(odds, odds.equals(pick.getSelectedOdds()));
        assertEquals(pick.getSelectedOdds(), coupon().getTotalOdds());
        payUntilPaid();
        Phone.command("Ok");
        Phone.waitFor(SpellListCanvas.class);
        Phone.command("Startsida");
        Phone.waitFor(MainScreen.class);
    }
}

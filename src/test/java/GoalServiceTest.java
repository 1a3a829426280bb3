/*
 * Drives the goal service through the phone harness. open() reaches the game list and answers the
 * interval prompt when it appears. waitIdle() lets the poller finish its request before more keys
 * are sent. The first test checks the stored interval and the delay before the first request. It
 * then checks that narrowing the leagues moves focus and selection, that logging in fills the paid
 * history, and that returning from the guide leaves one update thread. The second test finds two
 * matches without events and checks that opening the second one collapses the first.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Målservice: the update interval, the score tree polled at it, "Välj ligor", the customer's bets under "Mina spel". */
public class GoalServiceTest {

    /** Opens Målservice from the start page; the first time it asks the update interval, answered "30 sek". */
    private static GameListScreen open() throws Exception {
        Phone.home();
        Phone.command("M\u00e5lservice");
        long end = System.currentTimeMillis() + 30000;
        // Polls every 100 ms for up to 30 s, because the interval prompt appears only on some
        // openings; either screen ends the wait.
        while (!(Phone.current() instanceof UpdateIntervalScreen || Phone.current() instanceof GameListScreen)) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        if (Phone.current() instanceof UpdateIntervalScreen) {
            // DOWN then FIRE picks the second interval entry, which the test later reads back from
            // the record store as "1".
            Phone.keys(new int[] {DOWN, FIRE});
        }
        Phone.idle();
        return (GameListScreen) Phone.waitFor(GameListScreen.class);
    }

    private static void waitIdle(GameEventPoller model) throws Exception {
        Phone.idle();
        // There is no timeout here, so a poller that never clears busy makes the test hang rather
        // than fail.
        while (model.busy) {
            Thread.sleep(100);
        }
    }

    @Test
    public void scoresArePolledAtTheChosenIntervalLeaguesNarrowTheListAndOwnBetsAreShown() throws Exception {
        GameListScreen list = open();
        assertEquals("1", AppUtils.readRecordString("interval"));
        GameEventPoller model = (GameEventPoller) Phone.field(list, "model");
        TreeNode football = (TreeNode) model.activeGames.elementAt(0);
        assertEquals("<b>Fotboll</b>", football.label);
        // A fresh list is expected to focus index 3; after the leagues are narrowed, the same
        // field is expected to be 2.
        assertEquals(3, list.lastFocus);

        long shown = System.currentTimeMillis();
        // Measures the time from the list being shown to the first request: it must pass 25 s and
        // stay under 40 s, which brackets the 30 s interval answered in open().
        while (model.requestCount == 0) {
            assertTrue(System.currentTimeMillis() - shown < 40000);
            Thread.sleep(100);
        }
        assertTrue(System.currentTimeMillis() - shown > 25000);
        waitIdle(model);

        Phone.command("V\u00e4lj ligor");
        Phone.waitFor(LeagueChoiceScreen.class);
        // DOWN, FIRE toggles the second league off, so only the first football league stays
        // selected, as the asserts below check.
        Phone.keys(new int[] {DOWN, FIRE});
        Phone.command("Tillbaka");
        Phone.waitFor(GameListScreen.class);
        assertEquals(2, list.lastFocus);
        assertTrue(((TreeNode) football.children.elementAt(0)).selected);
        assertFalse(((TreeNode) football.children.elementAt(1)).selected);

        waitIdle(model);
        // Moves focus across to the customer's bets and fires; that view needs a login, which
        // Phone.logIn() answers before the history is read.
        Phone.keys(new int[] {UP, RIGHT, RIGHT, RIGHT, FIRE});
        Phone.logIn();
        waitIdle(model);
        Phone.waitFor(GameListScreen.class);
        // The first history node holds the paid bets; stakes are compared as formatted strings,
        // and the first row is expected to hold 13 match children.
        TreeNode paid = (TreeNode) model.historyGames.elementAt(0);
        assertEquals(3, paid.children.size());
        SelectableRow stryktipset = (SelectableRow) paid.children.elementAt(0);
        assertEquals("Stryktipset, M12", stryktipset.label);
        assertEquals("12.00", stryktipset.stake);
        assertTrue(stryktipset.winnings.endsWith("kr"));
        assertEquals(13, stryktipset.children.size());
        assertTrue(((MatchNode) stryktipset.children.elementAt(0)).selection.startsWith("("));
        assertEquals("64.00", ((SelectableRow) paid.children.elementAt(1)).stake);
        assertEquals("50.00", ((SelectableRow) paid.children.elementAt(2)).stake);

        // Back from "Om Mobilspel" on "Sen. m\u00e5len" to that tab; each tab shown runs one update thread
        waitIdle(model);
        Phone.keys(new int[] {UP, LEFT, FIRE});
        waitIdle(model);
        Phone.command("Om Mobilspel");
        Phone.idle();
        Phone.waitFor(GuideScreen.class);
        Phone.command("Avbryt");
        waitIdle(model);
        assertEquals("Senaste m\u00e5l", Phone.field(Phone.waitFor(GameListScreen.class), "title"));
        long end = System.currentTimeMillis() + 10000;
        // Update threads from earlier tabs may take a moment to end, so the count is polled for up
        // to 10 s before exactly one is required.
        while (Phone.threads(list) > 1 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(1, Phone.threads(list));

        Phone.command("Startsida");
        Phone.waitFor(MainScreen.class);
    }

    @Test
    public void aMatchOpensWhileAnotherWithoutEventsIsOpen() throws Exception {
        GameListScreen list = open();
        GameEventPoller model = (GameEventPoller) Phone.field(list, "model");
        // Takes the first league of the first active sport; the loop below needs at least two of
        // its matches with null items, or elementAt throws.
        TreeNode league = (TreeNode) ((TreeNode) model.activeGames.elementAt(0)).children.elementAt(0);
        int first = -1;
        int second = -1;
        for (int i = 0; second < 0; i++) {
            if (((MatchNode) league.children.elementAt(i)).match.items == null) {
                if (first < 0) {
                    first = i;
                } else {
                    second = i;
                }
            }
        }

        // DOWN, FIRE expands the league, first+1 DOWNs reach the first event-less match, and
        // second-first more reach the second; with first 2 and second 5, that is 3 DOWNs and then
        // 3 more.
        Phone.keys(new int[] {DOWN, FIRE});
        for (int i = 0; i <= first; i++) {
            Phone.key(DOWN);
        }
        Phone.key(FIRE);
        for (int i = first; i < second; i++) {
            Phone.key(DOWN);
        }
        Phone.key(FIRE);
        // Opening the second match must collapse the first.
        assertFalse(((TreeNode) league.children.elementAt(first)).expanded);
        assertTrue(((TreeNode) league.children.elementAt(second)).expanded);

        Phone.command("Startsida");
        Phone.waitFor(MainScreen.class);
    }
}

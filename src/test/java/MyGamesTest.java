/*
 * Drives the MIDlet from the start page into Mina Spel, logs in, and checks the wager list against
 * the server's data: four resolved wagers with product ids 8, 5, 30 and 1, and a balance of
 * 500.00. The detail helper opens the focused wager with FIRE, checks which view class it got,
 * goes back and moves the focus down. Because of that, the four detail calls must follow list
 * order. A failing detail request, fed directly to a new WinningsTicket, must then show as a
 * message dialog whose Ok leads back to the list.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Mina spel: the wager list with the balance, each wager's detail per product, and back. */
public class MyGamesTest {

    /** Opens the focused wager's detail, checks it is the product's view, and returns to the list. */
    private static BetTicket detail(Class view) throws Exception {
        // FIRE opens the wager under the focus, and idle waits for the detail request to finish
        // before the content field is read.
        Phone.key(FIRE);
        Phone.idle();
        BetTicket content = (BetTicket) Phone.field(Phone.waitFor(DetailScreen.class), "content");
        assertTrue(view.isInstance(content));
        // completedDraws shows the detail data arrived, and a positive contentHeight shows the
        // paint in waitFor laid it out.
        assertTrue(content.completedDraws);
        assertTrue(content.contentHeight > 0);
        Phone.command("Tillbaka");
        Phone.waitFor(WagerListScreen.class);
        // Moving down leaves the focus on the next wager, so each call opens the one after the
        // last.
        Phone.key(DOWN);
        return content;
    }

    @Test
    public void theSettledWagersAreListedWithTheBalanceAndEachShowsItsRowsAndResult() throws Exception {
        Phone.home();
        Phone.command("Mina Spel");
        Phone.logIn();
        Phone.idle();
        WagerListScreen list = (WagerListScreen) Phone.waitFor(WagerListScreen.class);
        WagerInfo[] wagers = (WagerInfo[]) Phone.field(list, "wagers");
        assertEquals(4, wagers.length);
        assertEquals("500.00", ServerGateway.getInstance().customer.balance);
        // These are the expected product ids in list order, so index 0 is the first listed wager.
        int[] products = {8, 5, 30, 1};
        for (int i = 0; i < wagers.length; i++) {
            assertEquals(products[i], wagers[i].getProductId());
            assertTrue(wagers[i].resolved);
        }

        // The cast types follow list order: product 8 must open a LottoResultView, 5 a
        // BetResultScreen, 30 a CouponDetailScreen and 1 a WinningsTicket.
        LottoResultView lotto = (LottoResultView) detail(LottoResultView.class);
        assertEquals(5, lotto.rows.length);
        assertEquals(7, lotto.rows[0].length);
        assertEquals(7, lotto.jokerRow.length());
        BetResultScreen langen = (BetResultScreen) detail(BetResultScreen.class);
        assertEquals(3, langen.numSelects);
        assertTrue(langen.boardNames[0].startsWith("1. "));
        assertNotNull(langen.boardOutcomes[0]);
        CouponDetailScreen bomben = (CouponDetailScreen) detail(CouponDetailScreen.class);
        assertEquals("0,1", ((String[]) Phone.field(bomben, "homeAlts"))[2]);
        WinningsTicket stryktipset = (WinningsTicket) detail(WinningsTicket.class);
        Object[] rows = (Object[]) Phone.field(stryktipset, "matchRows");
        // Index 12 is the thirteenth and last match row.
        assertNotNull(Phone.field(rows[12], "homeName"));
        assertNotNull(Phone.field(rows[12], "matchName"));

        // A detail request that fails shows its error, and Ok returns to the list
        new WinningsTicket(Display.getDisplay(Phone.midlet()), DetailScreen.getInstance(), wagers[3])
                .onResult(new ErrorException("Ingen kontakt med servern."));
        // onResult with an ErrorException puts the error text in a message dialog.
        assertEquals("Ingen kontakt med servern.", Phone.message());
        Phone.command("Ok");
        Phone.waitFor(WagerListScreen.class);

        Phone.command("Tillbaka");
        Phone.waitFor(MainScreen.class);
    }
}

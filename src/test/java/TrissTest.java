import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Triss: cards bought, scratched and finished until a loss and a win; the win multiplied and credited. */
public class TrissTest {

    /** Lets the auto-scratch uncover the whole card, reveals it, and presses a key: no second "Vann jag?" is offered. */
    private static void revealOnce(TrissCardScreen card) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !card.animator.allVisited() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        Phone.command("Vann jag?");
        Phone.key(Canvas.KEY_NUM5);
        boolean again = true;
        try {
            Phone.command("Vann jag?");
        } catch (AssertionError e) {
            again = false;
        }
        assertFalse("Vann jag? offered again after the reveal", again);
    }

    @Test
    public void cardsAreScratchedUntilALossAndAWinAndTheMultipliedWinIsCredited() throws Exception {
        Phone.start("--seed=1");   // the stand-in draws the same cards on every run: a loss and a win among the first
        Phone.open("Triss");
        TrissCardScreen card = (TrissCardScreen) Phone.waitFor(TrissCardScreen.class);
        Phone.idle();
        // a game.dll error without an action field is shown as a technical error
        card.session.onResponse("rc=1&message=Fel".getBytes("ISO-8859-1"));
        assertEquals("Tekniskt fel! V\u00e4nligen f\u00f6rs\u00f6k igen.", Phone.message());
        Phone.command("Ok");
        Phone.waitFor(TrissCardScreen.class);
        // painting restarted while it runs: the former painter stops
        Thread painter = (Thread) Phone.field(card, "repaintThread");
        card.startRepainting(40);
        Thread.sleep(200);
        assertFalse(painter.isAlive());
        Phone.command("Vinstplan");
        Phone.waitFor(PrizePlanScreen.class);
        Phone.command("Tillbaka");
        Phone.waitFor(TrissCardScreen.class);
        Phone.command("K\u00f6p lott");
        Phone.logIn();
        Phone.waitFor(TrissCardScreen.class);

        boolean lost = false;
        boolean won = false;
        for (int n = 0; n < 16 && !(lost && won); n++) {
            double before = Phone.balance();
            Phone.command("K\u00f6p lott");
            assertEquals("Du vill betala en Triss f\u00f6r 25 kr. Observera att k\u00f6pt lott inte g\u00e5r att annullera.", Phone.message());
            Phone.command("K\u00f6p");
            String receipt = Phone.message("Du har");
            assertTrue(receipt, receipt.startsWith("Du har betalat en Triss f\u00f6r 25 kr. Pengarna har dragits fr\u00e5n ditt spelkonto."));
            double paid = Phone.balance();
            assertEquals(before - 25, paid, 0.001);
            Phone.command("Ok");
            Phone.waitFor(TrissCardScreen.class);
            DrawInfo ticket = card.ticket;

            Phone.command("Autoskrap");
            if (n == 0) {
                revealOnce(card);
            } else {
                Phone.command("Vann jag?");
            }
            if (!ticket.hasDraw()) {
                Phone.noWin(card, paid);
                lost = true;
            } else {
                int prize = card.gameInfo.symbolIds[ticket.drawIndex];
                assertTrue(card.message, card.message.endsWith("\nMultiplicera din vinst!"));
                Phone.command("Multiplicera");
                Phone.command("Autoskrap");
                revealOnce(card);
                Phone.idle();
                assertEquals(prize * (ticket.rowNumbers[ticket.rowIndex] + 1), ticket.totalWin);
                if (ticket.getDrawValue() == 0) {
                    assertTrue(card.message, card.message.indexOf("Du vann totalt " + AppUtils.formatKronor("" + ticket.totalWin)) >= 0);
                    assertEquals(paid + ticket.totalWin, Phone.balance(), 0.001);
                    won = true;
                }
                Phone.command("Ok");
                Phone.message();
            }
            Phone.command("Ok");
            Phone.waitFor(TrissCardScreen.class);
            assertTrue(card.ticket.isDefault);
        }
        assertTrue("a loss and a win in 16 cards", lost && won);
        // the symbol strip: one frame per symbol, from the card's picture pack
        assertEquals(0, card.images[11].getHeight() % card.gameInfo.symbolIds.length);
        // a reply whose message holds an equals sign: the key ends at the first one
        assertEquals("2 x 25 = 50 kr", new PropertyFile(true, "&", "rc=0&message=2+x+25+%3D+50+kr".getBytes()).getProperty("message"));
    }
}

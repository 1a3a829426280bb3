/*
 * Buys Tia cards one at a time until it has seen both a loss and a win, scratching each with
 * Autoskrap and checking its outcome. A win is doubled with Dubblera, and the heads-or-tails text
 * and the credited total are checked against TiaCardScreen's own static methods. The buy helper
 * checks the confirmation, the receipt with the card's control number, and the 10 kr charge. Then
 * one card is bought and left unscratched, resumed from Mina Spel and finished. The server log
 * must show the card pictures fetched only once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Tia: cards bought, scratched and finished until a loss and a win (with Dubblera); a bought card resumed from Mina spel
 *  with the card's pictures from the cache. */
public class TiaTest {

    /** Buys the card on show: the confirmation, the receipt, 10 kr off the balance. */
    private static DrawInfo buy(TiaCardScreen card) throws Exception {
        // The balance before buying, compared once the receipt is showing.
        double before = Phone.balance();
        Phone.command("K\u00f6p lott");
        assertEquals("Du vill betala en Tia-lott f\u00f6r 10 kr. Observera att k\u00f6pt lott inte g\u00e5r att annullera.", Phone.message());
        Phone.command("K\u00f6p");
        // Waits past any earlier message until the receipt text appears.
        String receipt = Phone.message("Du har");
        assertTrue(receipt, receipt.startsWith("Du har betalat en Tia-lott f\u00f6r 10 kr. Pengarna har dragits fr\u00e5n ditt spelkonto."));
        // card.ticket is read after the purchase, so its label is the new card's control number.
        assertTrue(receipt, receipt.endsWith("Lottens kontrollnr \u00e4r " + card.ticket.label + "."));
        assertEquals(before - 10, Phone.balance(), 0.001);
        Phone.command("Ok");
        Phone.waitFor(TiaCardScreen.class);
        return card.ticket;
    }

    @Test
    public void cardsAreScratchedUntilALossAndAWinTheWinDoubledOrNotIsCreditedAndABoughtCardIsResumed() throws Exception {
        Phone.open("Tia");
        Phone.waitFor(TiaCardScreen.class);
        Phone.idle();
        Phone.command("Vinstplan");
        Phone.waitFor(PrizePlanScreen.class);
        Phone.command("Tillbaka");
        Phone.waitFor(TiaCardScreen.class);
        Phone.command("K\u00f6p lott");
        Phone.logIn();
        TiaCardScreen card = (TiaCardScreen) Phone.waitFor(TiaCardScreen.class);
        boolean lost = false;
        boolean won = false;
        // At most 40 cards; the loop stops early once both outcomes have been seen.
        for (int n = 0; n < 40 && !(lost && won); n++) {
            DrawInfo ticket = buy(card);
            // The balance after paying, which any win is added to.
            double paid = Phone.balance();
            Phone.command("Autoskrap");
            Phone.command("Vann jag?");
            // A ticket without a draw is a loss, so noWin checks the text and that the balance did
            // not change.
            if (!ticket.hasDraw()) {
                Phone.noWin(card, paid);
                lost = true;
            } else {
                // The base prize is the symbol value at the ticket's drawIndex. For example, a
                // value of 20 is credited as 40 if doubled and 20 if not.
                int prize = card.gameInfo.symbolIds[ticket.drawIndex];
                assertTrue(card.message, card.message.startsWith("Grattis! "));
                Phone.command("Dubblera");
                Phone.command("Autoskrap");
                Phone.command("Vann jag?");
                // 0 from getHeadsTailsResult means KRONA, and any other value means KLAVE.
                boolean doubled = TiaCardScreen.isDoubled(ticket);
                String side = TiaCardScreen.getHeadsTailsResult(ticket) == 0 ? "KRONA" : "KLAVE";
                assertEquals(side + (doubled ? " dubblerade din vinst!" : " dubblerade inte din vinst."), card.message);
                assertEquals(doubled ? 2 * prize : prize, ticket.totalWin);
                // idle lets the credit request finish before the balance is read.
                Phone.idle();
                assertEquals(paid + ticket.totalWin, Phone.balance(), 0.001);
                Phone.command("Ok");
                String text = Phone.message();
                assertTrue(text, text.indexOf("Du vann totalt " + AppUtils.formatKronor("" + ticket.totalWin) + "!") >= 0);
                won = true;
            }
            // Closes the last message; the card screen then shows a default, unbought ticket.
            Phone.command("Ok");
            Phone.waitFor(TiaCardScreen.class);
            assertTrue(card.ticket.isDefault);
        }
        assertTrue("a loss and a win in 40 cards", lost && won);

        // a card left unscratched is resumed from Mina spel and finished
        DrawInfo bought = buy(card);
        double paid = Phone.balance();

        Phone.command("Mina Spel");
        WagerListScreen list = (WagerListScreen) Phone.waitFor(WagerListScreen.class);
        Phone.idle();
        // The newest wager is listed first, and product 17 is the Tia card just bought.
        WagerInfo first = ((WagerInfo[]) Phone.field(list, "wagers"))[0];
        assertEquals(17, first.getProductId());
        Phone.command("V\u00e4lj");
        card = (TiaCardScreen) Phone.waitFor(TiaCardScreen.class);
        Phone.idle();
        // The same label and drawIndex show that the bought card itself was resumed.
        assertEquals(bought.label, card.ticket.label);
        assertEquals(bought.drawIndex, card.ticket.drawIndex);

        Phone.command("Autoskrap");
        Phone.command("Vann jag?");
        // Only a winning card offers Dubblera, the same as in the loop.
        if (card.ticket.hasDraw()) {
            Phone.command("Dubblera");
            Phone.command("Autoskrap");
            Phone.command("Vann jag?");
        }
        Phone.idle();
        // A losing card has a totalWin of 0, so the balance stays at paid.
        assertEquals(paid + bought.totalWin, Phone.balance(), 0.001);
        // the card's pictures: fetched for the first card, then read from the cache
        assertEquals(0, card.images[11].getHeight() % card.gameInfo.symbolIds.length);
        // ISO-8859-1 maps every byte to one char, so any log bytes decode.
        String log = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/test-server.log")), "ISO-8859-1");
        // With a limit of -1, split keeps trailing pieces, so the piece count minus one is the
        // number of requests. Exactly one request means every later card read the pictures from
        // the cache.
        assertEquals(1, log.split("GET /mob/img/graphicTia_ver1.dat", -1).length - 1);
        Phone.command("Startsida");
    }
}

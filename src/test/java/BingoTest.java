/*
 * Drives the emulated phone through Phone to buy Bingo cards. The first test buys two cards for
 * the first listed game, "Kometen", and leaves the game before it ends. It then reopens the game
 * from Mina spel and checks that the draw and all 25 numbers of both cards match what was bought.
 * The second test keeps buying four cards of the third game until payment is refused, then follows
 * the transfer offer to BankCardScreen. play() first ensures the draw is far enough ahead for the
 * purchases.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Bingo: two cards bought for the next Kometen draw, the game left before the start and resumed from Mina spel; cards over the balance. */
public class BingoTest {

    /** The i-th number of a card, row by row. */
    private static int number(BingoCard card, int i) throws Exception {
        BingoCell[][] cells = (BingoCell[][]) Phone.field(card, "cells");
        // i = 7 reads cells[2][1].
        return cells[i % 5][i / 5].number;
    }

    /** Opens the n-th game of the list and waits for a draw at least lead ms (and 40 s) ahead (closer, the screen moves on to the next one). */
    private static BingoScreen play(int n, long lead) throws Exception {
        Phone.waitFor(GameListCanvas.class);
        Phone.idle();
        for (int i = 0; i < n; i++) {
            Phone.key(DOWN);
        }
        Phone.key(FIRE);
        BingoScreen screen = (BingoScreen) Phone.waitFor(BingoScreen.class);
        Phone.idle();
        // With lead 100000 and 60 s left, it sleeps 61 s so the screen has moved on to the next
        // draw.
        if (screen.getRemainingMillis() < Math.max(lead, 40000)) {
            Thread.sleep(screen.getRemainingMillis() + 1000);
            Phone.idle();
        }
        return screen;
    }

    @Test
    public void twoCardsAreBoughtForTheNextDrawAndTheGameIsResumedFromMinaSpel() throws Exception {
        Phone.open("Bingo");
        // Index 0 is the first game. With lead 0 only the 40 s margin applies.
        BingoScreen screen = play(0, 0);
        BetEntry game = (BetEntry) Phone.field(screen, "bingoBean");
        assertEquals("Kometen", game.title);
        long draw = game.getDrawId();
        while (screen.getTicketCount() != 2) {
            Phone.key(FIRE);
        }
        Phone.command("Betala");
        // Logs in when payment asks for it, since no customer is set yet.
        Phone.logIn();
        assertEquals("Du vill betala 2 brickor Kometen f\u00f6r totalt 10\u00a0kr\n\nObservera att k\u00f6pet inte g\u00e5r att annullera.",
                Phone.message("Du vill"));
        Phone.command("K\u00f6p");
        assertEquals("Du har betalat 2 brickor Kometen f\u00f6r 10\u00a0kr\n\nPengarna har dragits fr\u00e5n ditt spelkonto.", Phone.message("Du har"));
        // The 10 kr for two cards leaves 490.00 on the test account.
        assertEquals("490.00", ServerGateway.getInstance().customer.balance);
        BingoCard[] bought = game.cards;
        assertEquals(2, bought.length);
        Phone.command("OK");
        Phone.waitFor(BingoScreen.class);
        Phone.idle();
        assertTrue(screen.gameStarted);
        // The draw id is unchanged after payment, so the cards belong to the draw read before
        // buying.
        assertEquals(draw, game.getDrawId());

        Phone.command("Avbryt");
        assertTrue(Phone.message().startsWith("Ditt spel \u00e4r inte f\u00e4rdigspelat."));
        Phone.command("Ok");
        Phone.waitFor(GameListCanvas.class);
        Phone.idle();
        Phone.command("Mina Spel");
        WagerListScreen mine = (WagerListScreen) Phone.waitFor(WagerListScreen.class);
        Phone.idle();
        // The first wager in the list is expected to be the one just bought, with the draw id as
        // its round id.
        WagerInfo wager = ((WagerInfo[]) Phone.field(mine, "wagers"))[0];
        assertEquals(42, wager.getProductId());
        assertEquals(Long.toString(draw), wager.getRoundId());
        // "Välj" runs showDetails, which opens product 42 by its wager id instead of showing
        // DetailScreen.
        Phone.command("V\u00e4lj");
        BingoGameScreen resumed = (BingoGameScreen) Phone.waitFor(BingoGameScreen.class);
        Phone.idle();
        BetEntry played = (BetEntry) Phone.field(resumed, "gameData");
        assertEquals(draw, played.getDrawId());
        assertEquals(2, played.cards.length);
        for (int c = 0; c < 2; c++) {
            for (int i = 0; i < 25; i++) {
                assertEquals(number(bought[c], i), number(played.cards[c], i));
            }
        }

        Phone.command("Avbryt");
        assertTrue(Phone.message().startsWith("Ditt spel \u00e4r inte f\u00e4rdigspelat."));
        Phone.command("Ok");
        Phone.waitFor(GameListCanvas.class);
        Phone.idle();
        Phone.command("Startsida");
    }

    @Test
    public void fourCardsOverTheBalanceOfferATransfer() throws Exception {
        Phone.open("Bingo");
        // Index 2 is the third game. Lead 100000 keeps at least 100 s before its draw, for
        // repeated purchases.
        BingoScreen screen = play(2, 100000);
        while (screen.getTicketCount() != 4) {
            Phone.key(FIRE);
        }
        Phone.command("Betala");
        Phone.logIn();
        // 80 kr a purchase from 490 or 500 kr: six go through, a few more if the draw starts meanwhile and pays back or out
        int bought = 0;
        String text;
        while (true) {
            assertTrue(Phone.message("Du vill").startsWith("Du vill betala 4 brickor Komet 500 f\u00f6r totalt 80\u00a0kr"));
            Phone.command("K\u00f6p");
            text = Phone.message("Du har");
            // The cap of 20 ends the loop even if payment is never refused. 80 kr from 490 or 500
            // kr allows six purchases before the refusal.
            if (text.startsWith("Du har inte") || ++bought > 20) {
                break;
            }
            assertTrue(text.startsWith("Du har betalat 4 brickor Komet 500 f\u00f6r 80\u00a0kr"));
            Phone.command("OK");
            Phone.waitFor(BingoScreen.class);
            Phone.idle();
            // Leaves the game and reopens the same one, so "Betala" starts a new purchase.
            Phone.command("Avbryt");
            Phone.message();
            Phone.command("Ok");
            play(2, 0);
            Phone.command("Betala");
        }
        assertTrue(bought >= 6 && bought <= 20);
        assertEquals("Du har inte tillr\u00e4ckligt med pengar p\u00e5 ditt spelkonto. Vill du g\u00f6ra en \u00f6verf\u00f6ring?", text);
        // The transfer offer leads to the bank card screen, and "Avbryt" goes back to the game
        // list.
        Phone.command("\u00d6verf\u00f6r");
        Phone.waitFor(BankCardScreen.class);
        Phone.idle();
        Phone.command("Avbryt");
        Phone.waitFor(GameListCanvas.class);
        Phone.idle();
        Phone.command("Startsida");
    }
}

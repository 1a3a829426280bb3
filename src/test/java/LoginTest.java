/*
 * Walks the login screen through the phone harness. An empty submit is refused by the screen's own
 * check, and a wrong code yields an error and no customer. The right code shows the offers screen;
 * after that the card number is stored, and logout clears the customer. Finally the test changes
 * the function configuration and paints until two entries are counted under the code. It then
 * checks that FIRE on the second of those entries switches the screen's state to 2.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Log in and out: the screen's own field check, a wrong code, the greeting with balance and offers. */
public class LoginTest {

    @Test
    public void theAccountLogsInWithGreetingBalanceAndOffersAndLogsOut() throws Exception {
        Phone.home();
        Phone.command("Logga in");
        Phone.waitFor(LoginScreen.class);
        // Both fields are empty here, so the screen's check refuses the submit before any request;
        // the message is compared exactly.
        Phone.command("Logga in");
        assertEquals("Du m\u00e5ste ange b\u00e5de Spelkortsnummer och personlig kod.", Phone.message());
        Phone.command("Ok");

        Phone.waitFor(LoginScreen.class);
        Phone.type("512034678");
        Phone.key(DOWN);
        Phone.type("111111");
        Phone.idle();
        Phone.command("Logga in");
        Phone.idle();
        assertEquals("Felaktigt spelkortsnummer eller personlig kod.", Phone.message());
        assertNull(ServerGateway.getInstance().customer);
        Phone.command("Ok");

        Phone.waitFor(LoginScreen.class);
        // Six Radera presses erase the six-digit wrong code, while the card number typed earlier
        // stays.
        for (int i = 0; i < 6; i++) {
            Phone.command("Radera");
        }
        Phone.type("240617");
        Phone.idle();
        Phone.command("Logga in");
        Phone.idle();
        OffersScreen offers = (OffersScreen) Phone.waitFor(OffersScreen.class);
        String text = Phone.field(offers, "buffer").toString();
        // The greeting must carry the balance 500 with a non-breaking space before kr, followed by
        // the offer headings in bold tags.
        assertTrue(text, text.startsWith("V\u00e4lkommen Karin Svensson ditt saldo \u00e4r 500\u00a0kr"));
        assertTrue(text, text.indexOf("<b>Bomben</b>") > 0 && text.indexOf("<b>Mixen</b>") > 0);
        Phone.command("L\u00e4s erbj.");
        text = Phone.field(offers, "buffer").toString();
        assertTrue(text, text.indexOf("<b>Spela Bomben</b>\nTre matcher, ett spel") > 0);
        Phone.command("Ok");
        Phone.command("Ok");

        Phone.waitFor(MainScreen.class);
        assertEquals("512034678", ServerGateway.getInstance().customer.customerId);
        // A successful login also stores the card number in the record store under gamenr.
        assertEquals("512034678", AppUtils.readRecordString("gamenr"));
        Phone.command("Logga ut");
        Phone.idle();
        assertNull(ServerGateway.getInstance().customer);
        Phone.command("Logga in");
        Phone.waitFor(LoginScreen.class);

        // a configuration that hides "Bli kund": "Gl\u00f6mt kod" is the row under the code
        AppUtils.setFuncIds(new int[] {500});
        Phone.idle();
        // until a paint has counted the entries under the code (a headless paint can break off at the field images)
        for (long end = System.currentTimeMillis() + 10000; !Integer.valueOf(2).equals(Phone.field(LoginScreen.getInstance(), "focusLimit"))
                && System.currentTimeMillis() < end; ) {
            Phone.paint();
        }
        Phone.key(DOWN);
        Phone.key(DOWN);
        Phone.key(FIRE);
        // Two DOWNs from the code field reach the second entry under it, and FIRE there must set
        // state 2.
        assertEquals(2, Phone.field(LoginScreen.getInstance(), "state"));
    }
}

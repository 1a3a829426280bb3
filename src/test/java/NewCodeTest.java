/*
 * Drives a blocked account through ordering a one-time code and choosing a new one, with keys and
 * commands as a user would. First, five logins with a wrong code block the account. A form is then
 * refused once and accepted once, which orders a code; the test reads that code from the server
 * log and logs in with it. Four codes are rejected by their rules before one is accepted. The
 * helpers pair each key with idle, because the screen moves the focus by the layout of its last
 * paint. The test ends by logging out and back in with the new code.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** A blocked account: "Glömt kod" orders a one-time code, which logs in only to choose a new code by the rules. */
public class NewCodeTest {

    /** Waits for the login screen and its first paint, which lays out the rows that keys move between. */
    private static LoginScreen login() throws Exception {
        Phone.waitFor(LoginScreen.class);
        Phone.idle();
        return LoginScreen.getInstance();
    }

    /** Presses a key and waits: the screen moves the focus by what its last paint laid out. */
    private static void press(int key) throws Exception {
        Phone.key(key);
        Phone.idle();
    }

    /**
     * Types the card number into the focused card field, moves down to the code field and types
     * the code.
     */
    private static void logIn(String code) throws Exception {
        Phone.type("512034678");
        press(DOWN);
        Phone.type(code);
        Phone.idle();
        Phone.command("Logga in");
        Phone.idle();
    }

    /** The one-time code the stand-in sent by "SMS" (its log). */
    private static String oneTimeCode() throws Exception {
        // The loop keeps the last match, so the most recently sent code is returned; it returns
        // null if the log holds none.
        Matcher m = Pattern.compile("one-time code (\\d{6}) for card 512034678")
                .matcher(new String(Files.readAllBytes(Paths.get("target/test-server.log")), "UTF-8"));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Enters a new code in both fields of "Välj ny personlig kod". */
    private static void newCode(String code) throws Exception {
        InputField confirm = (InputField) Phone.field(login(), "confirmPasswordField");
        Phone.type(code);
        // At most five DOWN presses, stopping once the confirm field has the focus, so the second
        // typing goes into it.
        for (int i = 0; i < 5 && !confirm.selected; i++) {
            press(DOWN);
        }
        Phone.type(code);
        Phone.idle();
        Phone.command("Logga in");
    }

    @Test
    public void aBlockedAccountGetsAOneTimeCodeAndMustChooseANewCodeByTheRules() throws Exception {
        Phone.home();
        Phone.command("Logga in");
        login();
        // One attempt here and four in the loop make five wrong logins. Attempts one to four must
        // each give the wrong-code message, and the fifth, checked after the loop, gives the
        // blocked message.
        logIn("111111");
        for (int i = 1; i < 5; i++) {
            assertEquals("Felaktigt spelkortsnummer eller personlig kod.", Phone.message());
            Phone.command("Ok");
            login();
            // The fields keep their text, so only Logga in is chosen again.
            Phone.command("Logga in");
            Phone.idle();
        }
        assertTrue(Phone.message().startsWith("Du \u00e4r tillf\u00e4lligt sp\u00e4rrad, v\u00e4nligen best\u00e4ll eng\u00e5ngskod"));
        Phone.command("Ok");

        LoginScreen screen = login();
        // Two DOWNs and FIRE reach the forgot-code choice, which puts the screen in state 2.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(2, Phone.field(screen, "state"));
        // "75031" has only five digits, so the order is refused with the ten-digit message below.
        Phone.type("75031");
        press(DOWN);
        Phone.type("512034678");
        Phone.idle();
        Phone.command("Best\u00e4ll");
        assertEquals("Personnumret m\u00e5ste vara 10 siffror.", Phone.message());
        Phone.command("Ok");
        login();
        // UP returns to the first field, and "21234" is appended to make the ten digits
        // 7503121234.
        press(UP);
        Phone.type("21234");
        Phone.idle();
        Phone.command("Best\u00e4ll");
        Phone.idle();
        assertEquals(3, Phone.field(login(), "state"));
        Phone.command("OK");
        Phone.idle();
        assertEquals("Du kommer inom kort att erh\u00e5lla dina inloggningsuppgifter via SMS.", Phone.message());
        Phone.command("Ok");

        // The code is read only after the order is confirmed, so the log already holds it.
        String once = oneTimeCode();
        login();
        logIn(once);
        // State 1 after logging in with the one-time code is the new-code mode, and newCode relies
        // on it.
        assertEquals(1, Phone.field(login(), "state"));
        // Each pair is a refused code and its message. 203467 is a run of digits inside the card
        // number 512034678, 345678 is consecutive, and 727277 holds the digit 7 four times against
        // a limit of 3.
        String[][] refused = {
            {once, "Din nya kod m\u00e5ste vara annan \u00e4n eng\u00e5ngskoden. F\u00f6rs\u00f6k igen!"},
            {"203467", "Din nya kod var f\u00f6r lik ditt Spelkortsnummer! F\u00f6rs\u00f6k igen!"},
            {"345678", "Din nya kod f\u00e5r inte vara i nummerordning! F\u00f6rs\u00f6k igen!"},
            {"727277", "Din nya kod f\u00e5r max inneh\u00e5lla samma siffra 3 g\u00e5nger! F\u00f6rs\u00f6k igen!"}};
        for (int i = 0; i < refused.length; i++) {
            newCode(refused[i][0]);
            assertEquals(refused[i][1], Phone.message());
            Phone.command("Ok");
        }
        // 717273 passes all four rules: it holds 7 three times, is not in order, and is not in the
        // card number.
        newCode("717273");
        Phone.idle();
        OffersScreen offers = (OffersScreen) Phone.waitFor(OffersScreen.class);
        assertTrue(Phone.field(offers, "buffer").toString().startsWith("V\u00e4lkommen Karin Svensson"));
        Phone.command("Ok");

        Phone.waitFor(MainScreen.class);
        Phone.command("Logga ut");
        Phone.idle();
        Phone.command("Logga in");
        login();
        // Only the code is typed, because the login screen fills in the saved card number.
        Phone.type("717273");
        Phone.idle();
        Phone.command("Logga in");
        Phone.idle();
        Phone.waitFor(OffersScreen.class);
        // The customer id shows that the new code logged in the same card.
        assertEquals("512034678", ServerGateway.getInstance().customer.customerId);
    }
}

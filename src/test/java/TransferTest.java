import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** Transfers: bank card to game account (declined until the billing service accepts), game account to bank. */
public class TransferTest {

    /** "Överföring" from the start page, logged in on the way, up to the transfer screen. */
    private static BankCardScreen openTransfer() throws Exception {
        Phone.home();
        Phone.command("\u00d6verf\u00f6ring");
        Phone.waitFor(LoginScreen.class);
        Phone.idle();
        // A saved card number fills this field. Only an empty one needs the README's card typed.
        if (((InputField) Phone.field(LoginScreen.getInstance(), "cardNumberField")).length() == 0) {
            Phone.type("512034678");
            Phone.key(DOWN);
        }
        Phone.type("240617");
        Phone.idle();
        Phone.command("Logga in");
        Phone.idle();
        // Logging in on this way always shows the greeting first.
        Phone.waitFor(OffersScreen.class);
        Phone.command("Ok");
        Phone.idle();
        BankCardScreen screen = (BankCardScreen) Phone.waitFor(BankCardScreen.class);
        Phone.idle();
        return screen;
    }

    /** Moves the focus to the n-th field of the screen, clears it when asked, and types the digits. */
    private static void fill(BankCardScreen screen, int n, boolean clear, String digits) throws Exception {
        Phone.waitFor(BankCardScreen.class);
        InputField[] fields = (InputField[]) Phone.field(screen, "fields");
        // Direction from the focused field to the n-th. At most 8 presses.
        int key = ((Integer) Phone.field(screen, "selectedIndex")).intValue() < n ? DOWN : UP;
        for (int i = 0; i < 8 && !fields[n].selected; i++) {
            Phone.key(key);
            Phone.idle();
        }
        // Each Radera removes one character, so it repeats until the field is empty.
        while (clear && fields[n].length() > 0) {
            Phone.command("Radera");
        }
        Phone.type(digits);
        Phone.idle();
    }

    /** Sends the form and returns the message it leads to. */
    private static String transfer() throws Exception {
        Phone.command("\u00d6verf\u00f6r");
        Phone.idle();
        return Phone.message();
    }

    @Test
    public void aCardTransferIsDeclinedUntilTheBankAcceptsAndAWithdrawalLowersTheBalance() throws Exception {
        BankCardScreen screen = openTransfer();
        // Set after the screen is open but before anything is sent, so this transfer is the one
        // declined.
        Phone.control("POST", "/stub/billing?accept=false");
        double start = Phone.balance();
        fill(screen, 0, false, "240617");
        fill(screen, 1, false, "100");
        assertEquals("Betalningen nekades av banken.", transfer());
        Phone.command("Ok");

        Phone.control("POST", "/stub/billing?accept=true");
        Phone.waitFor(BankCardScreen.class);
        String receipt = transfer();
        assertEquals(start + 100, Phone.balance(), 0.001);
        assertEquals("\u00d6verf\u00f6ring klar.\nDitt nya saldo: " + AppUtils.formatKronor(ServerGateway.getInstance().customer.balance), receipt);
        Phone.command("Ok");

        Phone.waitFor(MainScreen.class);
        Phone.command("\u00d6verf\u00f6ring");
        Phone.idle();
        Phone.waitFor(BankCardScreen.class);
        Phone.command("\u00d6verf\u00f6r FR\u00c5N spelkonto");
        Phone.idle();
        screen = (BankCardScreen) Phone.waitFor(BankCardScreen.class);
        Phone.idle();
        assertEquals("9234567", Phone.field(screen, "bankAccountNumber"));
        fill(screen, 0, false, "240617");
        fill(screen, 1, false, "150");
        receipt = transfer();
        assertTrue(receipt, receipt.startsWith("\u00d6verf\u00f6ringsuppdraget mottaget"));
        // start + 100 after the deposit, less the 150 withdrawn, leaves start − 50.
        assertEquals(start - 50, Phone.balance(), 0.001);
        assertTrue(receipt, receipt.endsWith("Ditt nya saldo p\u00e5 spelkontot \u00e4r: " + AppUtils.formatKronor(ServerGateway.getInstance().customer.balance)));
        Phone.command("Ok");
        Phone.waitFor(MainScreen.class);
    }

    @Test
    public void aNewCardPassesTheLuhnAndExpiryChecksAndTheSecurityNumberBeforeItIsSaved() throws Exception {
        BankCardScreen screen = openTransfer();
        Phone.control("POST", "/stub/billing?accept=true");
        Phone.command("\u00c4ndra bankkort");
        Phone.idle();
        // Fails the Luhn check; 4111111111111111, used next, passes it.
        fill(screen, 0, true, "4111111111111112");
        // Field 3 takes the account code and field 4 the amount.
        fill(screen, 3, false, "240617");
        fill(screen, 4, false, "100");
        assertEquals("Fel ifyllt kortnummer.", transfer());
        Phone.command("Ok");

        fill(screen, 0, true, "4111111111111111");
        fill(screen, 1, true, "13");
        assertEquals("Datumet \u00e4r ej korrekt.", transfer());
        Phone.command("Ok");
        // Two-digit year, e.g. 2025 gives 25, so 12/24 has passed while 25 + 2 is accepted. A year
        // ending in 00 would type "-1", and one ending in 98 would type "100".
        int year = Calendar.getInstance().get(Calendar.YEAR) % 100;
        fill(screen, 1, true, "12");
        fill(screen, 2, true, String.valueOf(year - 1));
        assertEquals("Giltighetstiden m\u00e5ste vara h\u00f6gre \u00e4n dagens MM\u00c5\u00c5.", transfer());
        Phone.command("Ok");

        fill(screen, 2, true, String.valueOf(year + 2));
        Phone.command("\u00d6verf\u00f6r");
        Phone.idle();
        Phone.waitFor(BankCardScreen.class);
        // Once the card is accepted, the server asks for its security number, which takes over
        // field 0.
        assertEquals(Boolean.TRUE, Phone.field(screen, "securityCodeRequired"));
        fill(screen, 0, false, "12");
        assertEquals("Ej korrekt s\u00e4kerhetsnummer.", transfer());
        Phone.command("Ok");
        // Appended to the refused "12", giving "123".
        fill(screen, 0, false, "3");
        double before = Phone.balance();
        String receipt = transfer();
        assertEquals(before + 100, Phone.balance(), 0.001);
        assertEquals("Vi har sparat ditt bankortnummer och satt in pengar p\u00e5 ditt spelkonto.\nDitt nya saldo \u00e4r: "
                + AppUtils.formatKronor(ServerGateway.getInstance().customer.balance), receipt);
        Phone.command("Ok");

        Phone.waitFor(MainScreen.class);
        Phone.command("\u00d6verf\u00f6ring");
        Phone.idle();
        screen = (BankCardScreen) Phone.waitFor(BankCardScreen.class);
        // Only the last four digits of the saved card are shown.
        assertEquals("************1111", Phone.field(screen, "cardNumber"));
        Phone.command("\u00c4ndra bankkort");
        fill(screen, 0, true, "5555555555554444");
        fill(screen, 3, false, "240617");
        fill(screen, 4, false, "100");
        Phone.command("\u00d6verf\u00f6r");
        Phone.idle();
        Phone.waitFor(BankCardScreen.class);
        Phone.command("\u00d6verf\u00f6r FR\u00c5N spelkonto");
        Phone.idle();
        Phone.waitFor(BankCardScreen.class);
        // Switching to a withdrawal puts the password field first.
        assertEquals(Phone.field(screen, "passwordField"), ((InputField[]) Phone.field(screen, "fields"))[0]);
        Phone.command("Avbryt");
        Phone.waitFor(MainScreen.class);
    }

    @Test
    public void aCustomerWithoutACardCanStillCorrectItAfterTheBankDeclines() throws Exception {
        // Leaves a newly registered customer, who has no saved card, logged in on the start page.
        new RegistrationTest().aNewCustomerGoesThroughEveryStepAndLogsInWithTheNewCardAndCode();
        Phone.control("POST", "/stub/billing?accept=false");
        Phone.command("\u00d6verf\u00f6ring");
        Phone.idle();
        BankCardScreen screen = (BankCardScreen) Phone.waitFor(BankCardScreen.class);
        fill(screen, 0, false, "4111111111111111");
        fill(screen, 1, false, "12");
        fill(screen, 2, false, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) % 100 + 2));
        fill(screen, 3, false, "864209");
        fill(screen, 4, false, "100");
        Phone.command("\u00d6verf\u00f6r");
        Phone.idle();
        // After the first send, field 0 asks for the security number.
        fill(screen, 0, false, "123");
        assertEquals("Betalningen nekades av banken.", transfer());
        Phone.command("Ok");
        Phone.waitFor(BankCardScreen.class);
        // After the decline the card number field is first again, so the customer can correct it.
        assertEquals(Phone.field(screen, "cardNumberField"), ((InputField[]) Phone.field(screen, "fields"))[0]);
        Phone.command("Avbryt");
        Phone.waitFor(MainScreen.class);
        AppUtils.writeRecordString("gamenr", ""); // the other cases log in with the README's card
    }
}

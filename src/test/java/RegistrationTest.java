/*
 * Walks the "Bli kund" registration through steps 1 to 7 and checks each step number. A mistyped
 * personnummer is corrected along the way, the terms are paged through and accepted, and a new
 * card with a chosen code is logged in. The test then logs out and back in to check the greeting
 * carries the applicant's name and a zero balance. A second test registers a person who already
 * has an account and expects the flow to end at the start page with nobody logged in. The fill
 * helper moves the focus down to the target field before typing, because field order depends on
 * the step's layout.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** "Bli kund": every step of the registration, then a login with the new card number and code. */
public class RegistrationTest {

    /** Waits for the registration step and its first paint, which places the fields that keys move between. */
    private static RegistrationScreen step(int n) throws Exception {
        // Waits for the screen, then lets the first paint lay out the fields before the step
        // number is compared.
        RegistrationScreen form = (RegistrationScreen) Phone.waitFor(RegistrationScreen.class);
        Phone.idle();
        assertEquals(n, form.step);
        return form;
    }

    /** Types into the n-th field of the step, moving the focus down to it first. */
    private static void fill(RegistrationScreen form, int n, String digits) throws Exception {
        InputField[] fields = (InputField[]) Phone.field(form, "inputFields");
        // At most five DOWN presses, stopping once the n-th field is selected. If it never is, the
        // digits go to whatever field has the focus.
        for (int i = 0; i < 5 && !fields[n].selected; i++) {
            Phone.key(DOWN);
            Phone.idle();
        }
        Phone.type(digits);
        Phone.idle();
    }

    private static String terms() throws Exception {
        Form terms = (Form) Phone.waitFor(GuideForm.class);
        Phone.idle();
        // The page text is the form's first item.
        return ((StringItem) terms.get(0)).getText();
    }

    @Test
    public void aNewCustomerGoesThroughEveryStepAndLogsInWithTheNewCardAndCode() throws Exception {
        Phone.home();
        Phone.command("Bli kund");
        step(1);
        Phone.command("N\u00e4sta steg");
        RegistrationScreen form = step(2);
        // Only five digits, so moving on is refused with the ten-digit message.
        fill(form, 0, "85010");
        Phone.command("N\u00e4sta steg");
        assertEquals("Personnummer m\u00e5ste vara 10 siffror.", Phone.message());
        Phone.command("Ok");
        step(2);
        // The field kept "85010", so this appends to it and gives "8501011234", checked below.
        fill(form, 0, "11234");
        fill(form, 1, "11453");
        Phone.command("N\u00e4sta steg");
        Phone.idle();
        step(3);
        String[] applicant = (String[]) Phone.field(form, "stepData");
        assertEquals("8501011234", applicant[0]);
        // The name built from the applicant's data is compared with the greeting after the final
        // login.
        String name = applicant[1] + " " + applicant[2];

        Phone.command("Visa villkor");
        assertTrue(terms().indexOf("Sida 1 av 3") > 0);
        // Two "next page" commands take the terms from page 1 to page 3.
        Phone.command("N\u00e4sta sida");
        Phone.idle();
        Phone.command("N\u00e4sta sida");
        Phone.idle();
        assertTrue(terms().indexOf("Sida 3 av 3") > 0);
        Phone.command("Acceptera villkoren");
        Phone.idle();

        // Step 4 shows the new card number, which must be nine digits long.
        String card = ((String[]) Phone.field(step(4), "stepData"))[0];
        assertEquals(9, card.length());
        fill(form, 0, "864209");
        fill(form, 1, "864209");
        Phone.command("Klar");
        Phone.idle();
        // Step 5 is prefilled with the new card number, so only the code field is filled.
        assertEquals(card, ((InputField[]) Phone.field(step(5), "inputFields"))[0].text);
        fill(form, 1, "864209");
        Phone.command("Logga in");
        Phone.idle();
        step(6);
        fill(form, 0, "0709876543");
        Phone.command("OK");
        Phone.idle();
        step(7);
        Phone.command("OK");

        Phone.waitFor(MainScreen.class);
        // Being on the start page with this customer id means the registration logged the new card
        // in.
        assertEquals(card, ServerGateway.getInstance().customer.customerId);
        Phone.command("Logga ut");
        Phone.idle();
        assertNull(ServerGateway.getInstance().customer);
        Phone.command("Logga in");
        Phone.waitFor(LoginScreen.class);
        Phone.idle();
        // Only the code is typed, relying on the login screen filling in the saved card number.
        Phone.type("864209");
        Phone.idle();
        Phone.command("Logga in");
        Phone.idle();
        OffersScreen offers = (OffersScreen) Phone.waitFor(OffersScreen.class);
        // A new account greets with a balance of 0 kr, written with a no-break space.
        assertTrue(Phone.field(offers, "buffer").toString().startsWith("V\u00e4lkommen " + name + " ditt saldo \u00e4r 0\u00a0kr"));
        Phone.command("Ok");
        Phone.waitFor(MainScreen.class);
    }

    @Test
    public void aPersonWhoAlreadyHasAnAccountIsToldSoAndLeftLoggedOut() throws Exception {
        Phone.home();
        Phone.command("Bli kund");
        step(1);
        Phone.command("N\u00e4sta steg");
        RegistrationScreen form = step(2);
        fill(form, 0, "7503121234");
        fill(form, 1, "11453");
        Phone.command("N\u00e4sta steg");
        Phone.idle();
        String[] applicant = (String[]) Phone.field(step(3), "stepData");
        // "-1" in the fourth slot marks an applicant who already has an account, whose name is
        // then shown.
        assertEquals("-1", applicant[3]);
        assertEquals("Karin Svensson", applicant[1] + " " + applicant[2]);
        Phone.command("OK");

        Phone.waitFor(MainScreen.class);
        // A null customer shows that the flow logged nobody in.
        assertNull(ServerGateway.getInstance().customer);
    }
}

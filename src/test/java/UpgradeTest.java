import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A server that knows a newer version shows "Ny version" over the start page. */
public class UpgradeTest {

    @Test
    public void anOlderVersionIsOfferedTheUpgradeAndLaterLeadsToTheStartPage() throws Exception {
        Phone.start("3.2.0");
        Phone.waitFor(UpgradeScreen.class);
        assertTrue(Phone.field(UpgradeScreen.getInstance(), "message").toString().indexOf("3.2.0") > 0);
        Phone.command("Senare");
        Phone.waitFor(MainScreen.class);
    }
}

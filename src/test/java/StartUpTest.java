/*
 * Starts the MIDlet and waits for the start page, then checks what start-up left behind. The
 * selftest record must hold the Application-GUID from the JAD that Phone.start writes. SVS_Ver
 * must be "18", a font height must be loaded, and an rid must be stored. The page must list
 * Stryktipset first, list Bingo, and show jackpots in kronor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Start-up: self test, graphics download, first requests, the start page. */
public class StartUpTest {

    @Test
    public void firstStartRunsTheSelfTestLoadsTheGraphicsAndShowsTheGames() throws Exception {
        Phone.start();
        MainScreen main = (MainScreen) Phone.waitFor(MainScreen.class);

        // false means the store must already exist, so the call fails if the self test never
        // created it.
        RecordStore selftest = RecordStore.openRecordStore("selftest", false);
        assertEquals("3101", new String(selftest.getRecord(1)));
        selftest.closeRecordStore();
        assertEquals("18", AppUtils.readRecordString("SVS_Ver"));
        assertTrue(GraphicsResources.fontHeight > 0);
        assertTrue(AppUtils.readRecordString("rid").length() > 0);
        String[] titles = (String[]) Phone.field(main, "titles");
        String[] jackpots = (String[]) Phone.field(main, "jackpotTexts");
        assertEquals("Stryktipset", titles[0]);
        assertTrue(java.util.Arrays.asList(titles).contains("Bingo"));
        assertTrue(java.util.Arrays.toString(jackpots).contains("kr"));
    }
}

/*
 * Runs through the Spelservice menu in one test. The tip screen first refuses a short number after
 * login, then sends three tips, after which a fourth is refused. A reply with an empty
 * send_hint_to_friend_response element gives the generic technical error. The game-tip SMS setting
 * is switched from 0 to 1 and saved, two guide topics are opened, and System Info is scrolled
 * until its offset stops changing. tip() and gameTip() return the answer text and the settings
 * screen for the assertions.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Spelservice: tip a friend, game tips by SMS, the guide "Om Mobilspel" and System Info. */
public class GameServiceTest {

    /** Types the number on the tip screen, sends it with FIRE and returns the answer shown. */
    private static String tip(String number) throws Exception {
        Phone.waitFor(TipFriendScreen.class);
        // The number is typed into the open tip screen and sent with FIRE. The message shown
        // afterwards is returned.
        Phone.type(number);
        Phone.key(FIRE);
        Phone.idle();
        return Phone.message();
    }

    /** Opens the grid's game-tip item (the fifth) and returns the setting shown. */
    private static SettingsScreen gameTip() throws Exception {
        Phone.waitFor(MenuGridCanvas.class);
        // Four DOWN presses from the first item reach the fifth.
        Phone.keys(new int[] {DOWN, DOWN, DOWN, DOWN, FIRE});
        Phone.idle();
        return (SettingsScreen) Phone.waitFor(SettingsScreen.class);
    }

    @Test
    public void aTipIsSentAndABadNumberRefusedTheGameTipIsSavedTheGuideReadAndSystemInfoShown() throws Exception {
        Phone.home();
        Phone.command("Spelservice");
        Phone.waitFor(MenuGridCanvas.class);
        Phone.command("Tipsa en v\u00e4n");
        Phone.waitFor(TipFriendScreen.class);
        // A three-digit number is refused. Sending triggers the login first.
        Phone.type("123");
        Phone.key(FIRE);
        Phone.logIn();
        Phone.idle();
        assertEquals("Angivet nummer felaktigt, f\u00f6rs\u00f6k igen.", Phone.message());
        Phone.command("Ok");
        assertEquals("Du har tipsat din v\u00e4n p\u00e5 '0701234567' om Svenska Spel i mobilen.", tip("0701234567"));
        // Sends to 0701234568 and 0701234569, the second and third tips.
        for (int i = 8; i <= 9; i++) {
            Phone.command("Ok");
            Phone.waitFor(MenuGridCanvas.class);
            Phone.command("Tipsa en v\u00e4n");
            tip("070123456" + i);
        }
        Phone.command("Ok");
        Phone.waitFor(MenuGridCanvas.class);
        Phone.command("Tipsa en v\u00e4n");
        assertEquals("Meddelandet EJ s\u00e4nt. Antalet meddelande till ett mobilnummer \u00e4r begr\u00e4nsat.", tip("0701234560"));
        Phone.command("Ok");
        TipFriendScreen screen = (TipFriendScreen) Phone.waitFor(TipFriendScreen.class);
        // The reply is fed straight to the screen without a server round trip.
        screen.onResponse("<svsxml><send_hint_to_friend_response/></svsxml>".getBytes());
        assertEquals("Ett tillf\u00e4lligt tekniskt fel uppstod. V\u00e4nligen f\u00f6rs\u00f6k igen eller kontakta kundservice", Phone.message());
        Phone.command("Ok");
        Phone.waitFor(TipFriendScreen.class);
        Phone.command("Avbryt");

        SettingsScreen settings = gameTip();
        // The setting starts at 0. FIRE changes it and "Spara" stores it, so reopening the item
        // shows 1.
        assertEquals(0, settings.getSmsSetting());
        Phone.key(FIRE);
        Phone.command("Spara");
        Phone.idle();
        assertEquals(1, gameTip().getSmsSetting());
        Phone.command("Avbryt");

        Phone.waitFor(MenuGridCanvas.class);
        // The third item opens the guide, and FIRE opens its first topic.
        Phone.keys(new int[] {DOWN, DOWN, FIRE});
        Phone.idle();
        GuideScreen guide = (GuideScreen) Phone.waitFor(GuideScreen.class);
        Phone.key(FIRE);
        Phone.idle();
        Phone.command("Tillbaka");
        // Three DOWN presses and FIRE open the fourth topic.
        Phone.keys(new int[] {DOWN, DOWN, DOWN, FIRE});
        Phone.idle();
        Object[] topics = ((java.util.Vector) Phone.field(guide, "guideEntries")).toArray();
        // Topics 0 and 3, the two opened, have detail text. Topic 1, never opened, has an empty
        // detail.
        assertFalse(Phone.field(topics[0], "detail").equals(""));
        assertTrue(Phone.field(topics[1], "detail").equals(""));
        assertFalse(Phone.field(topics[3], "detail").equals(""));
        Phone.command("Avbryt");

        Phone.waitFor(MenuGridCanvas.class);
        Phone.command("System Info");
        MidletInfoScreen info = (MidletInfoScreen) Phone.waitFor(MidletInfoScreen.class);
        int offset = -1;
        // Presses DOWN until scrollOffset stops changing, at most 1000 times. The assertion then
        // checks the last press left the offset where it was.
        for (int i = 0; i < 1000 && offset != (Integer) Phone.field(info, "scrollOffset"); i++) {
            offset = (Integer) Phone.field(info, "scrollOffset");
            Phone.key(DOWN);
        }
        assertEquals(offset, Phone.field(info, "scrollOffset"));
        Phone.command("Tillbaka");
        Phone.waitFor(MenuGridCanvas.class);
    }
}

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** "Avsluta" on the start page ends the program; the runtime goes on with its launcher. */
public class ExitTest {

    @Test
    public void avslutaEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.waitFor(MainScreen.class);
        // The exit command is sent straight to the MIDlet with the current screen.
        Phone.midlet().commandAction(GraphicsResources.cmdExit, Phone.current());
        // After exit, the runtime's current MIDlet is no longer this program.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof SvenskaSpelMidlet);
    }
}

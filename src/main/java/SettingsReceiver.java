/*
 * Parses a settings XML response, keeping the game-tip value and whether a set-game-tip
 * confirmation arrived. It then tells the Callback whether parsing succeeded; any exception is
 * logged and reported as false.
 */
import java.io.IOException;

public final class SettingsReceiver implements ResponseHandler {

    private Callback listener;

    /**
     * Last value read from a gametip element.
     */
    public int iGameTipValue = 0;
    /**
     * Set by a set_gametip_response element and cleared by any later gametip element.
     */
    public boolean bGameTipResponse = false;

    public SettingsReceiver(Callback listener) {
        this.listener = listener;
    }
    
    public final void onResponse(byte[] stream) {
        Throwable t = null;

        try
        {
            XmlReader x = new XmlReader(stream);
            // Loops until next() returns 1 and acts only on events of type 2 whose tag is known.
            while (x.next() != 1)
            {
                int type;
                if ((type = x.eventType) == 2) {
                    if (x.isTag("svsxml")) {
                        AppUtils.parseDate(x.getAttribute("time"));
                    } else if (x.isTag("gametip")) {
                        // Text that is not an integer throws, which ends parsing and reports
                        // failure.
                        iGameTipValue = Integer.parseInt(x.getText());
                        bGameTipResponse = false;
                    } else if (x.isTag("set_gametip_response")) {
                        bGameTipResponse = true;
                    }
                }
            }
        }
        catch (IOException e)
        {
            ConsoleLog.warn(new StringBuffer().append("SettingsReceiver - ").append(e.getMessage()).toString());
            t = e;
        }
        catch (Exception e)
        {
            ConsoleLog.warn(new StringBuffer().append("SettingsReceiver - ").append(e.getClass().getName()).append(" ").append(e.getMessage()).toString());
            t = e;
        }
        System.gc();

        if (t != null) {
            t.printStackTrace();
            listener.onResult(this, false);
        }
        else
        {
            listener.onResult(this, true);
        }
    }

    public final void onResult(ErrorException e) {}
}

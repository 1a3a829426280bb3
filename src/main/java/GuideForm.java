/*
 * Shows multi-page terms fetched from the server as XML, one page per request, with the guide id
 * formed as 2010 plus the page number. show requests the current page, and the next command
 * requests the page after it. onResponse parses each reply, rebuilds the form and removes the next
 * command on the last page. Accept and cancel report true or false to the listener given to show.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class GuideForm extends Form implements CommandListener, ResponseHandler
{
    private static GuideForm instance;
    /**
     * Taken from the "type" attribute of the guide_text element whose id is 2011, that is, from
     * the first page's reply.
     */
    private static int totalPages = 0;
    /**
     * Reset to 1 by getInstance and updated only when a page reply succeeds.
     */
    private static int currentPage;
    private Command acceptCommand;
    private Command cancelCommand;
    private Command nextCommand;
    private Callback listener;
    private GuideForm() {
        super("");
        this.acceptCommand = new Command("Acceptera villkoren", Command.SCREEN, 1);
        this.nextCommand = new Command("N\u00e4sta sida", Command.SCREEN, 2);
        this.cancelCommand = new Command("Avbryt kundreg.", Command.SCREEN, 3);
        this.setCommandListener(this);
    }
    /**
     * Every call resets the page to 1, even when the instance is reused, so each show starts from
     * the first page.
     */
    public static final GuideForm getInstance() {
        if (GuideForm.instance == null) {
            GuideForm.instance = new GuideForm();
        }
        GuideForm.currentPage = 1;
        return GuideForm.instance;
    }
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.nextCommand) {
            final StringBuffer sb = new StringBuffer("<get_guide ver=\"1.0\"><guide_id>");
            // Requests the page after the current one; for example, on page 2 this sends guide id
            // 2013.
            sb.append(2010 + GuideForm.currentPage + 1);
            sb.append("</guide_id></get_guide>");
            MessageScreen.getInstance().showWaiting(this.display);
            ServerGateway.getInstance().sendRequest(sb.toString(), this);
        }
        else if (command == this.acceptCommand) {
            this.listener.onResult(this, true);
        }
        else if (command == this.cancelCommand) {
            this.listener.onResult(this, false);
        }
    }
    private Display display;
    
    /**
     * Re-adds all three commands, which restores the next command if an earlier pass removed it on
     * the last page.
     */
    public final void show(final Display display, final Callback listener) {
        this.display = display;
        this.listener = listener;
        this.addCommand(this.nextCommand);
        this.addCommand(this.acceptCommand);
        this.addCommand(this.cancelCommand);
        final StringBuffer sb = new StringBuffer("<get_guide ver=\"1.0\"><guide_id>");
        sb.append(2010 + GuideForm.currentPage);
        sb.append("</guide_id></get_guide>");
        MessageScreen.getInstance().showWaiting(this.display);
        ServerGateway.getInstance().sendRequest(sb.toString(), this);
    }
    /**
     * Parses start tags until the document ends or both a result element and a guide_text element
     * have been seen. A nonzero result code raises both counters, so parsing stops at once. A
     * parse exception sets code -1 and uses the exception text as the message.
     */
    public final void onResponse(final byte[] data) {
        int code = -1;
        int textCount = 0; int resultCount = 0;
        String message = null;
        int guideId = 0;
        String text = "";
        try {
            final XmlReader xmlReader = new XmlReader(data);
            while (xmlReader.next() != 1) {
                final int type = xmlReader.eventType;
                if (type == 2) {
                    if (xmlReader.isTag("result")) {
                        ++resultCount;
                        code = xmlReader.getIntAttribute("code");
                        message = xmlReader.getText();
                        if (code != 0) {
                            ++resultCount;
                            ++textCount;
                        }
                    }
                    else if (xmlReader.isTag("guide_text")) {
                        ++textCount;
                        guideId = xmlReader.getIntAttribute("id");
                        if (guideId == 2011) {
                            GuideForm.totalPages = xmlReader.getIntAttribute("type");
                        }
                        text += XmlText.unescape(xmlReader.getText());
                    }
                }
                if (resultCount >= 1 && textCount >= 1) break;
            }
        }
        catch (Exception ex) {
            code = -1;
            message = ConsoleLog.messageFor(ex);
        }
        if (code == 0) {
            while (this.size() > 0) {
                this.delete(0);
            }
            // The page number comes from the returned id; for example, id 2012 gives page 2, shown
            // as "Sida 2 av" followed by the total.
            GuideForm.currentPage = guideId - 2010;
            text = "VILLKOR F\u00d6R SPELKORTET OCH SPELKONTO HOS EXEMPELBOLAGET\n\r\n\rSida " + GuideForm.currentPage + " av " + GuideForm.totalPages + '\n' + '\r' + '\n' + '\r' + text;
            // On the last page the next command is removed; otherwise a hint to choose the next
            // page is appended.
            if (GuideForm.currentPage >= GuideForm.totalPages) {
                this.removeCommand(this.nextCommand);
            }
            else {
                text = text + '\n' + '\r' + '\n' + '\r' + "F\u00f6r att l\u00e4sa mer, v\u00e4lj \"N\u00e4sta sida\" i menyn";
            }
            this.append(text);
            this.display.setCurrent(this);
        }
        else {
            // On failure the message is shown over this form and no listener is notified.
            MessageScreen.getInstance().showMessage(this.display, this, message, 2, null);
        }
    }
    public final void onResult(final ErrorException ex) {
    }
}

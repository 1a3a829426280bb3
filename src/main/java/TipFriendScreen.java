/*
 * Lets a logged-in user send a tip SMS to a friend's phone number. paint draws the form and
 * records contentHeight, which keyPressed then uses to allow scrolling, and digit keys feed
 * phoneField. Sending checks login first and resumes the command through onResult after
 * LoginScreen succeeds; it then validates the number and posts the request on a new thread.
 * onResponse parses the server's result tags and shows a MessageScreen whose continuation is
 * either the caller's listener on success or this screen, which clears the number for another try.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class TipFriendScreen extends HeaderCanvas implements Callback, CommandListener, ResponseHandler
{
    /**
     * Computed once when the class loads, from the font height at that moment.
     */
    private static int lineSpacing = GraphicsResources.fontHeight + 2;

    private Callback listener;

    private Display display;

    private InputField phoneField;

    private int scrollY = 0;

    /**
     * Holds a single entry, code 0, so sendSelected with index 0 sends the hint and any other
     * index reads as -1.
     */
    private int[] resultCodes = new int[1];

    private int contentHeight = 0;

    private int selectedIndex = 0;
    private final Command sendCommand = new Command("Skicka", Command.SCREEN, 1);

    public TipFriendScreen(Display display, Callback listener)
    {
        this.display = display;
        this.listener = listener;

        phoneField = new InputField("", 10, 0, true);

        this.addCommand(sendCommand);
        // Adds login or logout according to whether a customer is already known.
        updateCommands();

        this.addCommand(GraphicsResources.cmdDelete);
        this.addCommand(GraphicsResources.cmdCancel);

        this.setCommandListener(this);
    }

    public final void paint(Graphics g)
    {
        // ---- Paint border & background
        paintFrame(g);

        // ---- Paint main content
        int y = GraphicsResources.fontHeight * 2;
        // Content starts two font heights down, plus 3, and is shifted up by scrollY; the clip
        // stops anything scrolled above that start from drawing.
        g.setClip(0, y, this.getWidth(), this.getHeight());

        // -- apply scrolling
        y += 3 - scrollY;

        GraphicsResources.setTextColor(g, 0x0A);
        GraphicsResources.font.setBold(1);
        GraphicsResources.font.drawText(g, "Tipsa en vän", 3, y);
        GraphicsResources.font.setBold(0);

        y += lineSpacing;

        GraphicsResources.setTextColor(g, 0xFBE3E3);

        // Fills a band 20 line spacings tall behind the form, in the colour just set.
        g.fillRect(0, y, this.getWidth(), lineSpacing * 20);

        GraphicsResources.font.drawText(g, "Ange din väns mobilnummer:", 3, y);

        y += lineSpacing;

        g.drawImage(phoneField.toImage(), 3, y, (Graphics.TOP | Graphics.LEFT));

        y += lineSpacing + 3;

        StringBuffer message = new StringBuffer();
        message.append("SMS kommer kostnadsfritt tillsändas din ");
        message.append("vän, på ovan angivet mobilnummer, ");
        message.append("med länk till Svenska Spels mobila applikation.");

        GraphicsResources.font.drawWrappedText(g, message.toString(), 3, y, this.getWidth() - 3, (Graphics.TOP | Graphics.LEFT));

        // Because y already includes -scrollY, this value shrinks as the form scrolls, so
        // scrolling down stops once the text bottom is on screen; until the first paint it is 0.
        contentHeight = y + GraphicsResources.font.measureHeight(message.toString(), this.getWidth() - 3);
    }

    public final void onResult(Object source, boolean result)
    {
        // Any MessageScreen callback clears the number and redraws, ready for another attempt.
        if (source instanceof MessageScreen)
        {
            phoneField.text = "";
            repaint();

            return;
        }
        else if (source instanceof LoginScreen)
        {
            updateCommands();

            LoginScreen login = (LoginScreen) source;

            // After a successful login that was started by a command, that command runs again, so
            // pressing send while logged out sends once login completes.
            if ((login.context instanceof Command) && (result))
            {
                commandAction((Command) login.context, this);
            }
            else
            {
                display.setCurrent(this);
                repaint();
            }

            return;
        }
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == sendCommand)
        {
            // check user account
            if (!isLoggedIn())
            {
                // The command is passed as context so onResult can repeat it after login.
                showLogin(c);

                return;
            }

            // The number is read now, on the UI thread, and the network work runs on a new thread
            // so that validating and sending do not hold up key handling.
            final String phoneNumber = phoneField.text;

            Thread t = new Thread()
            {
                private final String number = phoneNumber;

                public void run()
                {
                    TipFriendScreen.this.sendHint(number);
                }
            };

            t.start();
        }
        else if (c == GraphicsResources.cmdLogin)
        {
            showLogin(null);
        }
        else if (c == GraphicsResources.cmdCancel)
        {
            listener.onResult(this, false);
        }
        else if (c == GraphicsResources.cmdDelete)
        {
            phoneField.backspace();
            repaint();
        }
        else if (c == GraphicsResources.cmdLogout)
        {
            logout(null);
        }
    }

    /**
     * Called when a key is pressed.
     */
    public final void keyPressed(int keyCode)
    {
        // Every key code above '/' is taken as a digit through its low four bits; for '7', code 55
        // or 0x37, that appends 7.
        if (keyCode > '/')
        {
            this.phoneField.appendDigit(keyCode & 0xF);
            this.repaint();
            return;
        }
        else if ((keyCode == -8) || (keyCode == -16))
        {
            // Codes -8 and -16 both act as backspace, and scrolling is still handled afterwards.
            phoneField.backspace();
            repaint();
        }

        // -- handle scrolling
        switch (getGameAction(keyCode))
        {
            case Canvas.DOWN:
            case Canvas.RIGHT:
            {
                if (contentHeight > this.getHeight())
                {
                    scrollY += GraphicsResources.fontHeight;
                    repaint();
                }
            }
            break;

            // FIRE sends the current number, the same as the send command.
            case Canvas.FIRE:
            {
                commandAction(sendCommand, this);
            }
            break;

            case Canvas.UP:
            case Canvas.LEFT:
            {
                if (scrollY > 0)
                {
                    scrollY -= GraphicsResources.fontHeight;
                    repaint();
                }
            }
            break;
        }

        // Repaints after every key that reaches this point, even when nothing changed.
        repaint();
    }

    public final void sendSelected()
    {
        // Index 0 maps through resultCodes to code 0 and sends the hint on the calling thread; any
        // other code passes cmdBack to commandAction.
        switch (getResultCode(selectedIndex))
        {
            case 0:
            {
                sendHint(phoneField.text);
            }
            break;

            case -1:
            default:
            {
                commandAction(GraphicsResources.cmdBack, this);
                return;
            }
        }
    }

    public final void onResponse(byte[] data)
    {
        String message = "";

        Customer customer = new Customer();

        // Stays -1 unless a result tag is found, so a reply without one is handled as a failure.
        int code = -1;

        try
        {
            XmlReader reader = new XmlReader(data);

            int counter = 0;
            int exists = 0;
            int error = 0;

            while (reader.next() != 1)
            {
                if (reader.eventType == 2)
                {
                    if (reader.isTag("result"))
                    {
                        ++counter;
                        code = reader.getIntAttribute("code");

                        // A code of 0 also keeps only the lowest bit of notif; for example notif 3
                        // gives a flag of 1.
                        if (code == 0)
                        {
                            // -- get notification flag
                            customer.notifyFlag = reader.getIntAttribute("notif") & 0x01;
                        }

                        message = reader.getText();

                        // stop at the first failed result
                        if (code != 0)
                        {
                            // All three counters rise together on a non-zero code, so the check
                            // below breaks out at the first failed result and keeps its code and
                            // text; successful results let parsing continue, and a later result
                            // overwrites them.
                            ++counter;
                            ++exists;
                            ++error;
                        }

                        if ((counter >= 1) && (exists >= 1) && (error >= 1))
                        {
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            // Parse errors are reported as failures, with the exception's message.
            code = -1;
            message = ConsoleLog.messageFor(exception);
        }

        if (code == 0)
        {
            StringBuffer messageBuffer = new StringBuffer();
            messageBuffer.append("Du har tipsat din vän på '");
            messageBuffer.append(phoneField.text).append("' om Svenska Spel i mobilen.");
            // Tags the success message with the Friendtip action, and the listener, not this
            // screen, continues afterwards.
            MessageScreen.getInstance().pendingAction = "Friendtip";
            MessageScreen.getInstance().showMessage(display, null, messageBuffer.toString(), 2, listener);
        }
        else
        {
            Callback continuation = this;
            StringBuffer buffer = new StringBuffer();

            // The server text is matched by substring; a sent message counts as success and
            // continues to the listener, while the other matches keep this screen as continuation
            // so the number is cleared for a retry.
            if (message.indexOf("Meddelande skickat") != -1)
            {
                continuation = listener;
                buffer.append("Du har tipsat din vän på '");
                buffer.append(phoneField.text).append("' om Svenska Spel i mobilen.");
            }
            else if (message.indexOf("Meddelande EJ skickat. Spam") != -1)
            {
                buffer.append("Meddelandet EJ sänt. Antalet meddelande ");
                buffer.append("till ett mobilnummer är begränsat.");
            }
            else if (message.indexOf("Meddelande EJ skickat. Felaktigt mobilnr") != -1)
            {
                buffer.append("Angivet nummer felaktigt, försök igen.");
            }
            else if (message.indexOf("Meddelande EJ skickat. Tekniskt fel") != -1)
            {
                buffer.append("Tekniskt fel, vänligen försök ");
                buffer.append("senare eller kontakta Kundservice");
            }

            // fall back to the server text (or the default text when there is none) when no known message matched
            String text = (buffer.length() > 0) ? buffer.toString() : ConsoleLog.messageFor(message, null);

            MessageScreen.getInstance().showMessage(display, this, text, 2, continuation);
        }
    }

    private final int getResultCode(int index)
    {
        // An index past the end gives -1.
        if (resultCodes.length > index)
        {
            return resultCodes[index];
        }

        return -1;
    }

    private void sendHint(String number)
    {
        try
        {
            // Any NumberFormatException from parsing, including one for an empty field, shows the
            // invalid-number message instead of sending.
            number = validatePhone(number);

            sendHintRequest(number);
        }
        catch (NumberFormatException exception)
        {
            showInvalidNumber(number);
        }
    }

    private void sendHintRequest(String number)
    {
        // Only text that parsed as an int reaches this point, so it holds digits with at most a
        // leading sign.
        StringBuffer buffer = new StringBuffer("<send_hint_to_friend ver=\"1.0\"><phoneno>");
        buffer.append(number);

        buffer.append("</phoneno></send_hint_to_friend>");

        // A waiting screen is shown before sending, and onResponse replaces it with a result
        // message.
        MessageScreen.getInstance().showWaiting(display);

        ServerGateway.getInstance().sendToHandler(buffer.toString(), this);
    }

    /**
     * @throws NumberFormatException if the number is not numeric
     */
    private String validatePhone(String number) throws NumberFormatException
    {
        // The parsed value is discarded; only the exception matters, and the original text, with
        // any leading zeros, is returned.
        Integer.parseInt(number);

        return number;
    }

    private void showInvalidNumber(String number)
    {
        MessageScreen.getInstance().showMessage(display, this, "Felaktigt telefonnummer, måste vara numeriskt.", 2, this);
    }

    private boolean isLoggedIn()
    {
        return (getCustomer() != null);
    }

    private void showLogin(Command resumeCommand)
    {
        LoginScreen.getInstance().show(display, resumeCommand, this);
    }

    private void logout(Command goBack)
    {
        LoginScreen.getInstance().logout();
        updateCommands();
    }

    private Customer getCustomer()
    {
        return ServerGateway.getInstance().customer;
    }

    private void updateCommands()
    {
        // Exactly one of login and logout is offered, matching whether ServerGateway holds a
        // customer.
        if (isLoggedIn())
        {
            this.removeCommand(GraphicsResources.cmdLogin);
            this.addCommand(GraphicsResources.cmdLogout);
        }
        else
        {
            this.removeCommand(GraphicsResources.cmdLogout);
            this.addCommand(GraphicsResources.cmdLogin);
        }
    }

    public final void onResult(ErrorException e)
    {
    }
}

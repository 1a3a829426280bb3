/*
 * Full-screen canvas, shared as one static instance, that shows a confirmation, a text message, an
 * error or a wait animation, chosen by mode: 3 draws the animation, 2 and 4 show text with an
 * accept command, and any other mode shows text with no commands. Each show method first removes
 * the previous commands, stores the display, return screen and callback, sets the mode, makes the
 * canvas current and repaints. paint draws either the wait frame or the text below the header,
 * scrolled by static offsets that keyPressed updates. commandAction passes the chosen command to
 * the callback or goes back to the return screen. getInstance resets the static wrapping,
 * scrolling and animation state, so callers get a fresh view by fetching the instance before each
 * use.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a confirmation, a message, an error message or a waiting animation.
 */
public final class MessageScreen extends HeaderCanvas
    implements CommandListener {
    /**
     * Selects what paint draws and which commands the show methods add; see the overview for the
     * values.
     */
    public int mode;

    private static MessageScreen instance = new MessageScreen();

    private static Command okCommand = new Command("Ok", Command.SCREEN,
            1);

    /**
     * Second command, added only when its label is non-empty.
     */
    private static Command altCommand = new Command("", Command.SCREEN, 2);

    private static Command cancelCommand = new Command("Avbryt", Command.SCREEN,
            1);

    /**
     * Static, so after showPlain turns it off it stays off until getInstance sets it back.
     */
    private static boolean wrapText = true;

    /**
     * Once set, paintWaitScreen draws nothing and schedules no further frames.
     */
    private static boolean animationStopped = false;

    /**
     * Recomputed on each text paint; keyPressed uses it as the upper bound for scrollOffset, and a
     * negative value blocks scrolling down.
     */
    private static int maxScroll = 0;

    private static int scrollOffset = 0;

    /**
     * Always scrollOffset times lineHeight; paint shifts the text up by this many pixels.
     */
    private static int scrollPixels = 0;

    private static int lineHeight = GraphicsResources.fontHeight;

    /**
     * showException sets this to "exit" for retryable errors.
     */
    public String pendingAction = "";

    private String text;

    private Display display;

    private Displayable returnScreen;

    /**
     * When non-null, the wait screen offers cancelCommand after a while, and choosing it makes
     * this screen current.
     */
    public Displayable cancelScreen;

    /**
     * When null, any command just returns to returnScreen.
     */
    private Callback listener;

    private int animationFrame = 3;

    /**
     * Ensures only one timer thread is waiting to request the next wait frame.
     */
    private boolean animationPending = false;

    public static final MessageScreen getInstance() {
        wrapText = true;
        animationStopped = false;
        scrollOffset = 0;
        scrollPixels = 0;
        maxScroll = 0;

        return instance;
    }

    /**
     * Drops the return screen and callback so this long-lived instance stops holding them.
     */
    public final void clearReferences() {
        returnScreen = null;
        listener = null;
    }

    /**
     * Shows a confirmation in mode 2 with the given labels; the second command appears only when
     * labelCancel is non-empty, and a null msg shows as empty text.
     */
    public final void show(Display dp, Displayable scr, String msg,
        String labelAccept, String labelCancel, Callback handler) {
        // The old Command objects must be removed before the static fields point at new ones, or
        // they would stay on the canvas.
        removeCommands();
        okCommand = new Command(labelAccept, Command.SCREEN, 1);
        altCommand = new Command(labelCancel, Command.SCREEN, 2);

        text = (msg == null) ? "" : msg;
        display = dp;
        mode = 2;
        returnScreen = scr;
        listener = handler;

        addCommand(okCommand);

        if (!altCommand.getLabel().equals("")) {
            addCommand(altCommand);
        }

        setCommandListener(this);
        display.setCurrent(this);
        repaint();
    }

    /**
     * Shows text in the given mode; modes 2 and 4 get an Ok command, and other modes get no
     * commands.
     */
    public final void showMessage(Display dp, Displayable scr, String msg,
        int mode, Callback handler) {
        removeCommands();
        okCommand = new Command("Ok", Command.SCREEN, 1);
        altCommand = new Command("", Command.SCREEN, 2);

        // A null message falls back to a fixed error text.
        text = (msg == null) ? "Tekniskt fel" : msg;
        display = dp;
        this.mode = mode;
        returnScreen = scr;
        listener = handler;

        // Turns carriage returns into newlines so the wrapping loop in paint breaks lines at them.
        text = AppUtils.replaceAll(text, "\r", "\n");

        removeCommands();

        if ((mode == 2)
                || (mode == 4)) {
            addCommand(okCommand);

            if (!altCommand.getLabel().equals("")) {
                addCommand(altCommand);
            }
        }

        setCommandListener(this);
        display.setCurrent(this);
        repaint();
    }

    /**
     * Shows an error in mode 4 without word wrapping; only an ErrorException contributes its
     * message, and a retryable one also gets the help command.
     */
    public final void showException(Display dp, Displayable scr,
        ChainedException exception, Callback handler) {
        if (dp == null) {
            throw new IllegalArgumentException("Display must not be null");
        }

        if (exception == null) {
            throw new IllegalArgumentException("Exception must not be null");
        }

        StringBuffer logMessage = new StringBuffer();

        if (exception instanceof ErrorException) {
            ErrorException e = (ErrorException) exception;
            logMessage.append(e.getMessage());

            if (e.retryable) {
                pendingAction = "exit";
            }
        }

        // Other exception types pass null, so showMessage shows its fallback text.
        showPlain(dp, scr, (exception instanceof ErrorException) ? logMessage.toString() : null, 4,
            handler);

        // Added after showPlain because showMessage removes every command first.
        if ((exception instanceof ErrorException) && ((ErrorException) exception).retryable) {
            addCommand(GraphicsResources.cmdHelp);
        }
    }

    public final void showPlain(Display dp, Displayable scr, String msg,
        int mode, Callback handler) {
        wrapText = false;
        showMessage(dp, scr, msg, mode, handler);
    }

    /**
     * Switches to the wait animation with no commands, restarting the frame counter; the text and
     * callback from the last message are kept.
     */
    public final void showWaiting(Display dp) {
        mode = 3;
        display = dp;
        animationFrame = 0;
        removeCommands();
        display.setCurrent(this);
        repaint();
    }

    public static final void stopAnimation() {
        animationStopped = true;
    }

    private void removeCommands() {
        removeCommand(okCommand);
        removeCommand(altCommand);
        removeCommand(cancelCommand);
        removeCommand(GraphicsResources.cmdHelp);
    }

    public final void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));

        // Only mode 3 skips the header and text.
        if (mode == 3) {
            paintWaitScreen(g);
        } else {
            super.paint(g);

            int padding = 3;
            int textWidth = getWidth() - (padding * 2);
            int centerX = getWidth() / 2;
            int startY = GraphicsResources.fontHeight * 3;
            // Clips below the three header lines so scrolled text cannot draw over the header.
            g.setClip(0, startY, getWidth(), getHeight());

            int textHeight = GraphicsResources.font.measureHeight(text, textWidth);
            // Example: text 120 px high, lineHeight 12, canvas 160 px gives (120 + 60 − 160) / 12
            // = 1, then 2 after the increment. With 24 px of text, −76 / 12 truncates to −6, which
            // becomes −5.
            maxScroll = (textHeight + (lineHeight * 5) - getHeight())
                / lineHeight;
            maxScroll++;

            int y = startY - scrollPixels;

            if (wrapText) {
                int lineCount = 0;
                String line = "";
                int len = text.length();

                // break lines at spaces and newlines when the next word would not fit
                for (int i = 0; i < len; ++i) {
                    char c = text.charAt(i);

                    line += c;

                    int w = GraphicsResources.font.textWidth(line);

                    // A break is considered only at a space or newline that is not the last
                    // character.
                    if (((c == ' ') || (c == '\n'))
                            && (i < (text.length() - 1))) {
                        int addW = 0;

                        int newW = w + addW;
                        int j = i + 1;

                        // Adds the advances of the following characters up to the next space or
                        // the end of the text; newlines inside that word are counted as well.
                        while (text.charAt(j) != ' ') {
                            addW += GraphicsResources.font.charAdvance(text.charAt(j));
                            j++;

                            if (j == text.length()) {
                                break;
                            }
                        }

                        newW += addW;

                        // Example: textWidth 100, a line "Hello " 40 px wide and a next word 70 px
                        // wide give 110 ≥ 100, so the line is drawn and a new one is started.
                        if ((newW >= (textWidth)) || (c == '\n')) {
                            if (c == '\n') {
                                // The newline itself is not drawn.
                                line = line.substring(0, line.length() - 1);
                            }

                            GraphicsResources.font.drawTextAligned(g, line, centerX, y, Graphics.HCENTER);

                            line = "";
                            y += GraphicsResources.fontHeight;
                        }
                    }
                }

                // Draws the last partial line, which no break reached.
                if (line.length() > 0) {
                    GraphicsResources.font.drawTextAligned(g, line, centerX, y, Graphics.HCENTER);
                }
            } else {
                // Unwrapped messages from showPlain are left-aligned and wrapped by the font,
                // starting 2 px from the left edge.
                GraphicsResources.font.drawWrappedText(g, text, 2, y, textWidth, Graphics.LEFT);
            }
        }
    }

    private void paintWaitScreen(Graphics g) {
        if (!animationStopped) {
            final int centerY = getHeight() / 2;
            GraphicsResources.setTextColor(g, 13369344);
            g.fillRect(0, 0, getWidth(), getHeight());

            Image wheel = GraphicsResources.getImage(0);
            g.drawImage(wheel, getWidth() / 2, centerY,
                Graphics.HCENTER | Graphics.VCENTER);

            Image bar = GraphicsResources.getImage(10);

            int y = centerY + wheel.getHeight();
            g.drawImage(bar, getWidth() / 2, y,
                Graphics.HCENTER | Graphics.VCENTER);

            // The marker sits right of the bar centre, shifted by −7, −4, −1 or 2 px as
            // animationFrame modulo 4 goes 0 to 3; frame 5 gives −4.
            int wx = ((getWidth() / 2) + (bar.getWidth() / 2))
                + (((animationFrame % 4) * 3) - 7);

            g.fillRect(wx, y, 20, 5);
            animationFrame++;

            // offer cancelling after a while of waiting
            if (((animationFrame % 41) == 40) && (cancelScreen != null)) {
                removeCommands();
                addCommand(cancelCommand);
            }

            // the next frame is asked for from another thread, so that keys and commands are not held up
            if (!animationPending) {
                animationPending = true;
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                        }

                        // Cleared before repaint so the next paint can schedule another frame.
                        animationPending = false;
                        repaint();
                    }
                }.start();
            }
        }
    }

    /**
     * UP and DOWN move the scroll by one line between 0 and maxScroll, and every key press
     * repaints.
     */
    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
        case Canvas.UP:

            if (scrollOffset > 0) {
                scrollOffset--;
            }

            break;

        case Canvas.DOWN:

            if (scrollOffset < maxScroll) {
                scrollOffset++;
            }

            break;
        }

        // Example: offset 2 with lineHeight 12 shifts the text up 24 px.
        scrollPixels = scrollOffset * lineHeight;

        if (scrollPixels < 0) {
            scrollPixels = 0;
        }

        repaint();
    }

    /**
     * Cancel aborts the server request and goes to cancelScreen; otherwise the callback gets this
     * screen with true or false for the accept or second command, or gets the command itself for
     * any other command, such as help.
     */
    public final void commandAction(Command cmd, Displayable displayable) {
        // Commands are removed before dispatch, so a callback that shows a new message sets up its
        // own.
        removeCommands();

        if (cmd == cancelCommand) {
            ServerGateway.getInstance().cancel();
            display.setCurrent(cancelScreen);

            return;
        }

        if (listener == null) {
            display.setCurrent(returnScreen);
        } else {
            if (cmd == okCommand) {
                listener.onResult(this, true);
            } else if (cmd == altCommand) {
                listener.onResult(this, false);
            } else {
                listener.onResult(cmd, true);
            }

            // Skipped when there is no return screen, for example after clearReferences.
            if (returnScreen != null) {
                display.setCurrent(returnScreen);
            }
        }
    }
}

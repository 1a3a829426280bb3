/*
 * Scrollable canvas showing a scratch game's prize table. The constructor builds the heading text,
 * measures it and the footer in rows of the font's 'A' height, and works out how many rows exist
 * and how many fit. paint draws the icon and text, a column heading, one line per prize tier and a
 * sum line, all shifted up by scrollOffset rows, then a scroll bar at the right edge. Key presses
 * move scrollOffset within its range and repaint, and the Back command hands control to the
 * navigator.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PrizePlanScreen extends FormCanvas implements CommandListener {
    private final Command backCommand = new Command("Tillbaka", Command.BACK, 1);

    private String message;

    private String footer;

    private Callback navigator;

    private Image icon;

    private ScratchGameInfo gameInfo;

    private Display display;

    private int messageRows;

    private int footerRows;

    private int background;

    private int visibleRows;

    private int totalRows;

    private int scrollOffset = 0;

    /**
     * Leaves a 3-pixel left margin and 8 pixels on the right, where the 5-pixel-wide scroll bar is
     * drawn.
     */
    private final int contentWidth = getWidth() - 3 - 8;

    private BitmapFont font;

    /**
     * Create the screen.
     *
     * @param gameInfo Game.
     * @param background Background colour.
     * @param icon       Icon for heading.
     * @param font       Font.
     * @param winners    Text shown below the heading.
     * @param footer     Text shown below the prize table.
     * @param display    Display.
     * @param navigator  Navigator.
     */
    public PrizePlanScreen(ScratchGameInfo gameInfo, int background, Image icon, BitmapFont font, String winners, String footer,
                     Display display, Callback navigator) {
        this.gameInfo = gameInfo;
        this.icon = icon;
        this.font = font;
        this.background = background;
        this.display = display;
        this.navigator = navigator;

        // The two leading line breaks keep the first two text rows empty, and the icon is drawn
        // from the same origin into that space.
        message = "\n\n" + "Omgång" + " " + gameInfo.round + ". " + "Tre lika ger vinst!" + "\n\n" + winners;
        this.footer = footer;
        messageRows = font.measureHeight(message, contentWidth) / font.glyphHeight('A');
        footerRows = font.measureHeight(this.footer, contentWidth) / font.glyphHeight('A');

        // Counts the message rows, one for the column heading, one per tier, one for the sum, the
        // footer rows and one more; for example 6 + 1 + 4 + 1 + 2 + 1 = 15.
        totalRows = messageRows + 1 + gameInfo.prizeTiers.length + 1 + footerRows + 1;
        // For example, a 160-pixel canvas with 10-pixel rows gives 16 - 1 = 15 visible rows.
        visibleRows = getHeight() / font.glyphHeight('A') - 1;

        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void handle(Observable source) {
        // nothing to do
    }

    public final void show() {
        display.setCurrent(this);
    }

    public final void paint(Graphics g) {
        g.setColor(background);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Scrolling moves all content up by whole rows: at scrollOffset 2 with 10-pixel rows,
        // drawing starts at 3 - 20 = -17.
        int y = 3 - font.glyphHeight('A') * scrollOffset;
        g.drawImage(icon, 3, y, Graphics.LEFT | Graphics.TOP);
        font.colorIndex = 2;
        font.drawWrappedText(g, message, 3, y, contentWidth, Graphics.LEFT);

        g.setClip(0, 0, getWidth(), getHeight());
        y += messageRows * font.glyphHeight('A');
        y += font.glyphHeight('A');
        font.setBold(1);
        font.drawText(g, "Antal", 3, y);
        font.drawTextAligned(g, "Vinst", getWidth() / 2, y, Graphics.RIGHT);
        font.drawTextAligned(g, "Total", 3 + contentWidth, y, Graphics.RIGHT);
        font.setBold(0);
        y += font.glyphHeight('A');
        // Process tiers.
        String[] tiers = gameInfo.prizeTiers;
        for (int k = 0; k < tiers.length; k++) {
            DelimitedTokenizer st = new DelimitedTokenizer(tiers[k], ":");
            String prize = AppUtils.formatKronor(st.nextToken());
            String count = st.nextToken();
            String total = AppUtils.formatKronor(st.nextToken());
            // Each tier string has the form prize:count:total:n, as stored by ScratchGameInfo; a
            // fourth field of 2 or 3 adds one or two asterisks beside the prize.
            int n = Integer.parseInt(st.nextToken()) - 1;
            font.drawTextAligned(g, count, 3 + 25, y, Graphics.RIGHT);
            font.drawTextAligned(g, prize, getWidth() / 2, y, Graphics.RIGHT);
            font.drawTextAligned(g, total, 3 + contentWidth, y, Graphics.RIGHT);
            if (n == 1) {
                font.drawText(g, "*", getWidth() / 2, y);
            } else if (n == 2) {
                font.drawText(g, "**", getWidth() / 2, y);
            }
            y += font.glyphHeight('A');
            g.setClip(0, 0, getWidth(), getHeight());
        }
        g.setColor(0);
        g.drawLine(3, y, 3 + contentWidth, y);
        font.drawTextAligned(g, "" + gameInfo.totalPrizeCount, 3 + 25, y, Graphics.RIGHT);
        font.drawTextAligned(g, AppUtils.formatKronor(gameInfo.prizeSummary), 3 + contentWidth, y, Graphics.RIGHT);
        y += font.glyphHeight('A');

        y += font.glyphHeight('A');
        font.drawWrappedText(g, footer, 3, y, contentWidth, Graphics.LEFT);
        g.setClip(0, 0, getWidth(), getHeight());

        int barHeight, barY;
        // When every row fits, the thumb fills almost the full height. Otherwise its size is the
        // visible share and its top moves in proportion to scrollOffset; for example, height 160
        // with 15 of 20 rows visible gives barHeight 120, and offset 5 gives barY 40 * 5 / 5 = 40.
        if (totalRows <= visibleRows) {
            barHeight = getHeight() - 2;
            barY = 0;
        } else {
            barHeight = (getHeight() * visibleRows) / totalRows;
            barY = ((getHeight() - barHeight) * scrollOffset) / (totalRows - visibleRows);
        }
        g.setColor(0);
        g.fillRect(getWidth() - 5, 0, 4, getHeight());
        g.setColor(16777215);
        g.fillRect(getWidth() - 4, 1 + barY, 2, barHeight);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.equals(backCommand)) {
            navigator.onResult(this, true);
        }
    }

    public final void keyPressed(int key) {
        handleKey(key);
    }

    public final void keyRepeated(int key) {
        handleKey(key);
    }

    /**
     * Serves both key presses and repeats, so holding a key keeps scrolling. scrollOffset stays
     * between 0 and totalRows - visibleRows, and when all rows fit, neither branch can move it.
     */
    private final void handleKey(int key) {
        int action = getGameAction(key);
        if ((key == KEY_NUM8 || action == DOWN) && scrollOffset < (totalRows - visibleRows)) {
            scrollOffset++;
            repaint();
        } else if ((key == KEY_NUM2 || action == UP) && scrollOffset > 0) {
            scrollOffset--;
            repaint();
        }
    }
}

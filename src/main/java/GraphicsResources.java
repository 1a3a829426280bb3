/*
 * Shared drawing helpers for the app's screens: grey borders, a red header bar, a row of
 * slant-edged tabs, a filled triangle, and a text colour setter that also picks the bitmap font's
 * colour variant. A singleton also loads the font and 48 images on its own thread. It first reads
 * the "SVS" record store, checking a version record. On any failure it asks ServerGateway for a
 * data file, and onResponse parses, installs and saves it. Static state links both halves: font,
 * fontHeight and the images array are filled by loading and read by the drawing helpers, which
 * also rely on panelWidth. So load should finish before screens draw.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GraphicsResources implements ResponseHandler, Runnable
{
    /**
     * Draws in grey and then restores the caller's colour, so callers need not reset it.
     */
    public static final void drawBorder(Graphics g, int x, int y, int w, int h)
    {
        final int col = g.getColor();
        g.setColor(0x666666);
        g.drawRect(x, y, w, h);
        g.setColor(col);
    }

    /**
     * Unlike drawBorder, the previous colour is not restored; the graphics colour is left black.
     */
    public static final void drawRectColored(Graphics g, int x, int y, int w, int h, int color)
    {
        g.setColor(color);
        g.drawRect(x, y, w, h);
        g.setColor(0);
    }


    /**
     * With strict false this returns true without checking the gateway. With strict true, a busy
     * gateway shows a message over d and returns false, so the caller can skip its action.
     */
    public static final boolean checkNotLoading(Display display, Displayable d, boolean strict)
    {
        if (strict && ServerGateway.getInstance().busy)
        {
            MessageScreen.getInstance().showMessage(display, d, "Programmet är just nu upptaget med att ladda data, försök igen om en stund", 2, null);
            return false;
        }
        return true;
    }


    /**
     * Uses the shared static font, so the chosen variant applies to every later drawText on it.
     */
    public static final void setTextColor(final Graphics g, final int color)
    {
        setTextColorWithFont(g, color, font);
    }

    // Picks the font's colour variant for the colour; 10 and 11 stand for white and silver drawn with variant 1
    public static final void setTextColorWithFont(final Graphics g, int color, BitmapFont font)
    {
        // Any colour not listed keeps variant 2. For example 0xcc0000 gives variant 0 and graphics
        // colour 0xcc0000, while 10 gives variant 1 and graphics colour 0xFFFFFF.
        int colorIndex = 2;
        if (color == 0xFFFFFF)
            colorIndex = 2;
        else if (color == 0xcc0000)
            colorIndex = 0;
        else if (color == 0xFFFF00)
            colorIndex = 2;
        else if (color == 0xC0C0C0)
            colorIndex = 2;
        else if (color == 0x666666)
            colorIndex = 0;
        else if (color == 0x000000)
            colorIndex = 0;
        else if (color == 0xFBE3E3)
            colorIndex = 2;
        else if (color == 10)
        {
            color = 0xFFFFFF;
            colorIndex = 1;
        }
        else if (color == 11)
        {
            color = 0xC0C0C0;
            colorIndex = 1;
        }

        // colorIndex lives on the font object, not the Graphics. It stays in effect until the next
        // call that sets it.
        font.colorIndex = colorIndex;
        g.setColor(color);
    }

    /**
     * Bar height is two font rows, so image 0 is centred on y = fontHeight, the bar's middle. Text
     * colour is left white for the header text the caller draws next.
     */
    public static final void drawHeader(final Graphics g)
    {

        g.setColor(0xcc0000);
        g.fillRect(0, 0, panelWidth, fontHeight * 2);
        g.drawImage(getImage(0), 2, fontHeight, Graphics.VCENTER | Graphics.LEFT);
        setTextColor(g, 0xFFFFFF);
    }

    /**
     * current is -1, which matches no index, so no tab gets the highlighted look.
     */
    public static final void drawTabs(Graphics g, int y, int height, int innerW, String texts[], int tabStart[], int selected)
    {
        drawTabsSelected(g, y, height, innerW, texts, tabStart, selected, -1);
    }


    /**
     * Tabs are painted from last to first, so each tab's slanted right edge is covered by the tab
     * to its left. The selected tab is painted last so it sits on top. texts and tabStart must
     * have matching indices, and selected must be one of them.
     */
    public static final void drawTabsSelected(Graphics g, int y, int height, int innerW, String texts[], int tabStart[], int selected, int current)
    {
        int w = 0;
        int t = 0;
        int lineStart = 0;
        for (int i = texts.length - 1; i >= 0; i--)
        {
            // Base width is text width plus 25. Only the last tab keeps it. The others stretch to
            // the next tab's start plus 10 pixels of overlap, e.g. tabStart 0 and 60 give the
            // first tab a width of 70.
            t = font.textWidth(texts[i]) + 25;

            // For the last tab, innerW widens it if larger, and otherwise it is cut at the panel
            // edge. For example, start 60, text width 30 and panelWidth 100 give 55, cut to 40.
            if (i < texts.length - 1)
                t = tabStart[i + 1] - tabStart[i] + 10;
            else if (innerW > t)
                t = innerW;
            else if (tabStart[i] + t > panelWidth)
                t = panelWidth - tabStart[i];

            if (selected != i)
                drawTab(g, tabStart[i], y, t, height, texts[i], false, current == i);
            else
                w = t;

            // The baseline starts one pixel inside the last tab's right end, e.g. 60 + 40 - 1 =
            // 99, and runs to the panel's right edge.
            if (i == texts.length - 1)
                lineStart = tabStart[i] + t - 1;
        }
        drawTab(g, tabStart[selected], y, w, height, texts[selected], true, current == selected);
        setTextColor(g, 0);

        g.drawLine(lineStart, y + height - 1, panelWidth, y + height - 1);

    }

    /**
     * A tab is a rectangle of width w - h followed by a slant whose horizontal reach equals the
     * height. The plain style fills black with white edges, selected swaps them, and current
     * overrides both with yellow fill and red edges.
     */
    private static void drawTab(final Graphics g, final int x, final int y, final int w, final int h, final String text, final boolean selected, boolean current)
    {
        final int TWIST = h;
        int color1 = 0;
        int color2 = 0xFFFFFF;

        if (selected)
        {
            color1 = 0xFFFFFF;
            color2 = 0;
        }
        if (current)
        {
            color1 = 0xFFFF00;
            color2 = 0xcc0000;
        }

        // Inside
        setTextColor(g, color1);
        g.fillRect(x, y, w - TWIST, h);

        setTextColor(g, color2);
        g.drawLine(x, y, x + w - TWIST, y);
        g.drawLine(x, y, x, y + h - 1);

        // Example: x = 0, w = 50, h = 12 gives x2 = 37 (last body column), x3 = 47 and y2 = y +
        // 11, the slant's bottom-right point.
        final int x2 = x + w - TWIST - 1;
        final int x3 = x2 + TWIST - 2;
        final int y2 = y + h - 1;

        setTextColor(g, color1);
        // Fills the wedge between the body and the slant before its outline is drawn, so the
        // outline stays visible.
        fillTriangle(g, x2, y + 1, x3, y2, x2, y2);

        setTextColor(g, color2);
        g.drawLine(x2 + 1, y, x3 + 2, y2);

        // The current tab gets doubled top, left and slant lines, plus two bottom rows that the
        // other styles lack.
        if (current)
        {
            g.drawLine(x, y + 1, x + w - TWIST, y + 1);
            g.drawLine(x + 1, y, x + 1, y + h - 1);  // Left
            g.drawLine(x2, y, x3 + 1, y2);  // Slant
            g.drawLine(x2 - 1, y, x3, y2);  // Slant
            g.drawLine(x, y + h - 2, x + w - 2, y + h - 2);
            g.drawLine(x, y + h - 1, x + w - 2, y + h - 1);
        }
        setTextColor(g, color1);
        // Text is centred vertically from its measured height at width w and indented 6 pixels.
        // Bold is cleared so a setting left on the shared font does not carry over.
        int mh = font.measureHeight(text, w);
        int xx = x + 6;
        int yy = y + (h - mh) / 2;
        font.setBold(0);
        font.drawText(g, text, xx, yy);

    }

    /**
     * Only a colour whose brightest channel exceeds 200 and whose integer mean exceeds 64 counts
     * as light. For example 0xcc0000 has max 204 and mean 68, so it is light. 0x0000FF has max 255
     * and mean 85, so it is light. 0x666666 has max 102, so it is dark.
     */
    public static final boolean isDarkColor(int color)
    {
        final int r = (color & 0xFF0000) >> 16;
        final int gg = (color & 0xFF00) >> 8;
        final int b = (color & 0xFF);
        final int intensity = (r + gg + b) / 3;
        final int max = Math.max(r, Math.max(gg, b));

        if (max > 200 && intensity > 64)
            return false;

        return true;

    }

    /**
     * Walks the edge from p0 to p1 with Bresenham stepping, taking larger-delta + 1 points. From
     * each point it draws a line to p2 and a second one a pixel to the right, so the fan of lines
     * leaves no gaps.
     */
    public static final void fillTriangle(Graphics g, int x0, int y0, int x1, int y1, int x2, int y2)
    {
        int i, t;
        int dx;     /* delta x */
        int dy;     /* delta y */
        int incx1;
        int incx2;
        int incy1;
        int incy2;
        int delta_2x;
        int delta_2y;
        int x;    /* current x value */
        int y;    /* current y value */
        int c1;    /* decider variable */
        dx = Math.abs(x0 - x1);
        dy = Math.abs(y0 - y1);
        x = x0;
        y = y0;

        if (x1 >= x0)    /* specify increment values */
        {
            incx1 = 1;
            incx2 = 1;
        }
        else
        {
            incx1 = -1;
            incx2 = -1;
        }

        if (y1 >= y0)
        {
            incy1 = 1;
            incy2 = 1;
        }
        else
        {
            incy1 = -1;
            incy2 = -1;
        }

        // The axis with the larger delta steps every iteration via incx2/incy2, and the other
        // steps only when c1 overflows. For example dx = dy = 10 from c1 = 5 moves x and y each
        // step, a 45° edge like a tab's slant.
        if (dx >= dy)  /* determine increment */
        {
            incx1 = 0;
            incy2 = 0;
            t = dx;
            c1 = dx / 2;
            delta_2x = dy;
            delta_2y = dx;
        }
        else
        {
            incx2 = 0;
            incy1 = 0;
            t = dy;
            c1 = dy / 2;
            delta_2x = dx;
            delta_2y = dy;
        }

        for (i = 0; i <= t; i++)
        {
            g.drawLine(x, y, x2, y2);
            g.drawLine(x + 1, y, x2, y2);
            c1 += delta_2x;

            if (c1 >= delta_2y)
            {
                c1 -= delta_2y;
                x += incx1;
                y += incy1;
            }

            x += incx2;
            y += incy2;
        }
    }

    /**
     * The instance is created when the class loads, so this never returns null.
     */
    public static final GraphicsResources getInstance()
    {
        return instance;
    }

    public static BitmapFont font = new BitmapFont();

    /**
     * Slot i is filled from store record i + 4 or the i-th image block after the three font
     * blocks. Until then getImage substitutes a blank image.
     */
    private final static Image images[] = new Image[48];
    private static GraphicsResources instance = new GraphicsResources();
    /**
     * Single static callback: every load call replaces it, and both run and onResponse report to
     * whichever is current.
     */
    private static Callback listener;
    /**
     * Set only on the record-store path in run, after the listener has been told.
     */
    private static boolean loaded = false;
    /**
     * Written only by onResponse failures; a record-store failure in run is not kept here but
     * triggers the download instead.
     */
    public Throwable loadError = null;
    /**
     * Stays 12 until initFonts sets it to the height of glyph 'A'.
     */
    public static int fontHeight = 12;
    /**
     * Used as the right edge for the header and tabs, starting at 20.
     */
    public static int panelWidth = 20;

    /**
     * An empty slot gives a fresh immutable 1×1 image, so callers can draw before loading ends.
     * Indices outside 0–47 throw ArrayIndexOutOfBoundsException.
     */
    public static final Image getImage(int index)
    {
        Image ret = images[index];
        if (ret == null)
            ret = Image.createImage(Image.createImage(1, 1));
        return ret;
    }

    /**
     * Each call starts a new thread on the same singleton.
     */
    public static final void load(Callback listener)
    {
        GraphicsResources.listener = listener;
        new Thread(instance).start();
    }

    public final void run()
    {
        // A repeated load reports success at once without touching the store.
        if (loaded)
        {
            listener.onResult(this, true);
            return;
        }
        RecordStore rs = null;
        try
        {
            // With createIfNecessary false, a missing store throws and falls through to the
            // download path.
            rs = RecordStore.openRecordStore("SVS", false);
            if (!AppUtils.readRecordString("SVS_Ver").equals("18"))
                throw new Exception("Mismatch in image versions expected: 18 found: " + AppUtils.readRecordString("SVS_Ver"));

            // Records 1–3 hold font colours, metrics and glyph image, and images start at record
            // 4, matching the order onResponse saves.
            byte[] colors = rs.getRecord(1);
            byte[] metrics = rs.getRecord(2);
            byte[] image = rs.getRecord(3);
            initFonts(font, colors, metrics, image);

            int len = images.length;
            for (int i = 0; i < len; i++)
            {
                byte buf[] = rs.getRecord(i + 4);
                images[i] = Image.createImage(buf, 0, buf.length);
            }
            listener.onResult(this, true);
            loaded = true;
            rs.closeRecordStore();
        }
        catch (Throwable t)
        {
            if (rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (Exception exx)
                {
                }
            }
            // Loading resumes in onResponse, with this object as the response handler.
            ServerGateway.getInstance().fetchImageFile("graphicsdata_ver18.dat", this);
        }
    }

    private static void initFonts(BitmapFont font, byte[] colors, byte[] metrics, byte[] image) throws ChainedException
    {
        // Create the fonts
        int colorsLength = colors.length;
        int metricsLength = metrics.length;
        // Colours must be exactly 20 bytes, and metrics a nonzero multiple of 5. The glyph count
        // passed is length / 5, e.g. 475 bytes give 95.
        if (colorsLength != 20 || metricsLength % 5 != 0 || metricsLength == 0)
        {
            throw new ChainedException("Mismatch in font metrics.\n" +
                    "ColorLength=" + colorsLength + "\n" +
                    "MetricsLength=" + metricsLength);
        }
        font.loadFont(colors, new ByteArrayInputStream(metrics), metricsLength / 5, image);
        fontHeight = font.glyphHeight('A');
    }

    public final void onResponse(byte[] b)
    {
        // A null or empty body fails at once, with no parsing and no save.
        if (b == null || b.length < 1)
        {
            loadError = new IllegalStateException("Empty response for the graphical resources");
            listener.onResult(this, false);
            return;
        }

        InputStream in = null;

        try
        {
            in = new ByteArrayInputStream(b);

            byte[] colors = null;
            byte[] metrics = null;
            byte[] image = null;
            byte[] buf = null;

            try
            {
                colors = ImageLoader.readBlock(in);
                metrics = ImageLoader.readBlock(in);
                image = ImageLoader.readBlock(in);
            }
            catch (IOException e)
            {
                loadError = new ChainedException("Could not consume input stream for GraphicalResources", e);
                listener.onResult(this, false);
                return;
            }

            // The saved glyph block is a separate copy from the array passed to initFonts.
            byte temp[] = new byte[image.length];
            System.arraycopy(image, 0, temp, 0, temp.length);

            try
            {
                initFonts(font, colors, metrics, image);
            }
            catch (ChainedException e)
            {
                loadError = new ChainedException("Could not initialize fonts", e);
                listener.onResult(this, false);
                return;
            }

            // parts keeps the order run reads back: colours, metrics, glyph image, then the 48
            // images.
            byte[][] parts = new byte[3 + images.length][];
            parts[0] = colors;
            parts[1] = metrics;
            parts[2] = temp;

            int len = images.length;
            for (int i = 0; i < len; i++)
            {
                // Any block or image failure reports false and returns before saving, leaving the
                // store as it was.
                buf = null;
                try
                {
                    buf = ImageLoader.readBlock(in);
                }
                catch (Exception e)
                {
                    loadError = new ChainedException("Could not parse other images", e);
                    listener.onResult(this, false);
                    return;
                }

                try
                {
                    images[i] = Image.createImage(buf, 0, buf.length);
                    parts[i + 3] = buf;
                }
                catch (Exception e)
                {
                    loadError = new ChainedException("Could create imgage no: " + i, e);
                    listener.onResult(this, false);
                    return;
                }

            }
            listener.onResult(this, true);
            // The version record is written only after the save, so if the save throws, the
            // version is not updated.
            ImageLoader.saveToStore("SVS", parts);
            AppUtils.writeRecordString("SVS_Ver", "18");
        }
        catch (Throwable e)
        {
            // Catches throwables not handled above, such as an OutOfMemoryError while creating
            // images.
            loadError = e;
            System.out.println("e=" + e.toString());
            listener.onResult(this, false);
        }
        finally
        {
            // The stream is closed on every path; a close failure is only logged.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    ConsoleLog.warn("Could not close inputstream.\n" + e.getMessage());
                }
            }
        }

    }

    /**
     * This callback does nothing.
     */
    public final void onResult(ErrorException e)
    {
    }


    /**
     * Shared command objects reused across screens, all of type SCREEN except cmdOk. In MIDP a
     * lower priority number marks a more important command.
     */
    public final static Command cmdSelect = new Command("Välj", Command.SCREEN, 1);
    public static Command cmdBack = new Command("Tillbaka", Command.SCREEN, 1);
    public static Command cmdPay = new Command("Betala", Command.SCREEN, 5);
    public static Command cmdLogin = new Command("Logga in", Command.SCREEN, 6);
    public static Command cmdLogout = new Command("Logga ut", Command.SCREEN, 6);
    public static Command cmdAbout = new Command("Om Mobilspel", Command.SCREEN, 11);
    public static Command cmdExit = new Command("Avsluta", Command.SCREEN, 12);
    public static Command cmdHome = new Command("Startsida", Command.SCREEN, 10);
    public static Command cmdBecomeCustomer = new Command("Bli kund", Command.SCREEN, 3);
    public static Command cmdTransfer = new Command("Överföring", Command.SCREEN, 2);
    public static Command cmdMyGames = new Command("Mina Spel", Command.SCREEN, 4);
    public static Command cmdDelete = new Command("Radera", Command.SCREEN, 1);
    public static Command cmdCancel = new Command("Avbryt", Command.SCREEN, 12);
    public final static Command cmdGameService = new Command("Spelservice", Command.SCREEN, 4);
    public final static Command cmdGoalService = new Command("Målservice", Command.SCREEN, 4);
    public final static Command cmdRecommend = new Command("Tipsa en vän", Command.SCREEN, 4);
    public final static Command cmdNewVersion = new Command("Ny version", Command.SCREEN, 4);
    public final static Command cmdHelp = new Command("Hjälp", Command.SCREEN, 1);
    public final static Command cmdOk = new Command("Ok", Command.OK, 1);
    public static int retailId = 0;


}

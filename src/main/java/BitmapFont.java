import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font renderer with word wrapping, simple inline markup and three color palettes.
 * <p>
 * Glyph bounds are packed per character into one {@code int} of the {@code glyphs} table:
 * bits 24-31 left x, bits 16-23 top y, bits 8-15 right x, bits 0-7 bottom y.
 * <p>
 * Palette images: [0] white, [1] red, [2] default.
 * <p>
 * Markup (case-insensitive): {@code <b>}, {@code </b>}, {@code <red>}, {@code </red>},
 * {@code <white>}, {@code </white>}.
 * <p>
 * Bold is drawn by repeating each glyph one pixel to the right.
 * When no palette image is loaded, the device font is used instead.
 */
public final class BitmapFont {
    // -- Rendering data --
    /**
     * Image surfaces for the color palettes.
     * [0] = white palette
     * [1] = red palette
     * [2] = default palette
     */
    public Image[] images = new Image[3];
    /**
     * Indexed directly by char, so only codes 0-255 can be looked up; a higher char is outside the
     * table and throws ArrayIndexOutOfBoundsException. An entry of 0 means the character has no
     * glyph.
     */
    private int[] glyphs = new int[256];

    // -- State --
    /** Active color palette index into {@link #images}. Default is 2. */
    public int colorIndex = 2;

    /** Bold flag: 1 = bold rendering active, 0 = normal. */
    public int bold = 0;

    /**
     * Horizontal offset for re-drawing glyphs to achieve a bold effect.
     * Set to 1 when {@link #bold} is 1, 0 otherwise. Added to character advance width
     * during layout calculation so bold text wraps correctly.
     */
    private int boldOffset = 0;

    // -- Bold --

    /**
     * Turns bold on (1) or off (any other value). Bold adds one pixel per glyph.
     * @param i 1 for bold
     */
    public final void setBold( int i ) {
        // Only the value 1 turns bold on; every other value, including 2, turns it off.
        bold = i;
        if ( bold == 1 ) {
            boldOffset = 1;
        } else {
            boldOffset = 0;
        }
    }

    /**
     * Draws left-aligned text wrapped at the panel width.
     * @param g
     * @param text
     * @param x
     * @param y
     */
    public final void drawText(Graphics g, String text, int x, int y) {
        drawTextAligned(g, text, x, y, Graphics.LEFT);
    }

    public final void drawTextAligned(Graphics g, String text, int x, int y, int anchor) {
        drawWrappedText(g, text, x, y, GraphicsResources.panelWidth, anchor); // Always wraps at the panel width
    }

    public final void drawWrappedText(Graphics g, String text, int x, int y, int width, int anchor) {
        // A maxY of -1 means no bottom limit and a minY of 0 draws from the clip top down.
        drawWrappedTextInRegion(g, text, x, y, width, -1, anchor, 0);
    }

    public final void drawWrappedTextAt(Graphics g, String text, int x, int y, int width, int anchor, int minY) {
        drawWrappedTextInRegion(g, text, x, y, width, -1, anchor, minY);
    }

    // --- Simple text inlined

    /**
     * Draws text without wrapping or markup, anchored at its top left corner.
     *
     * @param g    Graphics context
     * @param text Text to render
     * @param x    X coordinate
     * @param y    Y coordinate
     */
    public final void drawPlainText(Graphics g, String text, int x, int y) {
        drawPlainTextAnchored(g, text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws simple text with specified anchor point.
     *
     * @param g      Graphics context
     * @param text   Text to render
     * @param x      X coordinate
     * @param y      Y coordinate
     * @param anchor Anchor point (e.g., Graphics.TOP | Graphics.LEFT)
     */
    public final void drawPlainTextAnchored(Graphics g, String text, int x, int y, int anchor) {
        // Only this method's own copy is used, so a palette index can never outlive the call.
        int paletteIndex = colorIndex;
        if (text == null || text.length() == 0)
            return;
        // Without the selected palette image the device font draws in black with the caller's
        // anchor.
        if (images[paletteIndex] == null) {

            // No bitmap loaded: use the device font
            g.setColor(0x000000);
            g.drawString(text, x, y, anchor);
            return;
        }
        final int len = text.length();
        for (int bi = 0; bi < len; bi++) {
            if (bi >= len) {
                break;
            }
            char ch = text.charAt(bi);
            // Each glyph is drawn with the caller's anchor, so anything other than TOP|LEFT
            // positions every character relative to its own x.
            int dp = glyphs[ch];

            /* Extract 4 bounding values (bytes) from dp */
            int xStart = ((dp >> 24) & 0xff);
            int xEnd = ((dp >> 8) & 0xff);
            int yStart = ((dp >> 16) & 0xff);
            int yEnd = ((dp >> 0) & 0xff);

            g.drawRegion(images[paletteIndex], xStart, yStart,
                    (xEnd - xStart), yEnd - yStart, Sprite.TRANS_NONE, x, y, anchor);
            // The bold copy is drawn boldOffset pixels to the right; spaces are not doubled.
            if (bold == 1 && ch != ' ') {
                g.drawRegion(images[paletteIndex], xStart, yStart,
                        xEnd - xStart, yEnd - yStart, Sprite.TRANS_NONE, x + boldOffset, y, anchor);
            }
            // The advance includes the one pixel gap and the bold pixel, so bold text spreads
            // wider.
            x = x + charAdvance(ch);
        }
    }

    /**
     * Draws text wrapped within a region, supporting markup and line breaks.
     * Wraps text at word boundaries at the specified width and supports
     * non-breaking spaces and inline markup for bold and color changes.
     *
     * @param g            Graphics context
     * @param text         Text to render (may contain markup like &lt;b&gt;, &lt;red&gt;)
     * @param x            X coordinate of text origin
     * @param y            Y coordinate of text origin
     * @param width        Maximum width for text wrapping
     * @param maxY         Y coordinate after which drawing stops, or -1 for no limit
     * @param anchor       Horizontal anchor alignment
     * @param minY         Y coordinate below which text is not drawn
     */
    public final void drawWrappedTextInRegion(Graphics g, String text, int x, int y, int width, int maxY, int anchor, int minY) {
        // Colour tags change only this copy, so colorIndex is the same after the call. Bold tags
        // go through setBold, so an unclosed <b> leaves the font bold for later calls.
        int paletteIndex = colorIndex;
        if (text == null || text.length() == 0)
            return;
        if (images[paletteIndex] == null) {

            // No bitmap loaded: use the device font
            g.setColor(0x000000);
            // TOP is added so the anchor passed to drawSubstring always has a vertical part.
            anchor = anchor | Graphics.TOP;

            // Wrap text with the device font
            TextWrapper tw = new TextWrapper(g.getFont(),
                    text,
                    width);
            // Tags are not parsed on this path; they are drawn as plain text. nextLine() supplies
            // the end index of each line.
            int yi = 0;
            while (yi < text.length()) {
                int line = tw.nextLine();
                g.drawSubstring(text, yi, line - yi, x, y, anchor);
                yi = line;
                y = y + g.getFont().getHeight();

            }
            return;
        }
        /* Horizontal anchor: 1 centers, 8 right-aligns, anything else is left */
        int xi = 0;
        // Only the exact values HCENTER and RIGHT are matched, so HCENTER|TOP lays out as left.
        // The offset uses the width of the whole string, tags included, not the width of each
        // line.
        if (anchor == Graphics.HCENTER) {
            xi = xi - (textWidth(text) / 2);
        } else if (anchor == Graphics.RIGHT) {
            xi = xi - textWidth(text);
        }
        // The clip is saved because each glyph narrows it to its own rectangle.
        int sx = 0, sy = 0, dw = 0, dh = 0;
        sx = g.getClipX();
        sy = g.getClipY();
        dw = g.getClipWidth();
        dh = g.getClipHeight();
        final int len = text.length();
        for (int bi = 0; bi < len; bi++) {
            // Each tag moves bi onto the tag's own last character; for example "<red>" adds 4.
            if (matchesTag("<b>", text, bi)) {
                setBold(1);
                bi += 2;
            } else if (matchesTag("</b>", text, bi)) {
                setBold(0);
                bi += 3;
            } else if (matchesTag("<red>", text, bi)) {
                paletteIndex = 1;
                bi += 4;
            } else if (matchesTag("</red>", text, bi)) {
                paletteIndex = 2;
                bi += 5;
            } else if (matchesTag("<white>", text, bi)) {
                paletteIndex = 0;
                bi += 6;
            } else if (matchesTag("</white>", text, bi)) {
                paletteIndex = 2;
                bi += 7;
            }
            if (bi >= len) {
                break;
            }

            char ch = text.charAt(bi);

            // Break the line at this space if the next word does not fit
            if (ch == ' ' && bi < text.length() - 1) {
                int nw = charAdvance(ch);
                int ci = bi + 1;
                // The guard bi < length - 1 keeps the first charAt(ci) inside the string.
                while (text.charAt(ci) != ' ' && text.charAt(ci) != '\n' && text.charAt(ci) != '\r') {
                    ci = skipMarkup(text, ci);
                    nw = nw + this.charAdvance(text.charAt(ci));
                    ci++;
                    if (ci >= text.length()) {
                        break;
                    }

                }
                // A word wider than width is never split; it runs past width on its own line.
                if (xi + nw > width) {
                    ch = '\n';

                }
            }


            int dp = glyphs[ch];
            // A zero entry draws nothing: line breaks, the non-breaking space and unmapped
            // characters go to the else branch, and unmapped ones take no width. A space turned
            // into '\n' relies on '\n' having no entry.
            if (dp != 0) {
                // Glyphs above the clip top or minY are not drawn but still advance xi, so the
                // layout stays the same when scrolled.
                if ((y >= g.getClipY()) && (y >= minY)) {
                    int xStart = ((dp >> 24) & 0xff);
                    int xEnd = ((dp >> 8) & 0xff);
                    int yStart = ((dp >> 16) & 0xff);
                    int yEnd = (dp & 0xff);

                    // Translating by (xi - left + x, y - top) puts the glyph's source rectangle at
                    // (x + xi, y). The whole palette image is then drawn and clipped down to that
                    // one glyph.
                    g.translate((xi - xStart) + x, (-yStart) + y);
                    // The clip is widened by boldOffset so the copy shifted one pixel right is not
                    // cut off.
                    g.clipRect(xStart, yStart, (xEnd - xStart) + (this.boldOffset), yEnd - yStart);
                    g.drawImage(images[paletteIndex], 0, 0, Graphics.LEFT | Graphics.TOP);
                    if (bold == 1 && ch != ' ') {
                        g.drawImage(images[paletteIndex], 1, 0, Graphics.LEFT | Graphics.TOP);
                    }
                    // The translation is undone and the clip restored after every glyph, so the
                    // next glyph starts from the caller's state.
                    g.translate(-((xi - xStart) + x), -((-yStart) + y));
                    g.setClip(sx, sy, dw, dh);
                }

                xi = xi + charAdvance(ch);
            } else {
                if (ch == '\n' || ch == '\r') {
                    // Each '\n' or '\r' adds a full fontHeight, so "\r\n" gives two line breaks.
                    y = y + GraphicsResources.fontHeight;
                    xi = 0;
                } else if (ch == (char) 160) { // Non-breaking space
                    // It is as wide as a space, but the lookahead stops only at ' ', so a
                    // non-breaking space never starts a new line.
                    xi = xi + textWidth(" ");
                }
            }
            // Drawing stops once a line break moves y past maxY; a line that starts exactly at
            // maxY is still drawn.
            if (maxY != -1 && y > maxY) {
                break;
            }

        }
        g.setClip(sx, sy, dw, dh);
    }

    // Skips a markup tag starting at the given index, returning the index of its last character
    private int skipMarkup(final String text, int bi) {

        if (matchesTag("<b>", text, bi)) {
            bi = bi + 2;
        } else if (matchesTag("</b>", text, bi)) {
            bi = bi + 3;
        } else if (matchesTag("<red>", text, bi)) {
            bi = bi + 4;
        } else if (matchesTag("</red>", text, bi)) {
            bi = bi + 5;
        } else if (matchesTag("<white>", text, bi)) {
            bi = bi + 6;
        } else if (matchesTag("</white>", text, bi)) {
            bi = bi + 7;
        }
        return bi;
    }


    private final boolean matchesTag(final String tag, final String text, int index) {
        // Case-insensitive. A tag cut off by the end of the text does not match, because
        // regionMatches is false when the region runs past the end.
        return text.regionMatches(true, index, tag, 0, tag.length());
    }

    /**
     * Returns the height of text wrapped into the given width.
     *
     * @param text
     * @param width
     * @param spacing Add 1-pixel spacing after every character
     * @return
     */
    public final int measureWrappedHeight(String text, int width, boolean spacing) {
        // This follows the same wrapping rules as drawWrappedTextInRegion without drawing. Bold
        // tags are skipped, not applied, so widths use whatever bold state was set before the
        // call.
        if (text == null || text.length() == 0) {
            return 0;
        }
        /* Simulate drawing text */
        int xi = 0;
        // Any non-empty text counts as at least one line; text that wraps once gives 2 *
        // fontHeight.
        int yi = GraphicsResources.fontHeight;
        final int len = text.length();
        for (int bi = 0; bi < len; bi++) {

            bi = skipMarkup(text, bi);

            char ch = text.charAt(bi);

            // Break the line at this space if the next word does not fit
            if (ch == ' ' && bi < text.length() - 1) {
                int nw = charAdvance(ch);

                int ci = bi + 1;
                while (text.charAt(ci) != ' ' && text.charAt(ci) != '\n' && text.charAt(ci) != '\r') {

                    ci = skipMarkup(text, ci);

                    nw = nw + this.charAdvance(text.charAt(ci));
                    if (spacing) {
                        nw = nw + 1;
                    }
                    ci++;
                    if (ci >= text.length()) {
                        break;
                    }

                }
                if (xi + nw > width) {
                    ch = '\n';
                }
            }

            int dp = glyphs[ch];
            if (dp != 0) {

                // With spacing on, every drawn glyph adds 1 px, spaces included.
                xi = xi + charAdvance(ch) + (spacing ? 1 : 0);
            } else {
                if (ch == '\n' || ch == '\r') {
                    yi = yi + GraphicsResources.fontHeight;
                    xi = 0;
                } else if (ch == (char) 160) { // Non-breaking space
                    xi = xi + textWidth(" ");
                }
            }


        }
        return yi;


    }

    /**
     * Returns how much height a texts takes clipped into a specific width.
     *
     * @param text  Text to measure
     * @param width Maximum width for wrapping calculation
     * @return The total height in pixels required to render the wrapped text
     */
    public final int measureHeight(String text, int width) {
        return measureWrappedHeight(text, width, false);
    }

    /**
     * Characters without a glyph report the height of the device default font.
     */
    public final int glyphHeight(char ch) {
        int dp = glyphs[ch];
        int yStart = (dp >> 16) & 0xff;
        int yEnd = dp & 0xff;
        if (dp == 0) {
            return Font.getDefaultFont().getHeight();
        }
        return (yEnd - yStart);
    }

    /* Get character width -- Doesn't handle unicode */

    /**
     * Returns the pixel width of a single character, including the bold offset for non-space characters.
     *
     * @param ch Character to measure
     * @return Pixel width for this character (may fallback to device font if glyph data unavailable)
     */
    public final int charAdvance(char ch) {
        // The advance is right - left + 1 px gap, plus boldOffset for non-spaces. Example: left
        // 10, right 15 gives 6, or 7 in bold. The device font width is used when the glyph is
        // missing or the default palette image (images[2]) is not loaded, whatever colorIndex is.
        int dp = glyphs[ch];
        int xEnd = ((dp >> 8) & 0xff);

        return (((dp == 0) || images[2] == null) ? Font.getDefaultFont().charWidth(ch) : (xEnd - ((dp >> 24) & 0xff)) + 1)
                + (ch == ' ' ? 0 : boldOffset);
    }

    /**
     * Returns the pixel width of a character, with optional letter spacing.
     * Letter spacing is not applied to spaces.
     *
     * @param ch      Character to measure
     * @param spacing If true, adds 1-pixel spacing (except for spaces)
     * @return Pixel width with optional spacing applied
     */
    public final int charWidthWithSpacing(char ch, boolean spacing) {
        int dp = glyphs[ch];
        int xEnd = ((dp >> 8) & 0xff);
        // This ignores bold and adds the 1 px spacing only to non-space characters.
        return (((dp == 0) || (images[2] == null)) ? Font.getDefaultFont().charWidth(ch) : (xEnd - ((dp >> 24) & 0xff)) + 1)
                + (ch == ' ' ? 0 : (spacing) ? 1 : 0);
    }

    /**
     * Returns the total pixel width of a string (including bold adjustment).
     *
     * @param text String to measure
     * @return Total pixel width (0 if text is null)
     */
    public final int textWidth(String text) {
        // Tag characters are measured as text and line breaks are not applied.
        if (text == null) {
            return 0;
        }
        int width = 0;
        final int len = text.length();
        for (int bi = 0; bi < len; bi++) {
            char ch = text.charAt(bi);
            width = width + charAdvance(ch);
        }

        return width;
    }

    /**
     * Returns the total pixel width of a string with optional letter spacing.
     *
     * @param text    String to measure
     * @param spacing Apply 1-pixel spacing between characters (except before spaces)
     * @return Total pixel width (0 if text is null)
     */
    public final int textWidthWithSpacing(String text, boolean spacing) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        final int len = text.length();
        for (int bi = 0; bi < len; bi++) {
            char ch = text.charAt(bi);
            width = width + charWidthWithSpacing(ch, spacing);
        }

        return width;
    }


    /**
     * Truncates a string to fit within a maximum pixel width.
     * Returns the substring up to the point where width &gt;= {@code width},
     * or the full string if it fits within {@code width}.
     *
     * @param text  String to truncate
     * @param width Maximum pixel width allowed
     * @return Truncated string that fits within {@code width}, or empty string if text is null
     */
    public final String truncateToWidth(String text, int width) {
        if (text == null)
            return "";

        /* Measure string */
        int xi = 0;
        final int len = text.length();
        for (int bi = 0; bi < len; bi++) {
            char ch = text.charAt(bi);
            xi = xi + charAdvance(ch);
            // A character that brings the total to width or beyond is left out. Example: width 10
            // and 5 px characters keep only the first one. If the first character alone reaches
            // width, the result is empty.
            if (xi >= width) {
                return text.substring(0, bi);
            }
        }
        return text;
    }


    /**
     * Loads the glyph bounds and creates the palette images.
     * The stream holds, per glyph, the character code followed by four bound bytes.
     * The default palette image is created from {@code imageData}; the white and red images are
     * created after copying 10 bytes each from {@code paletteBytes} into {@code imageData} at offset 94.
     *
     * @param paletteBytes Palette bytes for the white and red images
     * @param fontStream  Input stream containing the glyph bounds
     * @param glyphCount  Number of glyphs to load
     * @param imageData   Image data; modified in place
     * @throws ChainedException if font loading fails
     */
    public final void loadFont(byte[] paletteBytes, InputStream fontStream, int glyphCount, byte[] imageData) throws ChainedException {
        try {
            // Extract the bounding boxes with offsets
            for (int i = 0; i < glyphCount; i++) {
                // Each record is 5 bytes: the character code, then left, top, right, bottom. A
                // short stream makes read() return -1, and -1 as an index throws
                // ArrayIndexOutOfBoundsException, which the IOException handler below does not
                // catch.
                int charCode = fontStream.read();
                // The bounds are ORed into the table, so a code listed twice, or a second load,
                // merges its bits with the old entry.
                glyphs[charCode] |= (fontStream.read() << 24);
                glyphs[charCode] |= (fontStream.read() << 16);
                glyphs[charCode] |= (fontStream.read() << 8);
                glyphs[charCode] |= (fontStream.read());
            }

            // Default palette image
            images[2] = Image.createImage(imageData, 0, imageData.length);

            // Traverse both palettes
            int h = 0;
            for (int palette = 0; palette <= 1; palette++) {
                // Copy palette bytes
                for (int i = 0; i < 10; i++)
                {
                    // paletteBytes needs at least 20 bytes: 0-9 for white, 10-19 for red. When
                    // this returns, imageData holds the red bytes at 94-103.
                    imageData[94 + i] = paletteBytes[h];
                    h++;
                }
                // Create the image with this palette
                images[palette] = Image.createImage(imageData, 0, imageData.length);
            }

            // The stream is closed only on success.
            fontStream.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // After a failure white and red share the default image. If that image was never
            // created, all three are null and drawing falls back to the device font.
            images[0] = images[2];
            images[1] = images[2];
            throw new ChainedException("Could not initialize fonthandler.\n", ioe);

        }
    }
}

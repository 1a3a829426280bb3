/*
 * Blends one image over another at a single fixed transparency. overlay gets a copy of the top
 * image with every pixel set to the given alpha level through withAlpha, then draws the base and
 * that copy at the origin of a new mutable image sized like the base, so any part of the top image
 * beyond those bounds is clipped.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {

    private ImageUtil() {
    }

    // image compositing function
    public static final Image overlay(Image base, Image top, int alpha) {
        Image result;
        Graphics graphics = (result = Image.createImage(
                base.getWidth(), base.getHeight())).getGraphics();
        Image alphaImage = withAlpha(top, alpha);
        graphics.drawImage(base, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(alphaImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        return result;
    }

    // set transparency level of an RGBA Image
    private static Image withAlpha(final Image source, int alpha) {
        // Levels outside 0 to 255 throw IllegalArgumentException.
        if (alpha >= 0 && alpha <= 255) {
            int[] pixels = new int[source.getWidth() * source.getHeight()];
            source.getRGB(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
            int alphaBits = alpha << 24;
            for (int p = 0; p < pixels.length; p++) {
                // Each pixel keeps its RGB but its own alpha is replaced, e.g. alpha 128 turns
                // 0xFF336699 into 0x80336699. A pixel that was fully transparent gets the same
                // alpha as every other pixel.
                pixels[p] = (pixels[p] & 0xffffff) + alphaBits;
            }

            return Image.createRGBImage(pixels, source.getWidth(), source.getHeight(), true);
        } else {
            throw new IllegalArgumentException("Alpha level must be between 0 and 255");
        }
    }
}

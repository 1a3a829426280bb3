/*
 * Builds a play screen from a 3×3 grid of Reel objects placed by a size-dependent hotspot table,
 * linked to their grid neighbours and moved between by the SpriteAnimator superclass along a curve
 * path. The constructor pre-renders two full-screen images: buffer, holding the reels' top layers,
 * a panel and an optional unpaid banner with price; and backdrop, holding the reels' bottom and
 * middle layers. When the path ends, onPathEnd replaces buffer with a selections image that
 * highlights the reel whose middleIndex equals the ticket's draw index. Rendering relies on the
 * reels being added with addPoint before either image is built, because both images walk the
 * points list.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScreen extends SpriteAnimator {

    private ScratchGameInfo gameInfo;
    /**
     * Horizontal shift for the large layout: with panelWidth 176 it gives (176 - 158) / 2 - 9 = 0.
     */
    private int offsetX = (GraphicsResources.panelWidth - 158) / 2 - 9;
    /**
     * Shift for the small layout, also derived from panelWidth: with panelWidth 176 it gives (176
     * - 124) / 2 - 2 = 24.
     */
    private int offsetY = (GraphicsResources.panelWidth - 124) / 2 - 2;
    /**
     * Indexed [variant][slot]. Slot 0 places images[0] and the hint text, slot 1 the panel image,
     * slot 2 the unpaid stamp, and slots 3 to 11 the reel centres in row order. Variant 0 adds
     * offsetY to the first coordinate of slots 1 to 11, and variant 1 adds offsetX.
     */
    private final int[][][] hotspots = new int[][][]{
            new int[][]{
                    new int[]{4, 6},
                    new int[]{2 + offsetY, 21},
                    new int[]{40 + offsetY, 60},
                    new int[]{26 + offsetY, 36},
                    new int[]{64 + offsetY, 36},
                    new int[]{102 + offsetY, 36},
                    new int[]{26 + offsetY, 56},
                    new int[]{64 + offsetY, 56},
                    new int[]{102 + offsetY, 56},
                    new int[]{26 + offsetY, 76},
                    new int[]{64 + offsetY, 76},
                    new int[]{102 + offsetY, 76}
            },
            new int[][]{
                    new int[]{11, 7},
                    new int[]{9 + offsetX, 29},
                    new int[]{63 + offsetX, 101},
                    new int[]{39 + offsetX, 47},
                    new int[]{88 + offsetX, 47},
                    new int[]{137 + offsetX, 47},
                    new int[]{39 + offsetX, 73},
                    new int[]{88 + offsetX, 73},
                    new int[]{137 + offsetX, 73},
                    new int[]{39 + offsetX, 99},
                    new int[]{88 + offsetX, 99},
                    new int[]{137 + offsetX, 99}
            }
    };
    /**
     * One pair of equally long short sequences per variant (20 values each for variant 0, 22 for
     * variant 1), handed unchanged to setPath.
     */
    private final short[][][] curves = new short[][][]{
            new short[][]{
                    new short[]{-16, -18, -12, -17, -7, -16, -3, -12, 1, -8, 4, -4, 8, 1, 12, 5, 16, 10, 17, 15},
                    new short[]{-7, -3, -6, 3, -7, 7, -6, 7, -7, 6, -6, 7, -7, 6, -6, 7, -7, 6, -3, 7}
            },
            new short[][]{
                    new short[]{-21, -16, -20, -13, -20, -9, -19, -5, -13, 0, -8, 5, -3, 9, 3, 15, 8, 21, 14, 21, 20, 22},
                    new short[]{-10, -12, -4, -11, 3, -12, 8, -11, 9, -11, 8, -10, 9, -11, 8, -12, 8, -12, 6, -5, 7, 1}
            }
    };
    /**
     * Selects the layout: 0 for small screens and 1 for screens at least 176×160. It indexes both
     * hotspots and curves.
     */
    private int variant;
    private Image[] images;
    private final BitmapFont font = GraphicsResources.font;

    /**
     * Expects images to hold at least 13 entries (indices 0 to 12), and info.drawIds and
     * info.drawNumbers to hold at least nine entries each, one per reel.
     */
    public BoardScreen(int width, int height, DrawInfo info, ScratchGameInfo gameInfo, Image[] images) {
        super(width, height, info);
        this.gameInfo = gameInfo;
        this.images = images;
        // Both bounds must hold: 176×208 picks variant 1, while 176×144 or 128×160 picks variant
        // 0.
        if (width >= 176 && height >= 160) {
            this.variant = 1;
        } else {
            this.variant = 0;
        }

        // The second argument scales with width, e.g. 176 / 25 = 7.
        this.setPath(this.curves[this.variant], width / 25, 3);
        int symbolIdCount = gameInfo.symbolIds.length;
        int symbolLabelCount = gameInfo.symbolLabels.length;
        int[] drawIds = info.drawIds;
        int[] drawNumbers = info.drawNumbers;
        // All nine reels share images 9, 10 and 11. Reel n takes its centre from hotspot slot n +
        // 3 and its draw id and number from index n.
        Reel reel0 = new Reel(hotspots[this.variant][3][0], hotspots[this.variant][3][1], images[10], images[11], images[9], 1, symbolIdCount, symbolLabelCount, 0, drawIds[0], drawNumbers[0]);
        Reel reel1 = new Reel(hotspots[this.variant][4][0], hotspots[this.variant][4][1], images[10], images[11], images[9], 1, symbolIdCount, symbolLabelCount, 0, drawIds[1], drawNumbers[1]);
        Reel reel2 = new Reel(hotspots[this.variant][5][0], hotspots[this.variant][5][1], images[10], images[11], images[9], 1, symbolIdCount, symbolLabelCount, 0, drawIds[2], drawNumbers[2]);
        Reel reel3 = new Reel(hotspots[this.variant][6][0], hotspots[this.variant][6][1], images[10], images[11], images[9], 1, symbolIdCount, symbolLabelCount, 0, drawIds[3], drawNumbers[3]);
        Reel reel4 = new Reel(hotspots[this.variant][7][0], hotspots[this.variant][7][1], images[10], images[11], images[9], 1, symbolIdCount, symbolLabelCount, 0, drawIds[4], drawNumbers[4]);
        Reel reel5 = new Reel(hotspots[this.variant][8][0], hotspots[this.variant][8][1], images[10], images[11], images[9], 1, symbolIdCount, symbolLabelCount, 0, drawIds[5], drawNumbers[5]);
        Reel reel6 = new Reel(hotspots[this.variant][9][0], hotspots[this.variant][9][1], images[10], images[11], images[9], 1, symbolIdCount, symbolLabelCount, 0, drawIds[6], drawNumbers[6]);
        Reel reel7 = new Reel(hotspots[this.variant][10][0], hotspots[this.variant][10][1], images[10], images[11], images[9], 1, symbolIdCount, symbolLabelCount, 0, drawIds[7], drawNumbers[7]);
        Reel reel8 = new Reel(hotspots[this.variant][11][0], hotspots[this.variant][11][1], images[10], images[11], images[9], 1, symbolIdCount, symbolLabelCount, 0, drawIds[8], drawNumbers[8]);
        // Links in each row: slot 1 of a reel holds the reel to its right and slot 0 the reel to
        // its left. Reels on the edges get no link in those directions, so nothing wraps around.
        reel0.setChild(1, reel1);
        reel1.setChild(0, reel0);
        reel1.setChild(1, reel2);
        reel2.setChild(0, reel1);
        reel3.setChild(1, reel4);
        reel4.setChild(0, reel3);
        reel4.setChild(1, reel5);
        reel5.setChild(0, reel4);
        reel6.setChild(1, reel7);
        reel7.setChild(0, reel6);
        reel7.setChild(1, reel8);
        reel8.setChild(0, reel7);
        // Links in each column: slot 3 holds the reel below and slot 2 the reel above.
        reel0.setChild(3, reel3);
        reel3.setChild(2, reel0);
        reel1.setChild(3, reel4);
        reel4.setChild(2, reel1);
        reel2.setChild(3, reel5);
        reel5.setChild(2, reel2);
        reel3.setChild(3, reel6);
        reel6.setChild(2, reel3);
        reel4.setChild(3, reel7);
        reel7.setChild(2, reel4);
        reel5.setChild(3, reel8);
        reel8.setChild(2, reel5);
        // The order here fixes the order in which drawOverlay and drawSelections paint the reels.
        this.addPoint(reel0);
        this.addPoint(reel1);
        this.addPoint(reel2);
        this.addPoint(reel3);
        this.addPoint(reel4);
        this.addPoint(reel5);
        this.addPoint(reel6);
        this.addPoint(reel7);
        this.addPoint(reel8);
        // Starts the moving sprite (images[8]) on the top-left reel.
        this.beginMove(images[8], reel0);
        // Must run after all addPoint calls, since both images enumerate points. With index -1,
        // only a reel whose middleIndex is -1 would get the highlight.
        this.buffer = this.drawOverlay();
        this.backdrop = this.drawSelections(-1);
    }

    /**
     * Called when the sprite finishes its path. It swaps the overlay for a selections image that
     * highlights the reel matching ticket.drawIndex.
     */
    public final void onPathEnd() {
        this.buffer = null;
        // Dropping the old buffer and collecting it before allocating a new full-screen image
        // keeps two such images from being alive at once.
        System.gc();
        Image image = this.drawSelections(ticket.drawIndex);
        System.gc();
        this.buffer = image;
    }

    /**
     * Creates a mutable image the size of the screen, fills it through paintGradient with 0xFFFF00
     * and the ticket's first colour, then draws images[0] at hotspot slot 0 and the hint text
     * beside it. Both composed images start from this base.
     */
    private final Image createBaseImage() {
        Image image;
        Graphics graphics = (image = Image.createImage(width, height)).getGraphics();
        this.paintGradient(graphics, 16776960, ticket.rgb[0]);
        graphics.drawImage(this.images[0], this.hotspots[this.variant][0][0], this.hotspots[this.variant][0][1], Graphics.TOP | Graphics.LEFT);
        this.drawHint(graphics);
        return image;
    }

    /**
     * Paints every reel's top layer, then the panel images[5] at slot 1. For a default ticket it
     * adds the stamp, a banner across the middle and the price line.
     */
    private final Image drawOverlay() {
        Image image = this.createBaseImage();
        Graphics graphics = image.getGraphics();
        Enumeration elements = this.points.elements();

        Reel reel;
        while (elements.hasMoreElements()) {
            (reel = (Reel) elements.nextElement()).paintTop(graphics);
        }

        graphics.drawImage(this.images[5], this.hotspots[this.variant][1][0], this.hotspots[this.variant][1][1], Graphics.TOP | Graphics.LEFT);
        // The banner is a white band 18 pixels tall, centred vertically, with grey 0xBBBBBB rules
        // along its top and bottom edges.
        if (ticket.isDefault) {
            graphics.drawImage(this.images[7], this.hotspots[this.variant][2][0], this.hotspots[this.variant][2][1], Graphics.TOP | Graphics.LEFT);
            graphics.setColor(16777215);
            int rectX = 5;
            // With height 160 the band spans y 71 to 89, and the rules are drawn at 71 and 89.
            int rectY = height / 2 - 9;
            int rectWidth = width - 10;
            int rectHeight = 18;
            graphics.fillRect(rectX, rectY, rectWidth, rectHeight);
            graphics.setColor(12303291);
            graphics.drawLine(5, height / 2 - 9, width - 6, height / 2 - 9);
            graphics.drawLine(5, height / 2 + 9, width - 6, height / 2 + 9);
            this.font.colorIndex = 1;
            // The text's top sits half the height of an 'A' glyph above the screen's middle, which
            // centres it on the band.
            this.font.drawTextAligned(graphics, "LOTTEN ÄR EJ BETALD", width / 2, height / 2 - font.glyphHeight('A') / 2, Graphics.HCENTER);
            int y;
            // The price colour is picked to contrast with the ticket's first colour: index 0 on
            // dark colours, index 2 otherwise.
            if (GraphicsResources.isDarkColor(ticket.rgb[0])) {
                this.font.colorIndex = 0;
            } else {
                this.font.colorIndex = 2;
            }

            // keep the price text clear of the banner and inside the screen
            if ((y = this.hotspots[this.variant][1][1] + this.images[5].getHeight() + 10) + GraphicsResources.fontHeight > height / 2 - 10 && y < height / 2 + 10) {
                // The loop just sets y to height / 2 + 10. With height 160, a start of y = 75
                // overlaps the band (70 to 90) and moves to 90.
                while (y < height / 2 + 10) {
                    ++y;
                }
            }

            // The empty loop clamps y from above so the text leaves room for one font line (two on
            // screens at least 128 tall) plus 2 pixels. With height 160 and fontHeight 12 the
            // limit is 134, so y = 140 becomes 134, while a smaller y is left as it is.
            for (; y > height - GraphicsResources.fontHeight * (height >= 128 ? 2 : 1) - 2; --y) {
            }

            // The price is indented 4 pixels from the panel's left edge.
            font.drawText(graphics, "Pris 25 kr", this.hotspots[this.variant][1][0] + 4, y);
        }

        return image;
    }

    /**
     * Composes the base image, the panel images[4] at slot 1, and each reel's bottom and middle
     * layers. Only a reel whose middleIndex equals index also gets images[12] centred on it
     * (anchor 3 is HCENTER | VCENTER).
     */
    private final Image drawSelections(int index) {
        Image result;
        Graphics graphics = (result = this.createBaseImage()).getGraphics();
        graphics.drawImage(this.images[4], this.hotspots[this.variant][1][0], this.hotspots[this.variant][1][1], Graphics.TOP | Graphics.LEFT);
        Enumeration elements = this.points.elements();

        while (elements.hasMoreElements()) {
            Reel reel;
            // The highlight is drawn before that reel's own layers, so the reel paints over it.
            if ((reel = (Reel) elements.nextElement()).middleIndex == index) {
                graphics.drawImage(this.images[12], reel.centerX, reel.centerY, 3);
            }

            reel.paintBottom(graphics);
            reel.paintMiddle(graphics);
        }

        return result;
    }

    /**
     * Places promoText 5 pixels right of images[0] and centres it vertically on that image. For a
     * 20-pixel-tall image and fontHeight 12, y is the image's top plus 4.
     */
    private final void drawHint(Graphics graphics) {
        int x = this.hotspots[this.variant][0][0] + this.images[0].getWidth() + 5;
        int y = this.hotspots[this.variant][0][1] + (this.images[0].getHeight() - GraphicsResources.fontHeight) / 2;
        this.font.colorIndex = 2;
        font.drawText(graphics, this.gameInfo.promoText, x, y);
    }

    /**
     * Draws nothing while hidden. Otherwise it outlines the current target reel in red (0xFF0000)
     * before the superclass draws the sprite.
     */
    public final void paintSprite(Graphics graphics) {
        if (!this.visible) {
            return;
        }
        graphics.setColor(16711680);
        int w = this.target.getTopWidth();
        int h = this.target.getTopHeight();
        // The box is sized from the target's top layer and centred on the reel's centre.
        graphics.drawRect(this.target.centerX - w / 2, this.target.centerY - h / 2, w, h);
        super.paintSprite(graphics);
    }
}

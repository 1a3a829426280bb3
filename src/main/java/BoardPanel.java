/*
 * Pre-renders the images for a heads-or-tails doubling board and animates one reel over them. The
 * constructor picks a layout variant from the screen size and sets the sprite path. It adds a
 * single Reel seeded with TiaCardScreen.getHeadsTailsResult, then renders buffer with the reel's
 * top and backdrop with its bottom and middle. onPathEnd re-renders buffer when the path finishes,
 * adding a highlight behind the reel when ticket.rowIndex is 1. Every render starts from
 * createBaseImage, which draws the ticket color, paths, header image, doubling message and side
 * heading.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardPanel extends SpriteAnimator {
    /**
     * Centering offsets from panelWidth: for a 176-pixel panel, offsetX is (176 - 76) / 2 - 50 =
     * 0, and offsetY is 117 / 2 - 33 = 25 by integer division. They must stay declared above
     * hotspots, whose initializer reads them.
     */
    private int offsetX = (GraphicsResources.panelWidth - 76) / 2 - 50;
    private int offsetY = (GraphicsResources.panelWidth - 59) / 2 - 33;

    public BoardPanel(final int width, final int height, final DrawInfo drawInfo, final ScratchGameInfo gameInfo, final Image[] images) {
        super(width, height, drawInfo);
        this.images = images;
        // Variant 0 is the compact layout for screens under 176 wide or 160 high; the variant
        // indexes hotspots, outlines and BetTicketCanvas.palette.
        this.variant = ((width < 176 || height < 160) ? 0 : 1);
        super.setPath(this.outlines[this.variant], width / 15, 7);
        final int length = drawInfo.rowNumbers.length;
        final int headsTailsResult = TiaCardScreen.getHeadsTailsResult(drawInfo);
        // The reel is centered on hotspot 3 of the chosen variant.
        final Reel reel = new Reel(this.hotspots[this.variant][3][0], this.hotspots[this.variant][3][1], images[2], images[3], images[1], 1, length, 1, 0, headsTailsResult, 0);
        this.addPoint(reel);
        super.beginMove(images[8], reel);
        // Both images are rendered only after the reel is added, because the render methods paint
        // every entry in points.
        super.buffer = this.renderStatic();
        super.backdrop = this.renderWithSelection(-1);
    }

    public void onPathEnd() {
        if (1 == super.ticket.rowIndex) {
            // Only rowIndex 1 gets the highlight; any other value re-renders the plain version.
            super.buffer = this.renderWithSelection(super.ticket.rowIndex);
        } else {
            super.buffer = this.renderWithSelection(-1);
        }
    }

    private Image createBaseImage() {
        final Image image = Image.createImage(super.width, super.height);
        final Graphics graphics = image.getGraphics();
        final int background = super.ticket.rgb[0];
        graphics.setColor(background);
        graphics.fillRect(0, 0, super.width, super.height);
        // The line color is blended from white and the background's red, green and blue channels,
        // split out by mask and shift; for 0x336699 these are 51, 102 and 153.
        graphics.setColor(this.blendColor(255, 255, 255, (background & 0xFF0000) >> 16, (background & 0xFF00) >> 8, background & 0xFF, 100, 70));
        BetTicketCanvas.drawPaths(graphics, BetTicketCanvas.palette[this.variant]);
        // Anchor 20 is TOP|LEFT, so hotspot 0 is the header image's top-left corner.
        graphics.drawImage(this.images[0], this.hotspots[this.variant][0][0], this.hotspots[this.variant][0][1], 20);
        this.drawDoubleMessage(graphics);
        this.drawSideHeading(graphics);
        return image;
    }

    private Image renderStatic() {
        final Image image = this.createBaseImage();
        final Graphics graphics = image.getGraphics();
        graphics.drawImage(this.images[7], this.hotspots[this.variant][1][0], this.hotspots[this.variant][1][1], 20);
        final Enumeration elements = super.points.elements();
        while (elements.hasMoreElements()) {
            final Reel reel = (Reel) elements.nextElement();
            reel.paintTop(graphics);
        }
        return image;
    }

    private Image renderWithSelection(final int rowIndex) {
        final Image image = this.createBaseImage();
        final Graphics graphics = image.getGraphics();
        graphics.drawImage(this.images[6], this.hotspots[this.variant][1][0], this.hotspots[this.variant][1][1], 20);
        final Enumeration elements = super.points.elements();
        while (elements.hasMoreElements()) {
            final Reel reel = (Reel) elements.nextElement();
            // images[13] is drawn centered (anchor 3, HCENTER|VCENTER) on the reel before the reel
            // itself, so it shows behind it.
            if (1 == rowIndex) {
                graphics.drawImage(this.images[13], reel.centerX, reel.centerY, 3);
            }
            reel.paintBottom(graphics);
            reel.paintMiddle(graphics);
            // Restores the full-image clip after each reel, so a clip left by the reel's painting
            // cannot cut off later drawing.
            graphics.setClip(0, 0, image.getWidth(), image.getHeight());
        }
        return image;
    }

    public void paintSprite(final Graphics graphics) {
        if (!super.visible) {
            return;
        }
        // Outlines the target's top area in red, centered on its center point; a top width of 20
        // at centerX 50 starts at x 40.
        graphics.setColor(16711680);
        final int topWidth = super.target.getTopWidth();
        final int topHeight = super.target.getTopHeight();
        graphics.drawRect(super.target.centerX - topWidth / 2, super.target.centerY - topHeight / 2, topWidth, topHeight);
        super.paintSprite(graphics);
    }

    private void drawSideHeading(final Graphics graphics) {
        graphics.drawImage(this.images[7], this.hotspots[this.variant][1][0], this.hotspots[this.variant][1][1], 20);
        // The box is always sized from images[14], and its x is shifted left by half that width so
        // it sits under images drawn with anchor 17 (TOP|HCENTER) at hotspot 2.
        final int width = this.images[14].getWidth();
        final int height = this.images[14].getHeight();
        final int x = this.hotspots[this.variant][2][0] - width / 2;
        final int y = this.hotspots[this.variant][2][1];
        // Krona doubling fills with rgb[1], otherwise rgb[2]; a dark fill takes images 14 or 15
        // and a light one takes 16 or 17.
        if (TiaCardScreen.isKronaDoubling(super.ticket)) {
            graphics.setColor(super.ticket.rgb[1]);
            graphics.fillRect(x, y, width, height);
            if (GraphicsResources.isDarkColor(super.ticket.rgb[1])) {
                graphics.drawImage(this.images[14], this.hotspots[this.variant][2][0], this.hotspots[this.variant][2][1], 17);
            } else {
                graphics.drawImage(this.images[16], this.hotspots[this.variant][2][0], this.hotspots[this.variant][2][1], 17);
            }
        } else {
            graphics.setColor(super.ticket.rgb[2]);
            graphics.fillRect(x, y, width, height);
            if (GraphicsResources.isDarkColor(super.ticket.rgb[2])) {
                graphics.drawImage(this.images[15], this.hotspots[this.variant][2][0], this.hotspots[this.variant][2][1], 17);
            } else {
                graphics.drawImage(this.images[17], this.hotspots[this.variant][2][0], this.hotspots[this.variant][2][1], 17);
            }
        }
    }

    private void drawDoubleMessage(final Graphics graphics) {
        // Text color index 0 on a dark ticket background, 2 on a light one.
        if (GraphicsResources.isDarkColor(super.ticket.rgb[0])) {
            this.textPainter.colorIndex = 0;
        } else {
            this.textPainter.colorIndex = 2;
        }
        String side = "KLAVE";
        if (TiaCardScreen.isKronaDoubling(super.ticket)) {
            side = "KRONA";
        }
        final int x = super.width / 2;
        // The message is centered horizontally, 5 pixels below the header image.
        final int y = this.hotspots[this.variant][0][1] + this.images[0].getHeight() + 5;
        this.textPainter.drawTextAligned(graphics, side + " dubblerar din vinst!", x, y, Graphics.HCENTER);
    }

    /**
     * Per variant: [0] header image corner, [1] position of images[6] and images[7], [2] top
     * center of the side heading, [3] reel center.
     */
    private final int[][][] hotspots = {{{2, 2}, {33 + this.offsetY, 41}, {62 + this.offsetY, 7}, {62 + this.offsetY, 64}}, {{4, 3}, {50 + this.offsetX, 55}, {88 + this.offsetX, 7}, {88 + this.offsetX, 88}}};
    private final short[][][] outlines = {{{-11, -23, -5, -25, -1, -22, 4, -18, 9, -13, 13, -10, 19, -4, 21, 3, 23, 10, 24, 17}, {-19, -7, -20, 4, -19, 9, -20, 13, -19, 15, -16, 19, -14, 19, -8, 20, -3, 18, 4, 15}}, {{-18, -32, -11, -32, -5, -30, 2, -25, 8, -18, 17, -11, 23, -4, 27, 5, 30, 15, 30, 22}, {-25, -8, -27, 2, -27, 10, -28, 23, -24, 22, -23, 25, -18, 24, -13, 26, -5, 22, 5, 19}}};
    private int variant;
    private Image[] images;
    private final BitmapFont textPainter = GraphicsResources.font;
}

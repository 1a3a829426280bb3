/*
 * Builds a scratch field that reveals the win multiplier. The constructor paints the revealed
 * face, a white box with "x" and the factor, and wraps it with images[10] in one Reel centered in
 * the panel. It then starts a coin sprite along a zigzag path over the field. buffer holds the
 * covered panel and backdrop the revealed one. When the path ends, onPathEnd puts a fresh revealed
 * image into buffer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Trissens X-GÅNGERVINSTEN: ett skrapfält mitt på lotten som visar med hur
 * många gånger vinsten multipliceras. Som BoardScreen: täckbild, mynt som
 * skrapar längs en bana, och en markering när vinsten multipliceras.
 * Faktorn kommer från lottens raddel "r;n1,n2,...": alternativen n1..nk och
 * det utfallna r, dvs. rowNumbers[rowIndex] + 1 (för Tia är alternativen
 * 1,2 och rowIndex 1 betyder att vinsten dubblas).
 */
public final class MultiplierPanel extends SpriteAnimator {

    private Image[] images;
    private int multiplier;
    private int logoX;
    private int logoY;
    private final BitmapFont font = GraphicsResources.font;

    public MultiplierPanel(int width, int height, DrawInfo ticket, ScratchGameInfo config, Image[] images) {
        super(width, height, ticket);
        this.images = images;
        // A stored row number of 1 gives a multiplier of 2, which renderRevealed highlights. A
        // stored 0 gives x1.
        this.multiplier = ticket.rowNumbers[ticket.rowIndex] + 1;
        if (width >= 176 && height >= 160) {
            logoX = 11;
            logoY = 7;
        } else {
            logoX = 4;
            logoY = 6;
        }

        // Fältets framsida: faktorn på vit botten, minst lika stor som täckbilden
        String text = "x" + multiplier;
        font.setBold(1);
        // The face is at least as large as images[10] and 3 pixels wider than the text on each
        // side. A 40-pixel text over a 30-pixel image gives a 46-pixel face.
        int faceWidth = Math.max(images[10].getWidth(), font.textWidth(text) + 6);
        int faceHeight = Math.max(images[10].getHeight(), GraphicsResources.fontHeight + 4);
        Image face = Image.createImage(faceWidth, faceHeight);
        Graphics g = face.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, faceWidth, faceHeight);
        g.setColor(0x000000);
        g.drawRect(0, 0, faceWidth - 1, faceHeight - 1);
        font.colorIndex = 1;
        font.drawTextAligned(g, text, faceWidth / 2, (faceHeight - GraphicsResources.fontHeight) / 2, Graphics.HCENTER);

        Reel field = new Reel(width / 2, height / 2, images[10], face, face, 1, 1, 1, 0, 0, 0);
        // The sprite size scales with the panel width: 176 pixels gives 7. makePath derives its
        // step sizes from this value.
        int spriteSize = width / 25;
        setPath(makePath(faceWidth, faceHeight, spriteSize), spriteSize, 3);
        addPoint(field);
        beginMove(images[8], field);
        buffer = renderCovered();
        backdrop = renderRevealed();
    }

    public final void onPathEnd() {
        // The old buffer is released and collected before the new full-size image is allocated, so
        // both are not held at once.
        buffer = null;
        System.gc();
        Image image = renderRevealed();
        System.gc();
        buffer = image;
    }

    public final void paintSprite(Graphics graphics) {
        if (!visible) {
            return;
        }
        // The frame is sized from the field's top image and centered on the field, outlining the
        // area being scratched.
        graphics.setColor(16711680);
        int w = target.getTopWidth();
        int h = target.getTopHeight();
        graphics.drawRect(target.centerX - w / 2, target.centerY - h / 2, w, h);
        super.paintSprite(graphics);
    }

    // Bakgrund, logga och rubrik.
    private Image createBaseImage() {
        Image image = Image.createImage(width, height);
        Graphics graphics = image.getGraphics();
        paintGradient(graphics, 16776960, ticket.rgb[0]);
        graphics.drawImage(images[0], logoX, logoY, Graphics.TOP | Graphics.LEFT);
        int x = logoX + images[0].getWidth() + 5;
        int y = logoY + (images[0].getHeight() - GraphicsResources.fontHeight) / 2;
        font.colorIndex = 1;
        font.setBold(1);
        font.drawText(graphics, "X-G\u00c5NGERVINSTEN", x, y);
        font.setBold(0);
        return image;
    }

    // Lotten med fältet oskrapat.
    private Image renderCovered() {
        Image image = createBaseImage();
        Graphics graphics = image.getGraphics();
        ((Reel) points.elementAt(0)).paintTop(graphics);
        return image;
    }

    // Lotten med faktorn framme, markerad när vinsten multipliceras.
    private Image renderRevealed() {
        Image image = createBaseImage();
        Graphics graphics = image.getGraphics();
        Reel field = (Reel) points.elementAt(0);
        // Only a factor above 1 gets the highlight image behind the face.
        if (multiplier > 1) {
            graphics.drawImage(images[12], field.centerX, field.centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
        field.paintMiddle(graphics);
        return image;
    }

    // Skrapbana i sicksack över fältet, relativt fältets mitt.
    private short[][] makePath(int w, int h, int size) {
        // Columns are size/2 apart and rows size-2 apart, each at least 1. The bounds keep the
        // sprite inside the face, and odd rows run right to left. For w=46, h=30, size=7: x runs
        // -21..17 in steps of 3, and y runs -14..9 in steps of 5, giving 6 rows of 14 points.
        // Math.min clamps the last step onto the edge.
        int gap = size / 2 > 0 ? size / 2 : 1;
        int rowStep = size - 2 > 0 ? size - 2 : 1;
        int left = -w / 2 + 2;
        int right = w / 2 - size + 1;
        if (right < left) {
            right = left;
        }
        int top = -h / 2 + 1;
        int bottom = h / 2 - size + 1;
        if (bottom < top) {
            bottom = top;
        }
        int rows = (bottom - top + rowStep - 1) / rowStep + 1;
        int columns = (right - left + gap - 1) / gap + 1;
        short[][] path = new short[2][rows * columns];
        int n = 0;
        for (int r = 0; r < rows; r++) {
            int y = Math.min(top + r * rowStep, bottom);
            for (int c = 0; c < columns; c++) {
                int x = Math.min(left + c * gap, right);
                if (r % 2 == 1) {
                    x = Math.max(right - c * gap, left);
                }
                path[0][n] = (short) x;
                path[1][n] = (short) y;
                n++;
            }
        }
        return path;
    }
}

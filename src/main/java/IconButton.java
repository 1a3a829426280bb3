import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Knapp till höger om rubriken "MIN KUPONG BOMBEN ..." på fliken Min Kupong.
 * Samma ikon som tar bort ett val på de andra kupongerna; FIRE tömmer
 * kupongen och går tillbaka till Spelprogram.
 */
public final class IconButton extends ClickableItem {

    private CouponScreen screen;

    public IconButton(CouponScreen screen) {
        this.screen = screen;
    }

    public final boolean handleTouch(int x, int action, boolean pressed) {
        if (!selected) {
            selected = true;
        } else {
            switch (action) {
            case Canvas.FIRE:
                screen.refresh();
                break;
            case Canvas.UP:
            case Canvas.DOWN:
                return false;
            }
        }
        return selected;
    }

    public final void activate() {
        selected = false;
    }

    /**
     * Ritar knappen mot högerkanten av den angivna rektangeln; rubriken
     * får den bredd som blir kvar till vänster.
     */
    public final Boundary paint(Graphics g, Boundary bounds) {
        Boundary b = new Boundary(bounds);
        b.width = getWidth();
        b.height = getHeight();
        b.xStart = bounds.xStart + bounds.width - b.width;
        setBounds(b);

        g.setColor(0xC0C0C0);
        g.fillRect(b.xStart, b.yStart, b.width, b.height);
        g.drawImage(GraphicsResources.getImage(1), b.xStart + b.width / 2, b.yStart + b.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        if (selected) {
            g.setColor(0xCC0000);
            g.drawRect(b.xStart, b.yStart, b.width - 1, b.height - 1);
            g.drawRect(b.xStart + 1, b.yStart + 1, b.width - 3, b.height - 3);
        }
        return b;
    }

    public final int getWidth() {
        Image icon = GraphicsResources.getImage(1);
        return icon.getWidth() + 6;
    }

    public final int getHeight() {
        return GraphicsResources.fontHeight;
    }
}

import javax.microedition.lcdui.Graphics;

/**
 * A status bar displayed at the top and bottom of form screens. The top
 * row shows the amount the user may win and the current jackpot; the
 * bottom row shows a label and the user's account balance.
 */
public abstract class BalanceCanvas extends FormCanvas {

    public String balance;     // the balance amount in kronor as a string
    public String label;       // text shown at the bottom left
    public String winAmount;   // the amount the user may win
    public String jackpotAmount; // the current jackpot in kronor

    // the area left between the top and bottom rows
    public int clipX = 0;
    public int clipY = 0;
    public int clipRight = getWidth();
    public int clipBottom = getHeight();

    /**
     * Draws both status rows.
     */
    public void paint(Graphics g) {
        // Start every paint from the full canvas: paint narrows clipY and clipBottom, so without
        // this reset the free area would shrink on each repaint.
        resetClip();
        // white background
        g.setColor(16777215);
        g.fillRect(0, 0, getWidth(), getHeight());
        // top row
        int ax = clipX;
        int ay = clipY;
        int aw = getWidth();
        int ah = getHeight();
        g.setClip(0, ay, aw, ah);
        int x = ax + 2;
        int y = ay + 1;
        GraphicsResources.font.colorIndex = 2;
        GraphicsResources.font.setBold(1);
        // A null, "0.00" or "0" win amount leaves the top-left text out.
        if (winAmount != null && !winAmount.equals("0.00") && !winAmount.equals("0")) {
            String txt = "Vinn: " + AppUtils.formatKronor(winAmount);
            GraphicsResources.font.drawTextAligned(g, txt, x, y, Graphics.LEFT);
        }
        if (jackpotAmount != null && !jackpotAmount.equals("0.00") && !jackpotAmount.equals("0")) {
            GraphicsResources.font.colorIndex = 1;
            String txt = AppUtils.formatKronor(jackpotAmount);
            // Right-align the jackpot amount 2 px from clipRight, then place the "Jackpot: " label
            // directly to its left using its measured width.
            x = clipRight - 2 - GraphicsResources.font.textWidth(txt);
            GraphicsResources.font.drawTextAligned(g, txt, x, y, Graphics.LEFT);
            GraphicsResources.font.colorIndex = 2;
            GraphicsResources.font.drawTextAligned(g, "Jackpot: ", x - GraphicsResources.font.textWidth("Jackpot: "), y, Graphics.LEFT);
        }

        // Reserve the top row: with clipY 0 and a font height of 12, y is 1 and clipY becomes 14.
        clipY = y + GraphicsResources.fontHeight + 1;                 // flytta ned "topp fältet"

        GraphicsResources.font.setBold(0);
        // prepare the inverted bottom row
        ax = clipX;
        // The bottom row is one font height plus one pixel tall, ending at clipBottom.
        ay = clipBottom - (GraphicsResources.fontHeight + 1);
        aw = clipRight;
        ah = clipBottom;
        // inverting
        g.setColor(0);
        g.fillRect(ax, ay, aw, ah);

        // bottom text ...
        String suffix = "";
        if (balance != null) {
            suffix = ", " + "Saldo:";
        }
        ax += 2;
        GraphicsResources.font.colorIndex = 0;
        GraphicsResources.font.drawTextAligned(g, label + suffix, ax, ay, Graphics.LEFT);
        if (balance != null) {
            String tmp = AppUtils.formatKronor(balance);
            ax = aw - 2 - GraphicsResources.font.textWidth(tmp);
            GraphicsResources.font.drawTextAligned(g, tmp, ax, ay, Graphics.LEFT);
        }

        // After paint, clipY to clipBottom is the area left free between the two rows.
        clipBottom = ay;

    }

    /**
     * Any observed change triggers a full repaint.
     */
    public final void handle(Observable source) {
        repaint();
    }

    /**
     * Reset clip to whole canvas.
     *
     */
    private void resetClip() {
        clipX = 0;
        clipY = 0;
        clipRight = this.getWidth();
        clipBottom = getHeight();
    }
}

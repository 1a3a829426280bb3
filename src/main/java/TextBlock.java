/*
 * Widget that draws a label as wrapped text, plain or bold, within a set width.
 */
import javax.microedition.lcdui.Graphics;

public final class TextBlock extends Widget {

    private String label;
    private boolean bold;

    public TextBlock(String label, int width, boolean bold) {
        this.label = label;
        this.bold = bold;
        this.width = width;
    }

    /**
     * Draws the label at b's origin with font colour index 2 and returns a copy of b whose height
     * is the label's wrapped height.
     */
    public final Boundary paint(Graphics g, Boundary b) {
        GraphicsResources.font.colorIndex = 2;
        if (this.bold) {
            GraphicsResources.font.setBold(1);
        } else {
            GraphicsResources.font.setBold(0);
        }

        Boundary bounds = new Boundary(b);
        GraphicsResources.font.drawWrappedText(g, this.label, bounds.xStart, bounds.yStart, bounds.width, Graphics.LEFT);

        bounds.height = this.getHeight();
        return bounds;
    }

    /**
     * Sets the shared font's bold state before measuring, since the wrapped height depends on it;
     * the state stays set after the call.
     */
    public final int getHeight() {
        if (this.bold) {
            GraphicsResources.font.setBold(1);
        } else {
            GraphicsResources.font.setBold(0);
        }

        return GraphicsResources.font.measureHeight(this.label, this.getWidth());
    }

}

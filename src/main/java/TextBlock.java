import javax.microedition.lcdui.Graphics;

public final class TextBlock extends Widget {

    private String label;
    private boolean selected;

    public TextBlock(String label, int width, boolean selected) {
        this.label = label;
        this.selected = selected;
        this.width = width;
    }

    public final Boundary paint(Graphics g, Boundary b) {
        GraphicsResources.font.colorIndex = 2;
        if (this.selected) {
            GraphicsResources.font.setBold(1);
        } else {
            GraphicsResources.font.setBold(0);
        }

        Boundary skipped = new Boundary(b);
        GraphicsResources.font.drawWrappedText(g, this.label, skipped.xStart, skipped.yStart, skipped.width, 4);

        skipped.height = this.getHeight();
        return skipped;
    }

    public final int getHeight() {
        if (this.selected) {
            GraphicsResources.font.setBold(1);
        } else {
            GraphicsResources.font.setBold(0);
        }

        return GraphicsResources.font.measureHeight(this.label, this.getWidth());
    }

}

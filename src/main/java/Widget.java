import javax.microedition.lcdui.Graphics;

/**
 * Grundklass för komponenter som ritas in i en given rektangel.
 * Komponenten minns var den senast ritades (x, y, width, height).
 */
public abstract class Widget {

    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * Sparar rektangeln som komponenten ritades i.
     */
    public final void setBounds(Boundary bounds) {
        x = bounds.xStart;
        y = bounds.yStart;
        width = bounds.width;
        height = bounds.height;
    }

    /**
     * Returnerar rektangeln som komponenten senast ritades i.
     */
    public final Boundary getBounds() {
        return new Boundary(x, y, width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Ritar komponenten i den angivna rektangeln och returnerar den
     * rektangel som komponenten tog upp.
     */
    public abstract Boundary paint(Graphics g, Boundary bounds);
}

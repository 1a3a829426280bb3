/**
 * Mutable rectangle held as a top-left corner plus width and height, all public ints. One
 * constructor takes all four values, one takes a point and sets both sizes to zero, and one copies
 * another Boundary field by field, so later edits to either object leave the other unchanged;
 * passing null to the copy constructor throws NullPointerException. toString lists the four values
 * in a bracketed form.
 */
public final class Boundary
{
    public Boundary(int xStart, int yStart, int width, int height)
    {
        this.xStart = xStart;
        this.yStart = yStart;
        this.width = width;
        this.height = height;
    }

    public Boundary(int x, int y)
    {
        xStart = x;
        yStart = y;
        width = 0;
        height = 0;
    }

    public Boundary(Boundary bounds)
    {
        xStart = bounds.xStart;
        yStart = bounds.yStart;
        width = bounds.width;
        height = bounds.height;
    }

    public final String toString()
    {
        StringBuffer buf;
        (buf = new StringBuffer()).append("Boundary[");
        buf.append("xStart = ").append(xStart);
        buf.append(", yStart = ").append(yStart);
        buf.append(", width = ").append(width);
        buf.append(", height = ").append(height);
        buf.append("]");
        return buf.toString();
    }

    public int yStart;
    public int xStart;
    public int height;
    public int width;
}

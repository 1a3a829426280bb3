import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Show status or choice for single row on a betting coupon. */
public final
class SideLabel
    extends Widget
{
    // Text to show.
    private String label;

    // Kind of row, 1 or 2.
    private int productId;

    /** Our constructor. */
    public
    SideLabel
        (
        String text,
        int productId
        )
    {
        this.label = text;
        this.productId = productId;
    } // SideLabel

    /** Paint the widget. */
    public
    final
    Boundary
    paint
        (
        Graphics buffer,
        Boundary box
        )
    {
        // Get icons for row.
        Image left =
            getLeftIcon();
        Image right =
            getRightIcon();

        // Set up graphics state.
        box.height = right.getHeight();
        // Row height comes from the right icon and is set before the bounds are stored, so the
        // returned box matches the painted area.
        setBounds(box);
        GraphicsState state = new GraphicsState(buffer);

        // Paint a background.
        buffer.setColor(getColor());
        buffer.fillRect
            (box.xStart, box.yStart, box.width, box.height);

        // Draw bet text.
        GraphicsResources.font.colorIndex =
            0;
        GraphicsResources.font.setBold( 1 );

        // Draw the icons.
        int top = box.yStart + box.height / 2;
        // The left icon sits 2 pixels in, and the text starts its width plus 8 in, so a 20-pixel
        // icon leaves a 6-pixel gap.
        buffer.drawImage
            (
            left, box.xStart + 2, top,
            Graphics.LEFT|Graphics.VCENTER
            );
        buffer.drawImage
            (
            right, box.xStart + box.width, top, Graphics.RIGHT|Graphics.VCENTER
            );

        // Show the actual bet.
        GraphicsResources.font.drawText
            (
            buffer, label, box.xStart + left.getWidth() + 8,
                top - GraphicsResources.fontHeight / 2
            );

        // Restore graphics state.
        state.restore(buffer);
        return box;
    } // paint

    // Get first icon.
    private
    Image
    getLeftIcon()
    {
        Image image = null;
        if ( productId == 1 )
            { image = GraphicsResources.getImage( 37 );}
        else if ( productId == 2 )
            { image = GraphicsResources.getImage(38 );}
        return image;
    } // getLeftIcon

    // Get last icon.
    private
    Image
    getRightIcon()
    {
        Image image = null;
        if ( productId == 1 )
            { image = GraphicsResources.getImage( 39 );}
        else if ( productId == 2 )
            { image = GraphicsResources.getImage(40 );}
        return image;
    } // getRightIcon

    // Get color for a colored row.
    private
    int
    getColor()
    {
        // Blue for product 1 and any unknown id; only product 2 is green.
        int color = 0x182f73;
        if ( productId == 2 )
            { color = 0x007118;}
        return color;
    } // getColor

} // SideLabel

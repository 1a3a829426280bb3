import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas base class that clears the background, draws the header and can draw
 * a status bar with the customer's name and balance.
 */
public abstract class HeaderCanvas extends FormCanvas {
    public static byte margin = 1;

    public void paint(Graphics g) {
        GraphicsResources.panelWidth = this.getWidth();
        clearBackground(g);
        GraphicsResources.drawHeader(g);
    }


    /**
     * Erases the current buffer with a white background fill.
     *
     * @param g Graphics context
     */
    public final void clearBackground(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
    }


    /**
     * Paints the background frame: clears the buffer and draws the header.
     *
     * @param g Graphics context
     */
    public final void paintFrame(Graphics g) {
        GraphicsResources.panelWidth = this.getWidth();
        clearBackground(g);
        GraphicsResources.drawHeader(g);
    }

    public final void paintStatusBar(Graphics g) {


        Customer customer = ServerGateway.getInstance().customer;
        // The bar is one and a quarter font heights tall. Example: font 16 on a 320 px canvas puts
        // it at y 300.
        int footerY = this.getHeight() - (GraphicsResources.fontHeight + GraphicsResources.fontHeight / 4);
        // Nothing is drawn when no customer is logged in.
        if (customer != null) {
            g.setColor(0x000000);
            GraphicsResources.font.colorIndex = 0;
            g.fillRect(margin, footerY, this.getWidth() - margin, this.getHeight());

            GraphicsResources.font.drawText(g,
                    customer.getShortName() + ", Saldo:",
                    margin + 3, footerY);
            GraphicsResources.font.drawTextAligned(g, AppUtils.formatKronor(customer.balance), this.getWidth() - 3, footerY,
                    Graphics.RIGHT);
            // Restores white and colour index 2 for whatever is drawn after the bar.
            g.setColor(0xffffff);
            GraphicsResources.font.colorIndex = 2;
        }
    }


    public final void handle(Observable o) {
        // Any change in an observed model triggers a full repaint.
        this.repaint();
    }
}

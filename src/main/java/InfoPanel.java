/*
 * Draws a one-line band with the round name on the left and the stop time on the right. It gets
 * its Coupon through handle() as an Observer. Until a coupon arrives, paint() draws only the
 * colored band. The stop time is placed first, and the title gets only the width left over.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

/**
 * Omgångsraden mellan rubriken och raderna på Stryktipset-/Europatipset-
 * kupongen: omgångens namn till vänster och spelstopp till höger, i
 * kupongens färg. Raden står kvar när raderna rullas.
 */
public final class InfoPanel extends Widget implements Observer {

    private RowController controller;
    private Coupon coupon;

    public InfoPanel(RowController controller) {
        this.controller = controller;
    }

    /**
     * Notifications from models other than a Coupon are ignored, so the band paints the last
     * Coupon seen.
     */
    public final void handle(Observable model) {
        if (model instanceof Coupon) {
            coupon = (Coupon) model;
        }
    }

    public final Boundary paint(Graphics g, Boundary target) {
        Boundary bounds = new Boundary(target);
        bounds.height = getHeight();
        setBounds(bounds);

        // The caller's color is saved here and restored before returning, so the band does not
        // change the color of items painted after it.
        int color = g.getColor();
        g.setColor(controller.productId == 2 ? 0x007118 : 0x182F73);
        g.fillRect(bounds.xStart, bounds.yStart, bounds.width, bounds.height);

        if (coupon != null) {
            GraphicsResources.font.colorIndex = 0;
            GraphicsResources.font.setBold(1);
            int right = bounds.xStart + bounds.width - 2;
            // Room starts as the width minus a 2-pixel inset on each side. The right-aligned stop
            // text then takes its own width plus a 4-pixel gap from it.
            int room = bounds.width - 4;
            if (coupon.getStopTime() != null) {
                String stop = "Spelstopp " + formatDate(coupon.getStopTime());
                GraphicsResources.font.drawTextAligned(g, stop, right, bounds.yStart + 1, Graphics.RIGHT);
                room -= GraphicsResources.font.textWidth(stop) + 4;
            }
            // The header shows the name too: here only when it fits whole
            if (GraphicsResources.font.textWidth(coupon.getTitle()) <= room) {
                GraphicsResources.font.drawPlainText(g, coupon.getTitle(), bounds.xStart + 2, bounds.yStart + 1);
            }
        }
        g.setColor(color);
        return bounds;
    }

    public final int getHeight() {
        return GraphicsResources.fontHeight + 2;
    }

    // Dag/månad timme:minut, som raden "Spelstopp" under raderna.
    private String formatDate(Date d) {
        // Calendar months count from zero, hence the +1. Hours and minutes are zero-padded but day
        // and month are not, so 5 March at 9:07 gives 5/3 09:07.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        StringBuffer sb = new StringBuffer();
        sb.append(calendar.get(Calendar.DAY_OF_MONTH));
        sb.append("/");
        sb.append(calendar.get(Calendar.MONTH) + 1);
        sb.append(" ");
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        if (h < 10) {
            sb.append("0");
        }
        sb.append(h);
        sb.append(":");
        int m = calendar.get(Calendar.MINUTE);
        if (m < 10) {
            sb.append("0");
        }
        sb.append(m);
        return sb.toString();
    }
}

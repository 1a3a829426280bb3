/*
 * Draws one row item: a grey text strip on the left and a grey button cell on the right holding
 * image 1. Once a Coupon has been received through handle and has a stop time, the strip shows
 * "Spelstopp" followed by that time. The first touch marks the item selected, which adds a red
 * double frame around the button, and calls owner.clear() only when that touch is FIRE. Further
 * touches are ignored until activate clears the selection. paint records the row's bounds through
 * setBounds and restores the Graphics state it changed.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameStopItem extends ClickableItem implements Observer {
    private RowController owner;
	private Coupon model;
	public GameStopItem( RowController owner) {
		this.owner = owner;
	}
	/**
	 * Only the first touch after activate has any effect, and only a FIRE game action clears the
	 * owner; the method always returns false.
	 */
	public final boolean handleTouch(int keyCode, int gameAction, boolean navigation) {
		if (!selected) {
			selected = true;
			if (gameAction == Canvas.FIRE) {
				owner.clear();
            }
		}
		return false;
	}
	public final void activate() {
		selected = false;
    }
	public final int getHeight() {
		return (GraphicsResources.fontHeight + 6);
    }
	public final Boundary paint( Graphics g, Boundary bounds) {
		Boundary b;
        
        b = new Boundary(bounds);
        // Only the height is replaced, so the row keeps the caller's x, y and width but is always
        // fontHeight + 6 pixels tall.
        b.height = getHeight();
		this.setBounds(b);

		GraphicsState st = new GraphicsState(g);
		g.setColor(0xc0c0c0);
		// The text strip leaves RowItemView.columnWidth + 3 pixels on the right; the button starts
		// 2 pixels after the strip and stops 1 pixel short of the right edge.
		Boundary textArea = new Boundary(b.xStart, b.yStart, b.width - (RowItemView.columnWidth + 1 + 2), b.height);
		g.fillRect(textArea.xStart,textArea.yStart, textArea.width, textArea.height);
		Boundary buttonArea = new Boundary(textArea.xStart + textArea.width + 2, bounds.yStart, bounds.width - textArea.width - 2 - 1, bounds.height);
		g.fillRect(buttonArea.xStart,buttonArea.yStart, buttonArea.width, buttonArea.height);

        g.drawImage(GraphicsResources.getImage(1), buttonArea.xStart + buttonArea.width / 2, buttonArea.yStart + buttonArea.height / 2, Graphics.HCENTER | Graphics.VCENTER);
		if (selected) {
			g.setColor(0xcc0000);
			// Two nested rectangles, each inset by one more pixel, give a 2-pixel red frame that
			// stays inside the button area.
			g.drawRect(buttonArea.xStart,buttonArea.yStart, buttonArea.width - 1, buttonArea.height - 1);
            g.drawRect(buttonArea.xStart+1,buttonArea.yStart+1, buttonArea.width - 3, buttonArea.height - 3);

        }
		if (model != null && model.getStopTime() != null) {
			// These settings change the shared GraphicsResources.font, which st.restore does not
			// touch.
			GraphicsResources.font.colorIndex = 2;
			GraphicsResources.font.setBold(1);
			StringBuffer sb;
            
            sb = new StringBuffer();
			sb.append("Spelstopp ");
			sb.append(formatDate(model.getStopTime()));
			GraphicsResources.font.drawText(g, sb.toString(), bounds.xStart + 2 + 1, bounds.yStart + 2);
		}
        st.restore(g);
		return b;
	}
	public final void handle(Observable model) {
		ConsoleLog.info("GameInfoItem.update(model=" + model.getClass() + ")");
		this.model = (Coupon)model;
	}
	/**
	 * Formats as day/month hour:minute; e.g. 5 March 09:07 gives "5/3 9:07" and 5 March 00:30
	 * gives "5/3 00:30".
	 */
	private String formatDate(Date d) {
		Calendar calendar;
		StringBuffer sb;
        sb = new StringBuffer();
		calendar = Calendar.getInstance();
		calendar.setTime( d);
		sb.append(calendar.get(Calendar.DAY_OF_MONTH));
		sb.append("/");
		// Calendar.MONTH counts from 0, so one is added to print January as 1.
		sb.append(calendar.get(Calendar.MONTH) + 1);
		sb.append(" ");

        int h = calendar.get(Calendar.HOUR_OF_DAY);
		// Only hour 0 is padded to two digits; other hours print as plain numbers.
		sb.append((h == 0) ? "00" : String.valueOf(h));

        sb.append(":");
		int m = calendar.get(Calendar.MINUTE);
        sb.append((m < 10) ? "0" + m : String.valueOf(m));
		return sb.toString();
}
}

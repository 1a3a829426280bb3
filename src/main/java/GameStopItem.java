import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

public final class GameStopItem extends ClickableItem implements Observer {
    private RowController owner;
	private Coupon model;
	public GameStopItem( RowController owner) {
		this.owner = owner;
	}
	public final boolean handleTouch(int x, int y, boolean released) {
		if (!selected) {
			selected = true;
			if (y == 8) {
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
		Boundary b1;
        
        b1 = new Boundary(bounds);
        b1.height = getHeight();
		this.setBounds(b1);

		GraphicsState st = new GraphicsState(g);
		g.setColor(0xc0c0c0);
		Boundary b2 = new Boundary(b1.xStart, b1.yStart, b1.width - (RowItemView.columnWidth + 1 + 2), b1.height);
		g.fillRect(b2.xStart,b2.yStart, b2.width, b2.height);
		Boundary b3 = new Boundary(b2.xStart + b2.width + 2, bounds.yStart, bounds.width - b2.width - 2 - 1, bounds.height);
		g.fillRect(b3.xStart,b3.yStart, b3.width, b3.height);

        g.drawImage(GraphicsResources.getImage(1), b3.xStart + b3.width / 2, b3.yStart + b3.height / 2, Graphics.HCENTER | Graphics.VCENTER);
		if (selected) {
			g.setColor(0xcc0000);
			g.drawRect(b3.xStart,b3.yStart, b3.width - 1, b3.height - 1);
            g.drawRect(b3.xStart+1,b3.yStart+1, b3.width - 3, b3.height - 3);

        }
		if (model != null && model.getStopTime() != null) {
			GraphicsResources.font.colorIndex = 2;
			GraphicsResources.font.setBold(1);
			StringBuffer sb;
            
            sb = new StringBuffer();
			sb.append("Spelstopp ");
			sb.append(formatDate(model.getStopTime()));
			GraphicsResources.font.drawText(g, sb.toString(), bounds.xStart + 2 + 1, bounds.yStart + 2);
		}
        st.restore(g);
		return b1;
	}
	public final void handle(Observable model) {
		ConsoleLog.info("GameInfoItem.update(model=" + model.getClass() + ")");
		this.model = (Coupon)model;
	}
	private String formatDate(Date d) {
		Calendar calendar;
		StringBuffer sb;
        sb = new StringBuffer();
		calendar = Calendar.getInstance();
		calendar.setTime( d);
		sb.append(calendar.get(Calendar.DAY_OF_MONTH));
		sb.append("/");
		sb.append(calendar.get(Calendar.MONTH) + 1);
		sb.append(" ");

        int h = calendar.get(Calendar.HOUR_OF_DAY);
		sb.append((h == 0) ? "00" : String.valueOf(h));

        sb.append(":");
		int m = calendar.get(Calendar.MINUTE);
        sb.append((m < 10) ? "0" + m : String.valueOf(m));
		return sb.toString();
}
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows the coupon total and the pay button on one line, and the logged-in customer's name and
 * balance on a second line below. It takes its Coupon from handle().
 */
public final class CouponInfoView extends ClickableItem implements Observer {

	public  static final int    buttonHeight   = GraphicsResources.fontHeight + 1;
	/**
	 * The width fits the bold "Betala" label plus 6 px. The label is drawn 3 px in from the
	 * button's left edge.
	 */
	public  static final int    buttonWidth = GraphicsResources.font.textWidthWithSpacing("Betala", true) + 6;

	private RowController		controller;
	private Coupon				coupon;


	// Constructor, takes a controller instance only

	public CouponInfoView(RowController controller) {
		this.controller = controller;
	}


	// Traverse management for this item. Always returns false; pays when
	// FIRE is pressed on a selected item and payment is allowed.

	public boolean handleTouch(int keyCode, int gameAction, boolean navigation) {
		ConsoleLog.info("CouponInfo.traverse(dir=" + gameAction + ")");
		// The first touch only selects the item. A Coupon must already have arrived through
		// handle() before a selected item receives FIRE.
		if (!selected) {
			selected = true;
		} else if (gameAction == Canvas.FIRE && coupon.isPayable()) {
			controller.pay();
		}
		return false;
	}


	// Called when traversal leaves this item; it is no longer selected.

	public void activate() {
		ConsoleLog.info("CouponInfo.traverseOut()");
		selected = false;
	}


	public void handle(Observable model) {
		ConsoleLog.info("StrykCouponModel.update(model=" + model.getClass() + ")");
		// Models other than Coupon are ignored, and the current coupon is kept.
		if (model instanceof Coupon) {
			coupon = (Coupon) model;
		}
	}


	public Boundary paint(Graphics g, Boundary target) {
		Boundary      bounds = new Boundary(target);
		bounds.height= getHeight();
		setBounds(bounds);
		GraphicsState      state = new GraphicsState(g);
		Boundary      r = new Boundary(bounds);
		// First draw total amount:
		r.height= buttonHeight;
		// Leaves room for the button and a 2 px gap. For example, with a width of 176 and a
		// buttonWidth of 40 the total gets 134 px and the button starts 136 px in.
		r.width = bounds.width - (buttonWidth + 2);
		r = drawTotal(g, r);

		// Then place the Pay-button on the same line, right of the total:

		r.xStart = r.xStart + r.width + 2;
		r = drawPayButton(g, r);

		// Reset to the full width again for the balance line:

		r.xStart = bounds.xStart;
		r.width = bounds.width;
		// ...and move down below the first line:
		r.yStart = r.yStart + buttonHeight + 1;
		drawBalance(g, r);
		state.restore(g);
		return bounds;
	}


	private Boundary drawBalance(Graphics g, Boundary target) {
		Boundary        r = new Boundary(target);
		// Only draw balance if logged in
		if (ServerGateway.getInstance().customer != null) {
			g.setColor(0x0);
			GraphicsResources.font.colorIndex = 0;
			GraphicsResources.font.setBold(0);
			// The fill is one pixel shorter than the line. With a buttonHeight of 13, the line
			// starts at 14 and its 12 px fill ends at 26, which is the height getHeight reports.
			g.fillRect(r.xStart, r.yStart, r.width, r.height - 1);
			String   temp = ServerGateway.getInstance().customer.getShortName() + " Saldo:";
			GraphicsResources.font.drawText(g, temp, r.xStart + 2 + 1, r.yStart);
			temp = AppUtils.formatKronor(ServerGateway.getInstance().customer.balance);
			// The amount is right-aligned with a 3 px margin.
			GraphicsResources.font.drawText(g, temp, r.xStart + r.width - GraphicsResources.font.textWidth(temp) - 3, r.yStart);
		}
		return r;
	}


	private Boundary drawPayButton(Graphics g, Boundary r) {
		r = new Boundary(r);
		r.width = buttonWidth;
		// Draw red button if pay allowed, else make it black
		g.setColor(coupon.isPayable() ? 0xCC0000 : 0x000000);
		GraphicsResources.font.colorIndex = 0;
		GraphicsResources.font.setBold(1);

		g.fillRect(r.xStart, r.yStart, r.width, r.height);
		// High-lite rectangle:
		g.setColor(selected ? 0xFFFF00 : 0xC0C0C0);
		// Width and height minus one keep the outline inside the filled area. When the button is
		// selected, a second inner outline makes the border 2 px thick.
		g.drawRect(r.xStart, r.yStart, r.width - 1, r.height - 1);
		if (selected) {
			g.drawRect(r.xStart + 1, r.yStart + 1, r.width - 3, r.height - 3);
		}
		GraphicsResources.font.drawText(g, "Betala", r.xStart + 2 + 1, r.yStart);
		return r;
	}


	// Draws the total amount in a rectangle which takes up all of the width
	// minus the channel needed for the Pay-button

	private Boundary drawTotal(Graphics g, Boundary r) {
		r = new Boundary(r);
		g.setColor(0x0);
		GraphicsResources.font.colorIndex = 0;
		GraphicsResources.font.setBold(1);
		g.fillRect(r.xStart, r.yStart, r.width, r.height);
		String   temp = coupon.getTotal();
		temp= "Totalt: " + AppUtils.formatKronor(temp);
		GraphicsResources.font.drawText(g, temp, r.xStart + 2 + 1, r.yStart);
		return r;
	}


	public int getHeight() {
		// One line high, or two lines when a customer is logged in. For example, a buttonHeight of
		// 13 gives 26.
		int         res = buttonHeight;
		if (ServerGateway.getInstance().customer != null) {
			res += res;
		}
		this.height = res;
		return this.height;
	}

}

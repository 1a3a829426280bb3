/*
 * Shows "Mina spel". show() makes sure a customer is logged in; if not, LoginScreen reports back
 * through onResult(Object, boolean). It then sends a wager_list request with DAYS and the
 * registered product ids, and onResponse either stores the wagers and shows this canvas or shows a
 * message. UP and DOWN move focusIndex, scrollToFocus keeps that entry on screen, and paint draws
 * the entries, the scroll bar and the status bar. FIRE or "Välj" either hands the wager to the
 * listener to open a game or opens DetailScreen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * "Mina spel": the customer's wagers on the registered products over the
 * last days, with the balance. FIRE or "V\u00e4lj" shows the details of a
 * wager (Bingo, Triss and Tia open the game itself); "Tillbaka" returns to the opener.
 */
public final class WagerListScreen extends HeaderCanvas implements CommandListener, ResponseHandler, Callback {
	/**
	 * Left inset in pixels for the heading, the entries and the focus frame.
	 */
	private static final int MARGIN = 3;
	/**
	 * The request always asks for this many days. The days field starts here and is then replaced
	 * by the days the reply reports.
	 */
	private static final int DAYS = 30;

	/** The product ids asked for, in the order they were registered. */
	private static Vector products = new Vector();

	private Display display;
	private DialogListener listener;
	/**
	 * Stays null until a successful reply. While null, paint shows the "inga spel" text and DOWN
	 * and showDetails do nothing.
	 */
	private WagerInfo[] wagers;
	private int days = DAYS;
	private int focusIndex = 0;
	/**
	 * Number of pixels the list content is shifted up. Only scrollToFocus changes it, apart from
	 * the reset to 0 on each reply.
	 */
	private int scrollY = 0;
	private ScrollBar scrollbar = new ScrollBar();

	public static final void register(int productId) {
		products.addElement(new Integer(productId));
	}

	/**
	 * Builds a fresh array on every call, in registration order.
	 */
	public static final int[] getProductIds() {
		int[] ids = new int[products.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Integer) products.elementAt(i)).intValue();
		}
		return ids;
	}

	public WagerListScreen(Display display, DialogListener listener) {
		this.display = display;
		this.listener = listener;
		addCommand(GraphicsResources.cmdSelect);
		addCommand(GraphicsResources.cmdBack);
		setCommandListener(this);
	}

	/**
	 * Logs in first if needed, then asks for the wager list.
	 */
	public final void show() {
		if (ServerGateway.getInstance().customer == null) {
			// The current displayable is passed to the login screen. Its result comes back to
			// onResult(Object, boolean), which calls show() again after a successful login.
			LoginScreen.getInstance().show(display, display.getCurrent(), this);
			return;
		}

		MessageScreen.getInstance().showWaiting(display);

		// With ids 42 and 16 registered this builds <wager_list
		// ver="1.0"><days>30</days><product_list><product>42</product><product>16</product></product_list></wager_list>.
		StringBuffer xml = new StringBuffer("<wager_list ver=\"1.0\"><days>");
		xml.append(DAYS);
		xml.append("</days><product_list>");
		int[] ids = getProductIds();
		for (int i = 0; i < ids.length; i++) {
			xml.append("<product>");
			xml.append(ids[i]);
			xml.append("</product>");
		}
		xml.append("</product_list></wager_list>");
		ServerGateway.getInstance().sendToHandler(xml.toString(), this);
	}

	public final void onResponse(byte[] data) {
		WagerListReply reply = null;
		ServerResult result = null;
		String message = null;

		// If parsing throws, result stays null and the message comes from ConsoleLog. If the
		// server answers with a non-zero code, its own message is shown instead.
		try {
			reply = new WagerListReply(new XmlReader(data));
			result = reply.getResult();
		} catch (Exception e) {
			message = ConsoleLog.messageFor(e);
		}

		if (result != null && result.code == 0) {
			wagers = reply.wagers;
			days = reply.days;
			focusIndex = 0;
			scrollY = 0;
			// The list is shown only for code 0, replacing the waiting screen and starting again
			// from the first entry.
			display.setCurrent(this);
			repaint();
		} else {
			if (result != null) {
				message = result.message;
			}
			// This screen is passed as the callback, so closing the message reaches
			// onResult(Object, boolean). That callback returns to the opener with false.
			MessageScreen.getInstance().showMessage(display, null, message, 2, this);
		}
	}

	/**
	 * Transport failures from the request thread arrive here instead of onResponse.
	 */
	public final void onResult(ErrorException error) {
		MessageScreen.getInstance().showException(display, null, error, this);
	}

	/**
	 * After a login the list is asked for; a cancelled login or a closed
	 * error message returns to the opener.
	 */
	public final void onResult(Object source, boolean ok) {
		// Only a successful result from LoginScreen asks for the list again. Any other source or
		// outcome reports false to the listener.
		if (source == LoginScreen.getInstance() && ok) {
			show();
		} else {
			listener.onResult(this, false);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == GraphicsResources.cmdSelect) {
			showDetails();
		} else if (c == GraphicsResources.cmdBack) {
			listener.onResult(this, true);
		}
	}

	public final void keyPressed(int keyCode) {
		// UP and DOWN stop at the first and last entries. FIRE returns without scrolling or
		// repainting because showDetails leaves this screen. Any other key only triggers a scroll
		// check and a repaint.
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			if (focusIndex > 0) {
				focusIndex--;
			}
			break;
		case Canvas.DOWN:
			if (wagers != null && focusIndex < wagers.length - 1) {
				focusIndex++;
			}
			break;
		case Canvas.FIRE:
			showDetails();
			return;
		}
		scrollToFocus();
		repaint();
	}

	public final void paint(Graphics g) {
		super.paint(g);

		int line = GraphicsResources.fontHeight + 2;
		// The list area starts two font heights below the top of the canvas and ends at
		// listBottom().
		int top = GraphicsResources.fontHeight * 2;
		int width = getWidth() - ScrollBar.barWidth - MARGIN * 2;
		// Clips the list between the header and the balance bar, left of the scroll bar, so
		// scrolled entries cannot draw over either.
		g.setClip(0, top, getWidth() - ScrollBar.barWidth, listBottom() - top);

		int y = top + 2 - scrollY;
		GraphicsResources.setTextColor(g, 10);
		GraphicsResources.font.setBold(1);
		GraphicsResources.font.drawText(g, "Mina spel", MARGIN, y);
		GraphicsResources.font.setBold(0);
		GraphicsResources.setTextColor(g, 0xFFFFFF);
		y += line;

		if (wagers == null) {
			// Only a null wagers array gets this text. An empty array shows the heading with no
			// entries below it.
			GraphicsResources.font.drawWrappedText(g, "Du har inga spel de senaste " + days + " dagarna.", MARGIN, y, width, Graphics.LEFT);
		} else {
			GraphicsResources.font.drawText(g, "Spel de senaste " + days + " dagarna:", MARGIN, y);
			// These offsets (2 px, one line, one line plus 2 px) must match the ones scrollToFocus
			// adds up.
			y += line + 2;
			for (int i = 0; i < wagers.length; i++) {
				y = paintEntry(g, wagers[i], i == focusIndex, y, width, line);
			}
		}

		g.setClip(getWidth() - ScrollBar.barWidth, top, ScrollBar.barWidth, listBottom() - top);
		if (wagers != null) {
			scrollbar.setPageCount(wagers.length);
		}
		scrollbar.setPosition(focusIndex);
		scrollbar.paint(g, top, listBottom() - top, getWidth());

		// Resets the clip so the status bar can be drawn across the whole canvas.
		g.setClip(0, 0, getWidth(), getHeight());
		paintStatusBar(g);
	}

	/**
	 * Each entry takes three lines plus a 2 px gap. With fontHeight 10, line is 12 and the next
	 * entry starts 38 px lower.
	 */
	private int paintEntry(Graphics g, WagerInfo wager, boolean focused, int y, int width, int line) {
		GraphicsResources.font.setBold(1);
		GraphicsResources.font.drawText(g, wager.productInfo + ", omg. " + wager.getRoundId(), MARGIN + 2, y);
		GraphicsResources.font.setBold(0);
		GraphicsResources.font.drawText(g, "Kostnad: " + AppUtils.formatKronor(wager.getStake()), MARGIN + 2, y + line);

		if (wager.resolved) {
			String winnings = wager.getWinnings();
			// Null or empty winnings are shown as 0.00.
			if (winnings == null || winnings.equals("")) {
				winnings = "0.00";
			}
			// Only the exact strings "0" and "0.00" count as no win. Any other amount is drawn
			// with colorIndex 1, and the index is set back to 2 afterwards.
			if (!winnings.equals("0") && !winnings.equals("0.00")) {
				GraphicsResources.font.colorIndex = 1;
			}
			GraphicsResources.font.drawText(g, "Vinst: " + AppUtils.formatKronor(winnings), MARGIN + 2, y + line * 2);
			GraphicsResources.font.colorIndex = 2;
		} else {
			GraphicsResources.font.drawText(g, "Vinst: resultat ej fastst\u00e4llt.", MARGIN + 2, y + line * 2);
		}

		if (focused) {
			GraphicsResources.drawRectColored(g, MARGIN, y, width, line * 3, 0xCC0000);
		}
		return y + line * 3 + 2;
	}

	private void showDetails() {
		if (wagers != null) {
			WagerInfo wager = wagers[focusIndex];
			// Product 42, which BingoTest shows for a Bingo wager, opens its game by wager id.
			// Products 16 and 17 open with the round id followed by ",0". All other products open
			// DetailScreen with the resolved flag.
			if (wager.getProductId() == 42) {
				listener.openGame(42, wager.getWagerId());
			} else if (wager.getProductId() == 16 || wager.getProductId() == 17) {
				listener.openGame(wager.getProductId(), wager.getRoundId() + ",0");
			} else {
				DetailScreen.getInstance().show(display, this, wager, wager.resolved);
			}
		}
	}

	/**
	 * Scrolls so that the focused entry is visible above the balance bar.
	 */
	private void scrollToFocus() {
		int line = GraphicsResources.fontHeight + 2;
		int view = listBottom() - GraphicsResources.fontHeight * 2;
		int entryTop = 2 + line * 2 + 2 + focusIndex * (line * 3 + 2);
		int entryBottom = entryTop + line * 3 + 2;

		// Focus on the first entry always scrolls to 0, so the headings show again.
		if (focusIndex == 0) {
			scrollY = 0;
		} else if (entryTop < scrollY) {
			scrollY = entryTop;
		} else if (entryBottom - scrollY > view) {
			scrollY = entryBottom - view;
		}
	}

	/** The top of the balance bar drawn by paintStatusBar. */
	private int listBottom() {
		// The status bar is fontHeight plus a quarter of it tall. With fontHeight 12 that is 15
		// px.
		return getHeight() - (GraphicsResources.fontHeight + GraphicsResources.fontHeight / 4);
	}
}

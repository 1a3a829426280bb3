/*
 * Screen showing the latest goals: it sends a standings request carrying the last tms code, parses
 * the reply into MatchRow objects, and paints them under a header with the update time. Once a
 * reply has changed tmsCode away from "0", each paint with no pending thread starts a background
 * thread that waits for the controller's timeout and then requests again. tmsCode, matches,
 * refreshThread and the refreshing flag are shared between the response handler, paint and that
 * thread. Key handling scrolls by one row height per step and hands focus to the header columns
 * when leaving the top.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SportsStandingsScreen extends BaseScreen implements ResponseHandler {

	/**
	 * "0" until a reply carries a different tms code; while it is "0", paint never starts the
	 * refresh thread.
	 */
	private String tmsCode = "0";
	private Vector matches = new Vector();
	private String updatedTime = "";

	private BaseScreen parentScreen;
	/**
	 * Set before the thread starts and cleared when it begins running; setting it while the thread
	 * waits stops the wait without a new request.
	 */
	private boolean refreshing = false;
	private boolean running = false;
	private Thread refreshThread;

	
	/**
	 * Keeps the parent so an error message can return to it, then requests standings at once.
	 */
	public final void show(BaseScreen parentScreen, boolean refreshScreen, boolean scrollFix) {
		super.show(parentScreen, refreshScreen, scrollFix);
		this.parentScreen = parentScreen;
		requestStandings();
	}

	/**
	 * The request carries the current tmsCode, "0" on the first request.
	 */
	private void requestStandings() {
		StringBuffer request = new StringBuffer();
		request.append("<get_current_standings ver=\"1.0\">");
		request.append("<tms>");
		request.append(this.tmsCode);
		request.append("</tms>");
		request.append("</get_current_standings>");
		ServerGateway.getInstance().sendRequest(request.toString(), this);
	}

	public final void refresh() {
	}

	
	/**
	 * Counts the rows whose bottom would fall below the screen: a header of fontHeight + 3, then
	 * fontHeight + 2 per row. With contentY 30, fontHeight 12, height 100 and 8 matches, y reaches
	 * 101 at the fourth row, so 5 rows overflow.
	 */
	private int countOverflowRows() {
		int overflowCount = 0;
		int contentY = this.getContentY();
		int y = contentY + GraphicsResources.fontHeight + 3;
		for (int currentRow = 0; currentRow < matches.size(); currentRow++) {
			y = y + GraphicsResources.fontHeight + 2;
			if(y > this.getHeight())
				overflowCount++;
		}
		return overflowCount;
	}

	
	public final void paint(Graphics g) {
		super.paint(g);
		
		// The overflow count becomes lastFocus, so focus can step down once per hidden row and the
		// scrollbar gets lastFocus + 1 pages.
		super.lastFocus = countOverflowRows();
		
		int contentY = this.getContentY();
		int contentHeight = this.getHeight() - contentY;
		// scrollY is moved by handleGameAction in steps of fontHeight + 2, negative while scrolled
		// down.
		int yPos = super.scrollY;
		super.scrollbar.setPageCount(super.lastFocus + 1);
		super.scrollbar.setPosition(focusIndex);
		super.scrollbar.paint(g, this.getContentY(), contentHeight, this.getWidth());
		yPos = yPos + contentY;
		g.setClip(0, contentY - 1, this.getWidth(), contentHeight + 1);

		int topWidth = this.getContentWidth() - HeaderCanvas.margin;
		int topHeight = GraphicsResources.fontHeight + 1;
		topHeight = topHeight + GraphicsResources.font.measureHeight("(f\u00f6r komplett m\u00e5lservice se startsida)", topWidth);
		int topX = HeaderCanvas.margin + 2;
		GraphicsResources.setTextColor(g, 13369344);
		g.fillRect(HeaderCanvas.margin, yPos, topWidth, topHeight);
		GraphicsResources.font.setBold(1);
		GraphicsResources.font.drawTextAligned(g, "SENASTE M\u00c5LEN", topX, yPos, Graphics.LEFT);
		if(PaymentScreen.screenWidth > 130)
			GraphicsResources.font.drawTextAligned(g, updatedTime, topWidth, yPos, Graphics.RIGHT);
		GraphicsResources.font.setBold(0);
		yPos = yPos + GraphicsResources.fontHeight;
		GraphicsResources.font.drawWrappedText(g, "(f\u00f6r komplett m\u00e5lservice se startsida)", topX, yPos, topWidth, Graphics.LEFT);
		yPos = yPos + GraphicsResources.font.measureHeight("(f\u00f6r komplett m\u00e5lservice se startsida)", topWidth) + 3;
		// Rows are listed when there are matches or an update time; otherwise a no-goals message
		// is drawn.
		if ( matches.size() >= 1 || updatedTime.length() >= 1)
		{
			for(int currentRow = 0; currentRow < matches.size(); currentRow++) {
				MatchRow row = (MatchRow) matches.elementAt(currentRow);
				yPos += row.drawRow(g, yPos);
				yPos += 2;
			}
		} else {
			GraphicsResources.setTextColor(g, 16777215);
			GraphicsResources.font.drawTextAligned(g, "Inga m\u00e5l har gjorts \u00e4nnu", topX, yPos, Graphics.LEFT);
		}
		
		// refreshThread is set back to null by the thread when it ends, so each paint after that
		// starts a new wait.
		if(!tmsCode.equals("0") && refreshThread == null)
			startRefresh();
	}

	
	/**
	 * focusIndex −1 means focus sits in the header columns, tracked by the static
	 * BaseScreen.focusedIndex; from 0 upward it counts scroll steps up to lastFocus.
	 */
	public final void handleGameAction(int keyCode) {

		int newIndex = super.focusIndex;
		
		if(keyCode == Canvas.UP) {
			newIndex--;
			if(newIndex < 0) {
				if(PaymentScreen.screenWidth > 130) {
					BaseScreen.focusedIndex = super.screenId;
					super.focusIndex = -1;
				} else {
					super.focusIndex = 0;
				}
				super.scrollY = 0;
			} else {
				super.focusIndex = newIndex;
				// Moving up scrolls back by one row height, the exact opposite of the down step.
				super.scrollY = super.scrollY + 2 + GraphicsResources.fontHeight;
			}
			repaint();
			return;
		}
		
		if(keyCode == Canvas.DOWN) {
			newIndex++;
			BaseScreen.focusedIndex = -1;
			if(super.focusIndex < 0) {
				super.focusIndex = 0;
				super.scrollY = 0;
			} else if(newIndex <= super.lastFocus) {
				super.focusIndex = newIndex;
				super.scrollY = super.scrollY - (2 + GraphicsResources.fontHeight);
			}
			repaint();
			return;
		}
		
		if(keyCode == Canvas.RIGHT) {
			// Left and right move between header columns only while focus is in the header;
			// otherwise they fall through with no effect.
			if(super.focusIndex < 0 && BaseScreen.focusedIndex < BaseScreen.columns - 1) {
				BaseScreen.focusedIndex++;
				repaint();
				return;
			}
		} else if(keyCode == Canvas.LEFT) {
			if(super.focusIndex < 0 && BaseScreen.focusedIndex > 0) {
				BaseScreen.focusedIndex--;
				repaint();
				return;
			}
		} else {
			
			// Fire in the header opens the screen of the chosen column.
			if(keyCode == Canvas.FIRE && super.focusIndex < 0) {
				this.goBackTo(BaseScreen.focusedIndex);
				return;
			}
			
		}
	}

	
	/**
	 * Handles a response to the query for standings.
	 * @param bytes the response body as a sequence of bytes.
	 */
	public final void onResponse(byte[] bytes) {
		// Starts at −1, so a reply without a result element or a parse failure shows the message
		// screen.
		int code = -1;
		String message = "";
		String updated = "";
		try {
			XmlReader xml = new XmlReader(bytes); 
			while (xml.next() != 1) {
				switch (xml.eventType) {
				case 2: {
					if (xml.isTag("svsxml")) {
						updated = xml.getAttribute("time");
						message = xml.getText();
					} else if (xml.isTag("result")) {
						code = xml.getIntAttribute("code");
						message = xml.getText();
					} else if (xml.isTag("gs")) {
						// A different tms clears the old matches before new ones are added; the
						// same tms leaves the list as it is.
						String changedTms = xml.getAttribute("tms");
						if (changedTms.equals(tmsCode))
							break;
						matches.removeAllElements();
						this.tmsCode = changedTms;
						// Keeps the text from the first space up to three characters before the
						// end ("x 12:34:56" gives " 12:34"); without a space the substring throws
						// and the catch turns the reply into an error.
						this.updatedTime = updated.substring(updated.indexOf(" "), updated.length()-3);
					} else if (xml.isTag("m")) {
						MatchRow row = new MatchRow(
								this,
								xml.getAttribute("hn"),
								xml.getAttribute("an"),
								xml.getIntAttribute("hg"),
								xml.getIntAttribute("ag"),
								xml.getIntAttribute("st"),
								xml.getAttribute("gt"),
								xml.getIntAttribute("gf"));
						matches.addElement(row);
					}
					break;
				}
				}
			}
		} catch (Exception e) {
			// Any exception during parsing is reported as an error with whatever message text was
			// read before it.
			code = -1;
		}
		// Errors show the message and return to the parent; success repaints, and that paint may
		// start the refresh thread.
		if (code != 0) {
			MessageScreen.getInstance().showMessage(BaseScreen2.display,
							parentScreen,
							message,
							2,
					null);
		} else
			this.repaint();
	}

	
	public final void onResult(ErrorException ex) {}

	
	/**
	 * Builds a fresh thread on each call, replacing refreshThread.
	 */
	private Thread getRefreshThread() {
		buildRefreshThread();
		return refreshThread;
	}

	private void markRefreshing() {
		refreshing = true;
	}

	/**
	 * refreshing is set before start so it stays true until run begins; run clears it first.
	 */
	private void startRefresh() {
		markRefreshing();
		getRefreshThread().start();
	}

	// buildRefreshThread
	//-------------------------------------------------------
	// Waits for the configured timeout and then requests new standings,
	// unless the screen was left or the wait was cancelled meanwhile.
	private void buildRefreshThread() {
		refreshThread = new Thread() {
			public MixenController mixenController;
			public int timeout;

			{
				mixenController = (MixenController)BaseScreen.controller;
				timeout = mixenController.getTimeout();
			}

			// Busy-waits timeout seconds (timeout 30 waits 30000 ms), leaving early when the
			// screen is no longer current or refreshing is set; only a full wait requests
			// standings, and the timeout is read once, when the thread is built.
			public final void run() {
				refreshing = false;
				running = true;
				long startTime = System.currentTimeMillis();
				while (System.currentTimeMillis() <
						startTime + (timeout * 1000)) {
					if (BaseScreen2.display.getCurrent() !=
							SportsStandingsScreen.this) {
						refreshing = true;
					}
					if (refreshing) {
						break;
					}
				}
				if (!refreshing) {
					refreshing = true;
					requestStandings();
				}
				refreshThread = null;
				running = false;
			}
		};
	}
	//=======================================================

}

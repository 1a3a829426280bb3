/*
 * Runs the pre-game bingo screen: it fetches the list of draws, picks an upcoming draw, counts
 * down to its start and lets the player pick 1 to 4 tickets while it shows stake and draw details.
 * The constructor calls reset, which calls updateCommands, which sends a ListDraws request. The
 * response comes back through onResult, which picks a draw and starts a one-shot countdown timer
 * and a repeating refresh timer, then asks for draw info. The countdown end time is shared by
 * painting, refreshing and command handling, and all of them stop refreshing in the last 12
 * seconds. When the countdown fires, the controller is notified.
 */
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BingoScreen extends BalanceCanvas implements Callback, CommandListener {
	
	public final static Image plusSelectedImage = GraphicsResources.getImage(5);
	public final static Image plusImage = GraphicsResources.getImage(6);
	public final static Image minusSelectedImage = GraphicsResources.getImage(7);
	public final static Image minusImage = GraphicsResources.getImage(8);	
	public final static Command refreshCommand = new Command("Uppdat", Command.SCREEN, 1);
	/**
	 * Static, so every instance shares the chosen ticket count and it survives after the screen is
	 * rebuilt; keyPressed keeps it between 1 and 4.
	 */
	private static byte ticketCount = 1;
	
    private BetEntry bingoBean;
    private Display display;
    private BingoModule controller;
    /**
     * 0 selects the plus button and 1 the minus button, as drawTicketSelector draws them.
     */
    private byte selectedButton = 0;
	private Timer countdownTimer;
	private Timer refreshTimer;
	private TimerTask countdownTask;
	public boolean gameStarted;

	public boolean stopped;
	/**
	 * Milliseconds between sending the last request and receiving its response; subtracted from a
	 * draw's start time to allow for that delay.
	 */
	private long timeOffset = 0;
	private long lastRequestTime;
	/**
	 * Absolute end of the countdown in System.currentTimeMillis terms; it stays 0 until
	 * startCountdown runs, so the remaining time is then strongly negative.
	 */
	public long countdownEndMillis = 0L;
	/**
	 * 2 is the normal layout; short screens switch to 1, which packs the status panel rows closer
	 * together.
	 */
	private byte layoutStyle = 2;

	public BingoScreen(Display display, BingoModule controller, BetEntry game) {
		super();
		
		if(display == null) {
			throw new IllegalArgumentException("Display argument must not be null");
		}
		if(controller == null) {
			throw new IllegalArgumentException("Controller argument must not be null");
		}
		if(game == null) {
			throw new IllegalArgumentException("BingoBean argument must not be null");
		}
		
		this.display = display;
		this.controller = controller;
		this.bingoBean = game;
	
		// The override below ignores listeners, so the superclass method must be called directly
		// to register this screen.
		super.setCommandListener(this);
		reset();
	}

	public final void reset() {
		gameStarted = false;
		stopped = false;
		updateCommands();
	}
	
	public final void updateCommands() {
		// Only ever lowers layoutStyle to 1; nothing here sets it back to 2.
		if(getHeight() < 160) {
			layoutStyle = 1;
		}
		
		if(gameStarted) {
			// In the last 12 seconds before the start, commands are frozen and no new request is
			// sent.
			if(getRemainingMillis() <= 12000) {
				return;
			}
			// Removing and adding commands again on each refresh has no effect when the command is
			// already in that state.
			removeCommand(BingoModule.buyCommand);
			removeCommand(GraphicsResources.cmdLogin);
			removeCommand(GraphicsResources.cmdLogout);
			removeCommand(GraphicsResources.cmdBack);
			addCommand(GraphicsResources.cmdCancel);
			addCommand(refreshCommand);
			requestDrawInfo(bingoBean);
		}
		else {
			addCommand(BingoModule.buyCommand);
			addCommand(GraphicsResources.cmdBack);
			// The waiting screen stays up until the ListDraws response makes this canvas current
			// again.
			MessageScreen.getInstance().showWaiting(display);
			requestDrawList(bingoBean);
		}
	}
	
	// The screen handles its own commands; other listeners are ignored.
	public final void setCommandListener(CommandListener l) {
	}
	
	public final void commandAction(Command c, Displayable d) {
		if(c==refreshCommand) {
			if(getRemainingMillis()<=12000)
				return;
			updateCommands();
		}
		else if(c == GraphicsResources.cmdCancel && gameStarted) {
			// The controller receives the Ok or Avbryt choice from the message screen.
			MessageScreen.getInstance().show(display, this, "Ditt spel är inte färdigspelat. Klickar du på Ok hamnar spelet i MINA SPEL. Klickar du på Avbryt kommer du till spelet och kan fortsätta.", "Ok", "Avbryt", controller);
		}
		else if(c==GraphicsResources.cmdBack) {
			// Timers must be stopped before leaving so a countdown or refresh does not fire after
			// the screen is gone.
			cancelTimers();
			controller.onResult(this, true);
		}
		else {
			controller.commandAction(c, d);
		}
	}

	public final void cancelTimers() {
		// Each timer is checked for null because it is created only when startCountdown or
		// startRefreshTimer first runs.
		if(countdownTask != null) {
			countdownTask.cancel();
		}
		if(countdownTimer != null) {
			countdownTimer.cancel();
		}
		if(refreshTimer != null) {
			refreshTimer.cancel();
		}
	}

	public final void keyPressed(int keyCode) {
		if(!gameStarted) {
			int action;
			// Up/Left and Down/Right both cycle between the two buttons, wrapping around; for
			// example, Up on button 0 goes to button 1.
			if((action = getGameAction(keyCode)) == Canvas.UP || action == Canvas.LEFT) {
				selectedButton--;
				if(selectedButton<0) {
					selectedButton = 1;
				}
				repaint();
			}
			else if(action == Canvas.DOWN || action == Canvas.RIGHT) {
				selectedButton++;
				if(selectedButton>1) {
					selectedButton = 0;
				}					
				repaint();
			}
			else if(action == Canvas.FIRE) {
				byte ticketcount = getTicketCount();
				if(selectedButton == 0) {
					// Plus wraps from 4 to 1 and minus wraps from 1 to 4, so the count always
					// stays within 1 to 4.
					if(ticketcount+1 > 4) {
						setTicketCount((byte)1);
					}
					else {
						setTicketCount((byte)(ticketcount+1));
					}
				}
				else if(selectedButton == 1) {
					if(ticketcount-1 < 1) {
						setTicketCount((byte)4);
					}
					else {
						setTicketCount((byte)(ticketcount-1));
					}				
				}
				repaint();					
			}			
		}
	}
	
	public final void startCountdown(final long milliseconds) {
		if(countdownTimer!=null) {
			cancelCountdown();
		}
		countdownTimer = new Timer();
		
		countdownTask = new TimerTask() {
			public void run() {
				// This relies on refreshTimer already existing; onResult starts it right after the
				// countdown, and the countdown always runs at least 12 seconds.
				refreshTimer.cancel();
				if(gameStarted) {
					cancelTimers();
					// Both branches report with forced set to true; only the message differs,
					// depending on whether the game was started.
					controller.onResult("game start", true);
				}
				else {
					controller.onResult("countdown timer timeout", true);
				}
			}
		};
		countdownTimer.schedule(countdownTask, milliseconds);
		// The end time is set after scheduling, so getRemainingMillis can differ slightly from the
		// timer's real firing time.
		countdownEndMillis = milliseconds+System.currentTimeMillis();
	}
		
	public final long getRemainingMillis() {
		// Negative once the countdown has passed; callers compare against 12000 to find the final
		// phase.
		return countdownEndMillis-System.currentTimeMillis();
	}
	
	public final String getRemainingText() {
		long millis = getRemainingMillis();
		// A countdown that has passed shows as 0:00 rather than as a negative time.
		if(millis<0) {
			return "0:00";
		}
		long remaining = millis/1000;
		int seconds = (int)(remaining%60L);
		// Minutes are taken modulo 60, so hours are dropped: 3725 seconds shows as 2:05, and
		// 125400 ms shows as 2:05 as well.
		int minutes = (int)((remaining/60L)%60L);
		String secondstr = seconds<10 ? "0"+seconds : ""+seconds;
		return minutes+":"+secondstr;
	}
	
	public final void cancelCountdown() {
		// Cancelling is best effort; any IllegalStateException is swallowed.
		try {
			countdownTimer.cancel();
		}
		catch(IllegalStateException ise) {	
		}		
	}	
	
	public final void onResult(Object command, boolean forced) {
		// Once stopped is set, every callback is ignored, including its repaint.
		if(stopped) {
			return;
		}
		if(command instanceof Command) {
			Command c = (Command)command;
			commandAction(c, this);
		}
		else if(command instanceof Request) {
			// Measured when the response arrives, so findStartingDraw can subtract the round-trip
			// delay from the server's seconds-to-start.
			updateTimeOffset();
			Request request = (Request)command;
			if("ListDraws".equals(request.action)) {
				Vector list = (Vector)request.payload;
				// If the game has already started, the list is not used again; the screen only
				// asks for fresh draw info.
				if(gameStarted) {
					display.setCurrent(this);
					requestDrawInfo(bingoBean);
					return;
				}
				RoundRecord draw = findStartingDraw(list);
				bingoBean.draw = draw;
				// When no draw qualifies, the list is requested again, so the screen keeps polling
				// until a draw is at least 12 seconds away.
				if(draw == null) {
					requestDrawList(bingoBean);
					return;
				}
				// Refresh ticks once a second so the countdown text repaints; draw info is fetched
				// less often, as startRefreshTimer decides.
				startRefreshTimer(1000);
				bingoBean.draw = draw;
				requestDrawInfo(bingoBean);
			}
			else if("GetGameInfo".equals(request.action)) {
				display.setCurrent(this);
				repaint();
			}
			else if("GetDrawInfo".equals(request.action)) {
				display.setCurrent(this);
				repaint();
			}
		}
		else if(command instanceof ErrorException) {
			// Any error stops both timers before the default message is shown.
			cancelTimers();
			MessageScreen.getInstance().showMessage(display, null, ConsoleLog.defaultMessage(), 2, controller);
		}
		else if(!forced && gameStarted) {
			MessageScreen.getInstance().show(display, this, "Ditt spel är inte färdigspelat. Klickar du på Ok hamnar spelet i MINA SPEL. Klickar du på Avbryt kommer du till spelet och kan fortsätta.", "Ok", "Avbryt", controller);
		}
		// Every path that does not return early ends with a repaint.
		repaint();
	}

	// Starts the countdown for the first draw with flag 1 that is at least 12 seconds away.
	private RoundRecord findStartingDraw(Vector list) {
		for(int i=0;i<list.size();i++) {
			RoundRecord draw = (RoundRecord)list.elementAt(i);
			if(draw.flag == 1) {
				// Example: secondsToStart 45 with a 300 ms offset gives 44700 ms, which qualifies;
				// secondsToStart 12 gives 11700 ms, which is skipped.
				long duration = draw.secondsToStart*1000-timeOffset-0L;
				if(duration>=12000) {
					long timeToStart = draw.secondsToStart*1000-timeOffset-0L;
					// With duration already 12000 or more, this branch cannot be taken.
					if(timeToStart<0L) {
						throw new RuntimeException("Can't start timer with negative value: "+timeToStart);
					}
					startCountdown(timeToStart);
					return draw;
				}
			}					
		}
		return null;
	}

	// Time elapsed since the last request was sent.
	private void updateTimeOffset() {
		// Depends on lastRequestTime having been set by requestDrawList or requestDrawInfo before
		// the response arrived.
		timeOffset = System.currentTimeMillis()-lastRequestTime;
	}
	
	public final void paint(Graphics g) {
		try {
			// The bean's amounts and the customer's name and balance are copied into the
			// superclass fields before super.paint draws the header from them.
			super.winAmount = bingoBean.winAmount;
			super.jackpotAmount = bingoBean.jackpot;

			Customer customer = ServerGateway.getInstance().customer;
			super.label = customer==null ? "Du är ej inloggad" : customer.getShortName();
			super.balance = customer==null ? null : ServerGateway.getInstance().customer.balance;
			super.paint(g);
			if(!gameStarted) {		
				// Before the start, three bars are stacked upward from the bottom: total, then
				// ticket selector, then stake per ticket. Each shrinks clipBottom by its height
				// plus a 1px gap, so the next bar sits above it.
				super.clipBottom -= drawTotalBar(g)+1;		
				super.clipBottom -= drawTicketSelector(g)+1;		
				super.clipBottom -= drawStakePerTicket(g)+1;
			}
			// Insets the remaining area by one pixel on each side before the status panel fills
			// it.
			super.clipX++;
			super.clipRight = getWidth()-1;
			++super.clipY;
			super.clipBottom--;
			int clipWidth = super.clipRight-super.clipX;
			int clipHeight = super.clipBottom-super.clipY;
			g.setClip(super.clipX, super.clipY, clipWidth, clipHeight);
			drawStatusPanel(g);
		}
		catch(Throwable t) {
			// Any failure while drawing is caught here, including a stake that is not a number,
			// which getTotalStake would fail to parse. It is shown as an error instead of being
			// passed to the system.
			controller.showError("Tekniskt fel, vänligen försök senare eller kontakta Kundservice", t);
		}
	}

	/**
	 * Fills the whole remaining clip area and draws the rows from top to bottom, with yOffset
	 * advancing row by row. Returns the filled height.
	 */
	private int drawStatusPanel(Graphics g) {
		
		int top = 0;
		
		{
			int padding = 8;
			int labelColor = 0x318385;
			int labelBorderColor = 0x000000;
			int lineHeight = 0;
			int xOffset=0,yOffset=0;
			int width = super.clipRight-super.clipX;			
			int height = super.clipBottom-super.clipY;
			
			top += height;
			xOffset = super.clipX;
			yOffset = super.clipY;
			g.setColor(labelColor);
			GraphicsResources.font.colorIndex = 0x00000000;
			g.fillRect(xOffset,yOffset,width,height);
			
			xOffset+=padding;
			// The first row is centered vertically on the icon's midline, 4px below the top of the
			// area.
			yOffset += 4+bingoBean.icon.getHeight()/2;
			g.drawImage(bingoBean.icon, xOffset, yOffset, Graphics.VCENTER|Graphics.LEFT);
			xOffset += bingoBean.icon.getWidth()+4;
			g.drawImage(bingoBean.badge, xOffset, yOffset, Graphics.VCENTER|Graphics.LEFT);
			// The countdown badge is centered so that its right edge sits padding pixels inside
			// the right edge of the area.
			xOffset = super.clipRight-(BingoModule.getIcon((byte)4).getWidth()/2)-padding;
			drawCountdown(g, xOffset, yOffset);
				
			yOffset += 4 + bingoBean.icon.getHeight()/2;
			if(layoutStyle == 1) {
				// In the compact layout the second row moves up 5px, and the extra line gap below
				// is skipped.
				yOffset-=5;
			}
			String text1 = "Mönster: ";
			xOffset = super.clipX+padding;
			GraphicsResources.font.setBold(1);
			GraphicsResources.font.drawTextAligned(g, text1, xOffset, yOffset, Graphics.LEFT);
			xOffset += GraphicsResources.font.textWidth(text1);
			GraphicsResources.font.setBold(0);
			String text2 = "1 Vågrät, 1 Lodrät";
			GraphicsResources.font.drawTextAligned(g, text2, xOffset, yOffset, Graphics.LEFT);
			text2 = bingoBean.drawName;
			// Right-aligned values end 2 pixels plus padding before clipRight; the same formula is
			// used for each count below.
			xOffset = super.clipRight-GraphicsResources.font.textWidth(text2)-2-padding;
			GraphicsResources.font.drawTextAligned(g, text2, xOffset, yOffset, Graphics.LEFT);					
			if(layoutStyle == 2) {
				yOffset += GraphicsResources.fontHeight;
			}
			if(gameStarted) {
				GraphicsResources.font.setBold(1);
				yOffset+=GraphicsResources.fontHeight;
				text1 = "Snart startar spelet...";
				xOffset= getWidth()/2;
				GraphicsResources.font.drawTextAligned(g, text1, xOffset, yOffset, Graphics.HCENTER);
				// The gap after the "starting soon" line is one font line in the compact layout
				// and two in the normal layout.
				yOffset+=GraphicsResources.fontHeight*layoutStyle;
				xOffset = super.clipX+padding;
				GraphicsResources.font.drawTextAligned(g, "Antal egna brickor", xOffset, yOffset, Graphics.LEFT);
				text1 = Integer.toString(bingoBean.cards.length);
				xOffset = super.clipRight-GraphicsResources.font.textWidth(text1)-2-padding;
				GraphicsResources.font.drawTextAligned(g, text1, xOffset, yOffset, Graphics.LEFT);
				GraphicsResources.font.setBold(0);					
			}
			yOffset += GraphicsResources.fontHeight;
			xOffset = super.clipX+padding;
			GraphicsResources.font.setBold(1);
			GraphicsResources.font.drawTextAligned(g, "Antal sålda brickor:", xOffset, yOffset, Graphics.LEFT);
			text1 = Integer.toString(bingoBean.count);
			xOffset = super.clipRight-GraphicsResources.font.textWidth(text1)-2-padding;
			GraphicsResources.font.drawTextAligned(g, text1, xOffset, yOffset, Graphics.LEFT);

			yOffset += GraphicsResources.fontHeight;
			xOffset = super.clipX+padding;
			GraphicsResources.font.setBold(1);
			GraphicsResources.font.drawTextAligned(g, "Antal spelare:", xOffset, yOffset, Graphics.LEFT);
			text1 = Integer.toString(bingoBean.players);
			xOffset = super.clipRight-GraphicsResources.font.textWidth(text1)-2-padding;
			GraphicsResources.font.drawTextAligned(g, text1, xOffset, yOffset, Graphics.LEFT);
			GraphicsResources.font.setBold(0);
		}
		
		return top;
	}

	private void drawCountdown(Graphics g, int x, int y) {
		g.drawImage(BingoModule.getIcon((byte)4), x, y, Graphics.VCENTER|Graphics.HCENTER);
		GraphicsResources.font.setBold(1);
		GraphicsResources.font.colorIndex = 0x00000000;
		// The text's center is shifted up and left by half its width and height so it lands on the
		// icon's center. The remaining time is read twice, once for measuring and once for
		// drawing.
		int xOffset = x-(GraphicsResources.font.textWidth(getRemainingText())/2-1);
		int yOffset = y-GraphicsResources.fontHeight/2;
		GraphicsResources.font.drawTextAligned(g, getRemainingText(), xOffset, yOffset, Graphics.VCENTER|Graphics.HCENTER);
	}

	private int drawTotalBar(Graphics g) {

        int height = 0;
		// Returns the bar height so paint can reduce clipBottom; with fontHeight 12 the bar is
		// 13px tall and paint subtracts 14.
		int width = super.clipRight-2;
		height+= GraphicsResources.fontHeight+1;

		g.setColor(0x00000000);
		GraphicsResources.font.colorIndex = 0x00000000;
		GraphicsResources.font.setBold(1);

		int xOffset = 0;
		int yOffset = super.clipBottom-1-height;
		g.fillRect(1, yOffset, width, height);
		String text = "";
		text = "Total insats:";
		xOffset = 3;
		GraphicsResources.font.drawTextAligned(g, text, xOffset, yOffset, Graphics.LEFT);
		GraphicsResources.font.setBold(0);
		text = " kr";
		// The amount is right-aligned: " kr" is placed against the right edge first, then the
		// number is drawn just to its left.
		xOffset = getWidth()-GraphicsResources.font.textWidth(text)-2-1;
		GraphicsResources.font.drawTextAligned(g, text, xOffset, yOffset, Graphics.LEFT);
		text = Integer.toString(getTotalStake());
		xOffset -= GraphicsResources.font.textWidth(text);
		GraphicsResources.font.drawTextAligned(g, text, xOffset, yOffset, Graphics.LEFT);
		
		return height;
	}	
	
 	private int drawTicketSelector(Graphics g) {
		
		g.setColor(0x00000000);
		GraphicsResources.font.colorIndex = 0x00000000;
		GraphicsResources.font.setBold(1);

		String text = null;
		String left = "Välj antal brickor: ";
		// The label box is only as wide as its text plus 4px; the plus and minus buttons follow
		// it, and the rest of the row is filled black.
		int width = GraphicsResources.font.textWidth(left)+4;
		int height = 0;
		height+= GraphicsResources.fontHeight+1;
		int xOffset = 0;
		int yOffset = super.clipBottom-height-1;
		
		g.fillRect(1, yOffset, width, height);
		text = left;
		xOffset=3;
		GraphicsResources.font.drawTextAligned(g, text, xOffset, yOffset, Graphics.LEFT);
		// Buttons are drawn one pixel lower than the bar, so the filler and text below use
		// yOffset-1 to line up with the bar.
		xOffset = 1+(width+1);
		
		yOffset+=1;
		if(selectedButton == 0) {
			g.drawImage(plusSelectedImage, xOffset, yOffset, Graphics.LEFT|Graphics.TOP);
			drawSelectionBox(g, xOffset, yOffset-1, plusSelectedImage.getWidth()-1, plusSelectedImage.getHeight());
		}
		else {
			g.drawImage(plusImage, xOffset, yOffset, Graphics.LEFT|Graphics.TOP);
		}
		xOffset += plusSelectedImage.getWidth()+1;
		
		if(selectedButton == 1) {
			g.drawImage(minusSelectedImage, xOffset, yOffset, Graphics.LEFT|Graphics.TOP);
			drawSelectionBox(g, xOffset, yOffset-1, plusSelectedImage.getWidth()-1, plusSelectedImage.getHeight());
		}
		else {
			g.drawImage(minusImage, xOffset, yOffset, Graphics.LEFT|Graphics.TOP);			
		}
		xOffset += minusSelectedImage.getWidth()+1;
				
		g.fillRect(xOffset, yOffset-1, getWidth()-xOffset-1, height);
		
		text = " st";
		xOffset = getWidth()-GraphicsResources.font.textWidth(text)-2-1;
		GraphicsResources.font.setBold(0);
		GraphicsResources.font.drawTextAligned(g, text, xOffset, yOffset-1, Graphics.LEFT);
		text = Integer.toString(getTicketCount());
		xOffset-=GraphicsResources.font.textWidth(text);
		GraphicsResources.font.drawTextAligned(g, text, xOffset, yOffset-1, Graphics.LEFT);
		
		return height;
	}	

	private void drawSelectionBox(Graphics g, int x, int y, int width, int height) {
		// Two nested rectangles make a 2px red border around the selected button.
		GraphicsResources.drawRectColored(g, x, y, width, height, 0xcc0000);
		GraphicsResources.drawRectColored(g, x-1, y-1, width+2, height+2, 0xcc0000);			
	}
 
	private int drawStakePerTicket(Graphics g) {

		int height = 0;
        int width = super.clipRight-2;
        height+= GraphicsResources.fontHeight+1;

		g.setColor(0x00000000);
		GraphicsResources.font.colorIndex = 0x00000000;
		GraphicsResources.font.setBold(1);

		int xOffset=0,yOffset=0;
		String text= null;
		yOffset = super.clipBottom-1-height;
		g.fillRect(1, yOffset, width, height);
		text = "Insats/bricka:";
		xOffset = 3;						
		GraphicsResources.font.drawTextAligned(g, text, xOffset, yOffset, Graphics.LEFT);
		GraphicsResources.font.setBold(0);
		text = " kr";
		xOffset = getWidth()-GraphicsResources.font.textWidth(text)-2-1;
		GraphicsResources.font.drawTextAligned(g, text, xOffset, yOffset, Graphics.LEFT);
		// The stake is drawn exactly as the bean holds it, as a string; getTotalStake parses the
		// same value.
		text = bingoBean.stake;
		xOffset -= GraphicsResources.font.textWidth(text);
		GraphicsResources.font.drawTextAligned(g, text, xOffset, yOffset, Graphics.LEFT);
		
		return height;
	}	

	private void requestDrawList(BetEntry game) {
		Request request = new Request(this, game);
		// lastRequestTime is set just before sending, so updateTimeOffset measures the round trip
		// to this response.
		String data = "action=ListDraws&cid="+100+"&ct=1&gameid="+game.gameId;
		lastRequestTime = System.currentTimeMillis();
		ServerGateway.getInstance().sendGameRequest(data, request);
	}

	private boolean requestDrawInfo(BetEntry game) {
		Request request = new Request(this, game);
		String data = "action=GetDrawInfo&cid="+100+"&ct=1&gameid="+game.gameId+"&drawid="+game.getDrawId();
		lastRequestTime = System.currentTimeMillis();
		// Returns whether the gateway accepted the request; callers in this class do not use the
		// result.
		return ServerGateway.getInstance().sendGameRequest(data, request);
	}	
	
	private void startRefreshTimer(int interval) {
		if(refreshTimer!=null) {
			try {
				refreshTimer.cancel();
			}
			catch(IllegalStateException ise) {
			
			}
		}
				
		refreshTimer = new Timer();
		TimerTask task = new TimerTask() {
			// Starts at the time the task is created, so the first draw-info refresh happens only
			// after more than 30 seconds.
			public long lastRun = System.currentTimeMillis();
			public void run() {
				long millis = System.currentTimeMillis()-lastRun;
				// Refresh the draw info at most every 30 seconds while the game start is still ahead.
				if(getRemainingMillis()> 12000 && gameStarted) {
					if(millis>30000L && getRemainingMillis()>12000) {
						lastRun = System.currentTimeMillis();
						commandAction(BingoScreen.this.refreshCommand, null);
					}
				}				
				BingoScreen.this.repaint();
			}
		};
		// The first tick comes after 1000 ms, then one every interval ms; every tick repaints so
		// the countdown text moves forward.
		refreshTimer.schedule(task, 1000, interval);
	}
	
	public final byte getTicketCount() {
		return ticketCount;
	}

	public final void setTicketCount(byte ticketCount) {
		BingoScreen.ticketCount = ticketCount;
	}	
	
	public final int getTotalStake() {
		int stake = Integer.parseInt(bingoBean.stake);
		// Example: stake "10" with 3 tickets gives 30; a stake that is not an integer throws
		// NumberFormatException.
		return getTicketCount()*stake;
	}
}

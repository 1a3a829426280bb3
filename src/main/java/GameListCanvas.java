/*
 * Shows a scrollable list of games fetched from the server, with an icon above the list, a
 * scrollbar, and a bottom status line holding the customer's short name and balance. Server
 * replies arrive through onResult. A GetGameInfo reply stores a table keyed by game id and then
 * requests the game list. The ListGames reply merges jackpot data from that table into each entry
 * and appends it through addGame. Up and down actions move focusIndex and adjust scrollY, and
 * paint uses both to find the first visible row. FIRE and internal events are forwarded to the
 * registered command listener.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameListCanvas extends BaseScreen2 implements Callback,
		CommandListener {
	/**
	 * Kept here so commandAction can forward commands, including ones raised internally with a
	 * null displayable.
	 */
	private CommandListener listener = null;
	private DialogListener navigator = null;
	/**
	 * Top of the list area and scrollbar; the icon is anchored with its bottom edge on this line.
	 */
	public int headerHeight = 30;
	/**
	 * First row painted, recomputed on every paint from focusIndex and scrollY.
	 */
	private int topIndex = 0;
	/**
	 * Maps an Integer game id to a ListItem. It is only filled by a GetGameInfo reply, so jackpots
	 * are merged only if that reply came before ListGames.
	 */
	private Hashtable gameInfo;
	/**
	 * Row order on screen; an index here is the same index used by focusIndex and lastFocus.
	 */
	private final Vector games = new Vector();
	public BetEntry selectedGame;
	public static final Command playCommand;

	static {
		playCommand = new Command("Spela", Command.SCREEN, 1);
	}

	public GameListCanvas(Display display, DialogListener navigator) {
		super.display = display;
		this.navigator = navigator;
		super.addCommand(playCommand);
	}

	/**
	 * lastFocus is raised with each added element, so it tracks the index of the newest entry. The
	 * first entry added becomes selectedGame if nothing is selected yet.
	 */
	private void addGame(BetEntry betEntry) {
		this.lastFocus++;
		this.games.addElement(betEntry);
		this.games.trimToSize();
		if (this.selectedGame == null) {
			this.selectedGame = (BetEntry) this.games.elementAt(this.focusIndex);
		}
		this.repaint();
	}

	public final void paint(Graphics graphics) {
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		int y = this.headerHeight;
		int clipY = this.getHeight() - y;
		// Anchor 36 is BOTTOM|LEFT, so the icon sits just above the list start.
		graphics.drawImage(BingoModule.getIcon((byte) 0), 10, this.headerHeight,
				36);
		// One page per entry, with lastFocus + 1 as the count.
		super.scrollbar.setPageCount(this.lastFocus + 1);
		super.scrollbar.setPosition(this.focusIndex);
		int scrollbarHeight = this.getHeight() - this.headerHeight
				- BaseScreen2.padding;
		super.scrollbar.paint(graphics, y, scrollbarHeight, this.getWidth());
		// Walks upward from the focused row, subtracting each row height from scrollY. It stops
		// once the offset is negative, so topIndex becomes the highest row still partly visible.
		// For example, with scrollY 50 and 30-pixel rows, offsets go 50→20→-10 and topIndex ends
		// two rows above focus.
		int scrollOffset = this.scrollY;
		this.topIndex = this.focusIndex;
		int i = 0;
		for (i = this.focusIndex - 1; i >= 0; --i) {
			if (scrollOffset < 0) {
				break;
			}
			BetEntry betEntry;
			(betEntry = (BetEntry) this.games.elementAt(i))
					.setMaxWidth(this.getContentWidth());
			scrollOffset -= betEntry.measureHeight();
			this.topIndex = i;
		}
		// A negative offset shifts the first row up so the clip cuts off its hidden part; in the
		// example it is cut by 10 px.
		y += scrollOffset;
		// Clip width is the content width, so rows never paint over the scrollbar.
		graphics.setClip(0, this.headerHeight, this.getContentWidth(), clipY);
		boolean paintRow = true;
		int limit = this.getHeight();
		++y;

		BetEntry betEntry2;
		// Painting stops at the first row whose top lies below the screen.
		for (i = this.topIndex; i <= this.lastFocus && paintRow; ++i) {
			(betEntry2 = (BetEntry) this.games.elementAt(i))
					.setMaxWidth(this.getContentWidth());
			if (y > limit) {
				paintRow = false;
			} else {
				betEntry2.paint(graphics, this, 2, y, i == this.focusIndex);
				y += betEntry2.measureHeight();
			}
		}
		GraphicsResources.font.setBold(0);
		// The status bar is one font line plus one pixel high at the bottom of the screen.
		y = this.getHeight() - (GraphicsResources.fontHeight + 1);
		GraphicsResources.setTextColor(graphics, 0);
		graphics.setClip(0, y, this.getWidth(), BaseScreen2.padding);
		graphics.fillRect(0, y, this.getWidth(), BaseScreen2.padding);
		String statusText;
		Customer customer = ServerGateway.getInstance().customer;
		if (customer == null) {
			statusText = "Du är ej inloggad";
		} else {
			statusText = customer.getShortName() + ", Saldo:";
		}

		GraphicsResources.font.drawTextAligned(graphics, statusText, 2, y, Graphics.LEFT);
		// The balance is only drawn when a customer exists and has a balance. It is right-aligned
		// by starting at content width minus 3 minus its text width.
		if ((statusText = customer == null ? null : customer.balance) != null) {
			statusText = AppUtils.formatKronor(statusText);
			int width = this.getContentWidth()
					- 1
					- 2
					- GraphicsResources.font
							.textWidth(statusText);
			GraphicsResources.font.drawTextAligned(graphics, statusText, width,
					y, Graphics.LEFT);
		}
	}

	public final void onResult(Object source, boolean indeterminate) {
		if (source instanceof Request) {
			Request request = (Request) source;
			// The finished request is passed on as the response handler for the list request, so
			// the ListGames reply comes back through onResult.
			if ("GetGameInfo".equals(request.action)) {
				this.setGameInfo(request);
				this.requestGameList(request);
			} else if ("ListGames".equals(request.action)) {
				this.showGameList(request);
			} else if (request.errorCode == 19) {
				MessageScreen messageScreen;
				(messageScreen = MessageScreen.getInstance()).showMessage(
						super.display, super.display.getCurrent(),
						"Finns för närvande inga öppna spel, vänligen se Öppetider.",
						2, this.navigator);
			}
		} else if (source instanceof ErrorException) {
			ErrorException exception = (ErrorException) source;
			MessageScreen.getInstance().showException(super.display,
					this, exception, this);
		} else if (source instanceof MessageScreen) {
			MessageScreen messageScreen;
			// A message screen in mode 4 sends Home through commandAction with no displayable.
			if ((messageScreen = (MessageScreen) source).mode == 4) {
				this.commandAction(GraphicsResources.cmdHome, null);
			}
		}
	}

	private void setGameInfo(Request gameInfoRequest) {
		Object payload = gameInfoRequest.payload;
		if (payload instanceof Hashtable) {
			this.gameInfo = (Hashtable) payload;
		}
	}

	private void showGameList(Request gameListRequest) {
		Object payload = gameListRequest.payload;
		// Only an array payload fills the list, and the canvas is made current first. Entries are
		// appended on every call with no duplicate check.
		if (payload instanceof BetEntry[]) {
			super.display.setCurrent(this);
			BetEntry[] betEntries = (BetEntry[]) payload;
			for (int i = 0; i < betEntries.length; ++i) {
				int gameId = betEntries[i].gameId;
				ListItem item;
				// Hashtable compares Integer keys by value, so a fresh Integer finds the stored
				// entry.
				if (this.gameInfo != null && (item = (ListItem) this.gameInfo.get(new Integer(gameId))) != null) {
					betEntries[i].jackpot = item.jackpot;
					betEntries[i].jackpotDraws = (short) item.jackpotDraws;
				}
				this.addGame(betEntries[i]);
			}
		} else if (payload instanceof BetEntry) {
			this.repaint();
		}
	}

	/**
	 * MIDP has no getter for a Displayable's listener, so a copy is kept for commandAction to
	 * forward to.
	 */
	public final void setCommandListener(CommandListener screen) {
		this.listener = screen;
		super.setCommandListener(screen);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (this.listener != null) {
			this.listener.commandAction(command, displayable);
		}
	}

	public final void handleGameAction(int action) {
		if (action == Canvas.UP || action == Canvas.DOWN) {
			// With no entries, up and down do nothing except repaint.
			if (this.lastFocus == -1) {
				return;
			}
			int focus = this.focusIndex;
			if (action == Canvas.UP) {
				// At the top, focus and scroll reset to 0 and selectedGame is left unchanged.
				if (--focus < 0) {
					this.focusIndex = 0;
					this.scrollY = 0;
				} else {
					this.focusIndex = focus;
					this.selectedGame = (BetEntry) this.games
							.elementAt(this.focusIndex);
					// Scrolls back by the height of the newly focused row, never below 0.
					this.scrollY -= this.selectedGame.measureHeight();
					if (this.scrollY < 0) {
						this.scrollY = 0;
					}
				}
			} else if (action == Canvas.DOWN
					&& ++focus <= this.lastFocus) {
				this.selectedGame = (BetEntry) this.games
						.elementAt(this.focusIndex);
				int previousHeight = this.selectedGame.measureHeight();
				this.focusIndex = focus;
				this.selectedGame = (BetEntry) this.games
						.elementAt(this.focusIndex);
				int maxScrollY;
				// Caps scrolling so the new row fits under the header. For example, with height
				// 200, header 30 and row 40, the cap is 130; a negative cap becomes 0.
				if ((maxScrollY = this.getHeight()
						- this.selectedGame.measureHeight() - this.headerHeight) < 0) {
					maxScrollY = 0;
				}

				this.scrollY += previousHeight;
				if (this.scrollY > maxScrollY) {
					this.scrollY = maxScrollY;
				}
			}
		} else if (action != Canvas.LEFT) {
			if (action != Canvas.RIGHT) {
				if (action == Canvas.FIRE) {
					this.commandAction(playCommand, this);
				}
			}
		}

		this.repaint();
	}

	/**
	 * The send result is returned, but onResult ignores it.
	 */
	private boolean requestGameList(ResponseHandler handler) {
		return ServerGateway.getInstance().sendGameRequest(
				"action=listgames&cid=100&gametype=Bingo2&ct=1", handler);
	}
}

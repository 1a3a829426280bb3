/*
 * Runs the screen for a bingo draw in progress. open stores the bet, starts a DrawPoller and a
 * background thread that polls it, marks each new number on every card, plays sounds and repaints.
 * paint draws the balance header, card tabs, either the selected card or all cards in small size,
 * a near-bingo panel and the latest drawn numbers. When the draw finishes, handleDrawStatus shows
 * a refund or error message or adds the who-won command. MessageScreen replies come back through
 * onResult, which either restarts polling on retry or hands control back to the module. The poll
 * thread and the UI thread share lastNumbers, drawState, pollThread and player, and open must run
 * before paint.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Skärmen som visas under en pågående Bingo-dragning Tar som indata BetEntry,
 * för att kunna rita förloppet.
 * 
 */
public final class BingoGameScreen extends BalanceCanvas implements
		CommandListener, Callback {
	// ~ Static fields/initializers =================================================================

	private static int lineHeight = GraphicsResources.fontHeight;

	/**
	 * Inset in pixels used for text and backgrounds in the side panels.
	 */
	private static int margin = 2;

	/**
	 * Shared by every instance: 80 when sound is on and 0 when muted, and playSound does nothing
	 * while it is 0 or less.
	 */
	private static int volume = 80;

	/**
	 * Changes only the stored level; an already playing player picks it up only through
	 * updateVolume.
	 */
	public static final void setMuted(boolean muted) {
		volume = muted ? 0 : 80;
	}

	/**
	 * Highlighted card in the all-cards view; it is static, so it keeps its value between games,
	 * and keyPressed keeps it between 0 and the card count minus one.
	 */
	private static int cursor = 0;
	// ~ Instance fields ========================================================

	private BingoModule controller = null;

	private BetEntry gameData;

	private Display display;

	/**
	 * Started in open and again on retry; the poll thread reads it on its first tick, so it must
	 * exist before startPolling.
	 */
	private DrawPoller drawState;

	/**
	 * The poll loop runs while this field is non-null; stopPolling and a failed inactive poll
	 * clear it to end the loop after the current sleep.
	 */
	private Thread pollThread;

	/**
	 * Newest number first: index 0 is marked on the cards and compared to detect a new draw. The
	 * poll thread writes it and paint reads it, so it stays null until the first successful poll.
	 */
	private int[] lastNumbers;

	/**
	 * Compared with the first field of each near-bingo entry to highlight this player's own game.
	 */
	private String gameNumber="";

	/**
	 * Tick length of the poll loop in milliseconds, recalculated from the bet's pace in open.
	 */
	private int pollDelay = 1 * 1000;

	private Command brickCommand = new Command(">Bricka", Command.SCREEN, 1);

	private Command whoWonCommand = new Command("Vem Vann?", Command.SCREEN, 1);

	/**
	 * Values 0 to cards-1 show one card; the value equal to the card count shows the all-cards
	 * view.
	 */
	private int selectedTab = 0;

	/**
	 * Card count plus one extra all-cards tab, which is added only when there is more than one
	 * card.
	 */
	private int tabCount = 0;

	public int pollCount = 0;

	/**
	 * One player is reused. stopSound closes it and clears the field, so the next playSound
	 * creates a new one.
	 */
	private Player player = null;

	/**
	 * Makes the bingo sound play only once per game even though paint runs on every tick.
	 */
	private boolean bingoPlayed = false;

	// ~ Methods ====================================================================================

	public final void open(final BingoModule bm, Display d, BetEntry be) {
		display = d;
		gameData = be;
		controller = bm;
		// The loop polls only on every fourth tick, so one poll happens about once per pace period
		// while repaints run four times as often; pace 8 gives 2000 ms ticks and a poll every 8 s.
		pollDelay = be.pace * 1000 / 4;
		gameNumber =AppUtils.readRecordString("gamenr");

		tabCount = be.cards.length;
		// A single card gets no all-cards tab and no tab-cycling command.
		if (tabCount > 1) {
			tabCount += 1;
			addCommand(brickCommand);
		}

		addCommand(BingoModule.soundOffCommand);
		addCommand(GraphicsResources.cmdCancel);
		setCommandListener(this);

		drawState = new DrawPoller(12000, be);
		drawState.start();
		startPolling(pollDelay);
		// bingoPlayed is reset after the start sound so that the bingo sound can play for this
		// game.
		playSound("start.amr");
		bingoPlayed=false;
	}

	public final void paint(Graphics g) {
		// These header fields must be set before super.paint draws them.
		winAmount = gameData.winAmount;
		jackpotAmount = null;
		// The jackpot is shown only until drawnCount passes jackpotDraws; with 40 it shows through
		// draw 40 and is hidden from draw 41.
		if (gameData.jackpot != null && drawState.drawnCount <= gameData.jackpotDraws) {
			jackpotAmount = gameData.jackpot;
		}
		Customer f = ServerGateway.getInstance().customer;
		label = f == null ? "Du är ej inloggad" : f.getShortName();
		balance = f == null ? null : ServerGateway.getInstance().customer.balance;

		super.paint(g); // Rita kredit

		drawTabs(g, lineHeight, selectedTab);

		final int offset = 31;

		int middle = offset;

		// Top y of the drawn-numbers strip, two text lines plus 6 px above the bottom edge.
		int bottom = getHeight() - 2 * lineHeight - 6;

		int w = getWidth();
		int w2 = w / 2;

		int boxSize = 0;
		int boxSize2 = 0;
		int ynext = 0;

		// When half the width is larger than the height between offset and bottom, the card is
		// shrunk by 28 px. Width 176 gives w2 88; with 80 px available, boxSize is 60 and small
		// cards are 44 wide, with no extra label line.
		if (w2 > bottom - offset) {
			boxSize = w2 - 28;
			boxSize2 = w2 / 2;
			ynext = boxSize2;
		} else {
			boxSize = w2;
			boxSize2 = w2 / 2;
			ynext = boxSize2 + lineHeight - 1;
		}

		int yextra = 0;
		int xextra = 0;

		if (selectedTab < gameData.cards.length) {
			BingoCard card = getCurrentCard();
			card.paintCard(g, 2, middle, w2, boxSize + lineHeight, false,
					false);
		} else {
			// Rita alla brickor i liten storlek
			int i = 0;
			final int off = lineHeight;
			g.setColor(0x3038);
			g.fillRect(1, offset, w2, boxSize + off * 2);
			for (i = 0; i < gameData.cards.length; i++) {
				BingoCard card = gameData.cards[i];
				// Even-numbered cards go at x=2 and odd ones at x=boxSize2, giving two columns;
				// with boxSize2 44 the x values are 2, 44, 2, 44.
				xextra = (i % 2) * boxSize2 + 2 * ((i + 1) % 2);
				card.paintCard(g, xextra, offset + 2 + yextra,
						boxSize2 - 1, ynext, true, cursor == i);
				// From the third card onward yextra puts cards in the second row; there are only
				// two rows, so every later card shares that row.
				if (i == 1) {
					yextra = +boxSize / 2 + off;
				}
			}
		}

		// Rita upp nära bingo
		middle = (getWidth() / 2) + 5;
		// Width of the right-hand panel: half the screen less a 5 px gap from the middle and 2 px
		// from the edge.
		int w3 = (getWidth() / 2) - 5 - 2;

		// The returned bottom edge of the near-bingo panel is where the auto-mark label and its
		// box go.
		int winlen=drawNearBingo(g, middle, offset,
				w3, boxSize + lineHeight - 3);
		
        // Rita upp automarkering
        GraphicsResources.font.drawText(g,"Automarkering",middle,winlen);
        
		// Draws a 10 px box with a red cross at the right edge beside the label.
		g.setColor(0);
		int scx = getWidth() - 13;
		g.drawRect(scx,winlen+1,10,10);
		g.setColor(0xCC0000);
		g.drawLine(scx,winlen+1,scx+10,winlen+11);
		g.drawLine(scx,winlen+11,scx+10,winlen+1);
	
		drawDrawnNumbers(g, margin, bottom);
	}

	private BingoCard getCurrentCard() {
		return gameData.cards[selectedTab];
	}

	/**
	 * Each entry is a comma-separated string. Field 0 is matched against gameNumber, field 1 is
	 * drawn at the right and subtracted from 5 to pick the colour, and field 2 is drawn at the
	 * left. The method returns y+h.
	 */
	private int drawNearBingo(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x00B5DEDB);
		g.fillRect(x, y, w, h);
		int winlen = h + y;
		GraphicsResources.font.drawText(g,"<b>Nära Bingo</b>",x+margin,y);

		Vector v = drawState.getNearBingo();

		for (int i = 0; i < 5 && v.size() > i; i++) {
			y += lineHeight;
			// Only rows that fit wholly inside the panel are drawn, so at most five are shown and
			// fewer on short panels.
			if (winlen > y + lineHeight) {
				Vector data = AppUtils.splitToVector(String.valueOf(v
						.elementAt(i)), ",");
				// A field-1 value of 1 gives matchCount 4, which selects the colour used for four
				// matches.
				int matchCount = 5 - Integer.parseInt(data.elementAt(1).toString());
				String gn = data.elementAt(0).toString();
				boolean match = gameNumber.equals(gn);
				if(match){
					g.setColor(BingoCard.colorForCount(matchCount));
					g.fillRect(x, y, w, lineHeight);
				}
				GraphicsResources.font.drawText(g, String.valueOf(data.elementAt(2)), x+margin, y);
				GraphicsResources.font.drawText(g, String.valueOf(data.elementAt(1)),
								x+w-6, y);
			}
		}

		return winlen;
	}

	private void drawDrawnNumbers(Graphics g, int x, int offset) {

		int y = offset;
		int w = this.getWidth();
		// Background
		g.setColor(0x00B5DEDB);
		g.fillRect(x, y, w - x - margin, lineHeight + 4);

		y += 2;
		GraphicsResources.font.drawText(g,"<b>Dragna</b>   : ("+drawState.drawnCount+")",x+margin,y);
		
		// Draw the "#"
		g.setColor(0);
		// The "#" sign is drawn at fixed x positions that do not depend on the x argument.
		g.drawLine(44, y + 2, 44, y + 10);
		g.drawLine(47, y + 2, 47, y + 10);
		g.drawLine(44 - 2, y + 4, 44 + 5, y + 4);
		g.drawLine(44 - 2, y + 8, 44 + 5, y + 8);
		
		// Draw the numbers
		int xoffset = 45 + 47;
		// Up to five of the newest numbers are drawn 15 px apart; the newest one is black, bold,
		// prefixed with its letter and set over an icon.
		for (int i = 0; lastNumbers != null && i < 5 && lastNumbers.length > i; i++) {
			String number = String.valueOf(lastNumbers[i]);

			if (i == 0) {
				g.drawImage(BingoModule.getIcon((byte) 3), x + xoffset, y + lineHeight
						+ 2, Graphics.BOTTOM | Graphics.HCENTER);
				GraphicsResources.setTextColor(g, 0);
				GraphicsResources.font.setBold(1);
				number = BingoCard.letterFor(lastNumbers[i]) + number;
			}
			// Zero entries are left blank.
			if (lastNumbers[i] != 0) {
				GraphicsResources.font.drawTextAligned(g,number,x+xoffset+15*i,y,Graphics.HCENTER);
			}
			if (i == 0) {
				// Later numbers shift 9 px right to make room for the letter prefix, and the
				// white, non-bold style is restored for them.
				x += 9;
				GraphicsResources.setTextColor(g, 0xffffff);
				GraphicsResources.font.setBold(0);
			}

		}
		// The bingo icon appears only once the draw has finished; bingoPlayed stops the sound from
		// restarting on every repaint.
		if (drawState.bingo) {
			if (drawState.isFinished()) {
				g.drawImage(BingoModule.getIcon((byte) 0), x + 28 + 44, y,
						Graphics.BOTTOM | Graphics.HCENTER);
				if (!bingoPlayed) {
					stopSound();
					playSound("bingo.amr");
					bingoPlayed = true;
				}
			}
		}
	}

	/**
	 * Rita upp flikarna, dvs brickorna
	 */
	private int drawTabs(Graphics g, int lineHeight, int selectedTab) {
		// Tabs are 20 px apart; the all-cards tab is placed one step after the last card tab.
		int inc = 20;
		String[] labels = new String[tabCount];
		int[] moves = new int[tabCount];

		for (int i = 0; i < gameData.cards.length; i++) {
			labels[i] = " " + String.valueOf(i + 1);
			moves[i] = i * inc;
		}
		if (tabCount > 1) {
			labels[gameData.cards.length] = "Alla brickor";
			moves[gameData.cards.length] = moves[gameData.cards.length - 1]
					+ inc;
		}
		GraphicsResources.drawTabs(g, lineHeight, 16, inc, labels, moves,
				selectedTab);

		// Under each card tab a triangle is coloured by that card's best match count, and the
		// selected tab's triangle is outlined in black.
		int cy = lineHeight + 15;
		for (int i = 0; i < gameData.cards.length; i++) {
			BingoCard card = gameData.cards[i];
			int f = 0;
			// The triangle of the tab just left of the selected one loses 6 px on its right side.
			if (selectedTab - 1 == i) {
				f = 6;
			}
			g.setColor(BingoCard.colorForCount(card.maxMatches));
			GraphicsResources.fillTriangle(g, moves[i] + 14, cy, moves[i] + 25 - f, cy,
					moves[i] + 20, cy - 6);
			if (selectedTab == i) {
				g.setColor(0);
				g.drawLine(moves[i] + 14, cy, moves[i] + 25 - f, cy);
				g.drawLine(moves[i] + 26 - f, cy, moves[i] + 20, cy - 6);
				g.drawLine(moves[i] + 20, cy - 6, moves[i] + 14, cy);
			}

		}

		// Returns a fixed 16, which paint does not use.
		return 16;
	}

	private final void startPolling(final int spd) {
		// pollThread is cleared before the new thread is assigned to it.
		stopPolling();
		pollThread = new Thread() {
			int cnt = 0;
			int seqLength = 4;
			public final void run() {
				int lastNumber = 0;
				while (pollThread != null) {
					try {
						// cnt cycles through 0 to 3: the poller is called only on 0, while repaint
						// runs on every tick.
						cnt %= seqLength;
						if (cnt == 0) {
							if (!drawState.isFinished()) {
								if (drawState.poll()) {
									lastNumbers = drawState.getDrawnNumbers();
									// The sound plays only when the newest number changes; 12
									// followed by 12 stays silent.
									if (lastNumber != lastNumbers[0]) {
										stopSound();
										playSound("newnumber.amr");
									}
									lastNumber = lastNumbers[0];
									for (int i = 0; i < gameData.cards.length; i++) {
										gameData.cards[i]
												.markNumber(lastNumbers[0]);
									}
									pollCount++;
								} else {
									// A failed poll while the poller is inactive ends the loop,
									// which leads to the retry check below.
									if( !drawState.active )
										pollThread =null;
								}
							} else {
								// handleDrawStatus also clears pollThread, so the loop ends after
								// this tick.
								handleDrawStatus();
							}
						}
						repaint();
						++cnt;
					} catch (Exception e) {
					}
					// Exceptions inside a tick are swallowed and the loop keeps running.
					try {
						sleep(spd);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
				// After the loop, a further failed poll on an unfinished draw brings up the retry
				// dialog after one more delay; a finished draw shows its final status.
				if( !drawState.poll() && !drawState.isFinished() ){
					System.gc();
					try{
						sleep(spd);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					showRetryDialog();
				}
				else{
					if (drawState.isFinished()) {
						handleDrawStatus();
						repaint();
					}
				}
			}
		};
		pollThread.start();
	}

	private final void stopPolling() {
		pollThread = null;
	}
	private void showRetryDialog(){
		System.gc();
		// The "retry" marker lets onResult tell this dialog's reply apart from other replies.
		MessageScreen.getInstance().pendingAction = "retry";
		MessageScreen.getInstance().showMessage(display,this,"Kunde ej kontakta servern. Försök igen.",2,this);
	}
	
	private void handleDrawStatus() {
		stopPolling();
		// Status 9 restores the refund balance and shows a notice, 99 shows a generic message, and
		// any other status gives the who-won and tab commands.
		if (drawState.status == 9) {
			ServerGateway.getInstance().customer.balance = gameData.refundBalance;
			MessageScreen.getInstance().showPlain(display,
					this,"För få deltagare i denna dragning. "
							+ "Din insats återbetalas "
							+ "Tryck OK för att komma till Bingohallen.",
							2,this);
		} else if( drawState.status == 99){
			MessageScreen.getInstance().showPlain(
					display,
					this,ConsoleLog.defaultMessage(),
					2,this);
		}else {
			// Both commands are removed and then added again, in this order.
			removeCommand(whoWonCommand);
			removeCommand(brickCommand);
			addCommand(whoWonCommand);
			addCommand(brickCommand);
		}
	}

	private void playSound(String soundname) {
		try {
			if (volume <= 0) {
				return;
			}
			// When a player already exists, soundname is ignored and the existing sound restarts,
			// so callers stopSound first to get a new sound.
			if (player == null) {
				player = Manager.createPlayer(this.getClass().getResourceAsStream("/"+soundname),
						"audio/amr");
				player.realize();
				player.prefetch();
				VolumeControl vc = (VolumeControl) player
						.getControl("VolumeControl");
				volume = volume < 0 ? 80 : volume;
				vc.setLevel(volume);
			}
			player.start();
		} catch (Exception e) {
		}
	}

	public final void stopSound() {
		if (player != null) {
			try {
				player.stop();
				player.close();
			} catch (MediaException me) {

			}
		}
		// Cleared even when stop or close fails.
		player = null;
	}

	private void updateVolume() {
		if (player != null) {
			VolumeControl vc = (VolumeControl) player
					.getControl("VolumeControl");
			vc.setLevel(volume);
		}
	}

	public final void onResult(Object source, boolean keepGoing) {
		// The marker is cleared so that the next reply is not treated as a retry.
		if (source == MessageScreen.getInstance() && MessageScreen.getInstance().pendingAction.equals("retry")) {
			MessageScreen.getInstance().pendingAction = "";
			drawState.start();
			startPolling(pollDelay);
		}else if (source == MessageScreen.getInstance() && keepGoing) {
			drawState.stop();
			stopPolling();
			controller.onResult(this, true);
		}
	}

	// ~ Methods ====================================================================================
	public final void commandAction(Command c, Displayable cur) {
		if (c == brickCommand) {
			// Cycles through the tabs and wraps back to the first card.
			++selectedTab;
			if (selectedTab >= tabCount)
				selectedTab = 0;
			repaint();
		} else if (c == GraphicsResources.cmdCancel) {
			MessageScreen.getInstance()
					.show(
							display,
							this,"Ditt spel är inte färdigspelat. "
									+ "Klickar du på Ok hamnar spelet i MINA SPEL. "
									+ "Klickar du på Avbryt kommer du till spelet och kan fortsätta.", "Ok",
							"Avbryt", this);
		} else if (c == whoWonCommand) {
			// The balance is replaced only when the poller reported one.
			if( !drawState.balance.equals(""))
			ServerGateway.getInstance().customer.balance = drawState.balance;
			
			MessageScreen.getInstance()
					.showPlain(
							display,
							this,
							drawState.resultMessage,
							2, this);
		}
		// Sound toggles are checked separately, so every other command, including those handled
		// above, is also passed to the module.
		if (c.equals(BingoModule.soundOnCommand)) {
			this.removeCommand(BingoModule.soundOnCommand);
			this.addCommand(BingoModule.soundOffCommand);
			setMuted(false);
			updateVolume();
		} else if (c.equals(BingoModule.soundOffCommand)) {
			this.removeCommand(BingoModule.soundOffCommand);
			this.addCommand(BingoModule.soundOnCommand);
			setMuted(true);
			updateVolume();
		} else if (controller != null) {
			controller.commandAction(c, cur);
		}
	}

	public final void keyPressed(int keyCode) {
		final int size = gameData.cards.length;
		final int ga = getGameAction(keyCode);
		// Keys 1 to 4 pick a card directly when it exists; key 3 selects index 2.
		if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM4) {
			int index = keyCode - KEY_NUM1;
			if (index < size ) {
				selectedTab = index;
			}
		} else if (ga == Canvas.UP || ga == Canvas.LEFT) {
			cursor--;
			if (cursor < 0) {
				cursor = 0;
			}
		} else if (ga == Canvas.DOWN || ga == Canvas.RIGHT) {
			cursor++;
			if (cursor >= size) {
				cursor = size-1;
			}
		} else if( ga==Canvas.FIRE ){
			// FIRE in the all-cards view opens the highlighted card.
			if (selectedTab == size) {
				selectedTab = cursor;
				if (selectedTab > size) {
					selectedTab = 0;
				}
			}
		}

		repaint();
	}
}

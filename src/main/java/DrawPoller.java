import java.util.Vector;

/**
 * Follows the draw of a Bingo game in progress. On its own thread it sends
 * game.dll action=GetDrawInfo (as BingoModule does) every interval ms; the
 * game screen then takes the drawn numbers one at a time with poll(), at the
 * game's pace. The reply is Request's GetDrawInfo &-list (rc, action, win,
 * jackpot, tickets, players, drawname) with these keys added:
 *   numbers  the numbers drawn so far, comma-separated, in draw order ("" before the first)
 *   status   1 drawing, 2 finished, 9 cancelled for too few participants (the stake is refunded)
 *   bingo    1 when the draw ended with a bingo, else 0
 *   nearN    near bingo, N = 1, 2, ... to the first gap: "cardNo,missing,text" (the
 *            player's card number, numbers missing, the text shown)
 *   result   when finished: the text shown under "Vem Vann?"
 *   balance  when finished: the player's new balance, "" when unchanged
 * An rc other than 0 ends the draw with status 99.
 */
public final class DrawPoller implements ResponseHandler, Runnable {

	/** Numbers handed out by poll(). */
	public int drawnCount = 0;

	public boolean bingo = false;

	/** True while the poll thread runs; false after stop() or a failed request. */
	public boolean active = false;

	public int status = 0;

	/** The new balance, "" when unchanged. */
	public String balance = "";

	public String resultMessage = "";

	private final int interval;
	private final BetEntry game;
	private Thread thread;
	private int[] numbers = new int[0];
	private Vector nearBingo = new Vector();
	private boolean finished = false;

	public DrawPoller(int interval, BetEntry game) {
		this.interval = interval;
		this.game = game;
	}

	public final void start() {
		active = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Clearing thread ends the run loop after its current sleep and makes isFinished true.
	 */
	public final synchronized void stop() {
		active = false;
		thread = null;
	}

	public final void run() {
		// Testing the thread's identity lets a loop replaced by a later start() exit.
		while (active && thread == Thread.currentThread()) {
			// A request is sent every interval, whether or not the previous reply has come.
			ServerGateway.getInstance().sendGameRequest("action=GetDrawInfo&cid=100&ct=1&gameid=" + game.gameId + "&drawid=" + game.getDrawId(), this);
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
			}
		}
	}

	/** Hands out the next drawn number; true when there was one. */
	public final synchronized boolean poll() {
		if (drawnCount < numbers.length) {
			drawnCount++;
			return true;
		}
		return false;
	}

	/** True when the draw is over and every drawn number has been handed out, or after stop(). */
	public final synchronized boolean isFinished() {
		// The draw counts as finished only once every drawn number has been handed out, so the
		// screen shows each one first.
		return finished && drawnCount == numbers.length || thread == null;
	}

	/** The numbers handed out, the latest first. */
	public final synchronized int[] getDrawnNumbers() {
		int[] drawn = new int[drawnCount];
		for (int i = 0; i < drawnCount; i++) {
			// For example, numbers 5, 12, 40 with drawnCount 2 give 12, 5.
			drawn[i] = numbers[drawnCount - 1 - i];
		}
		return drawn;
	}

	public final synchronized Vector getNearBingo() {
		return nearBingo;
	}

	public final void onResponse(byte[] raw) {
		PropertyFile props = new PropertyFile(true, "&", raw);
		synchronized (this) {
			// A missing rc also counts as a failure.
			if (!"0".equals(props.getProperty("rc"))) {
				status = 99;
				finished = true;
				active = false;
				return;
			}
			String list = props.getProperty("numbers");
			// The count is commas plus one: "3,17,22" gives 3, and "" gives none.
			int[] drawn = new int[list.length() == 0 ? 0 : StringUtils.countChar(list, ',') + 1];
			DelimitedTokenizer tokens = new DelimitedTokenizer(list, ",");
			for (int i = 0; i < drawn.length; i++) {
				drawn[i] = Integer.parseInt(tokens.nextToken());
			}
			numbers = drawn;
			Vector near = new Vector();
			// Reads near1, near2 and so on up to the first missing key.
			for (int i = 1; props.getProperty("near" + i) != null; i++) {
				near.addElement(props.getProperty("near" + i));
			}
			nearBingo = near;
			status = Integer.parseInt(props.getProperty("status"));
			bingo = "1".equals(props.getProperty("bingo"));
			// Statuses 2 and 9 end polling and carry the result and the balance.
			if (status == 2 || status == 9) {
				resultMessage = props.getProperty("result");
				balance = props.getProperty("balance");
				finished = true;
				active = false;
			}
		}
	}

	public final void onResult(ErrorException e) {
		// Polling stops, but isFinished stays false until stop() is called.
		active = false;
	}
}

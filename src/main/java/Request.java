import java.util.Hashtable;
import java.util.Vector;

/**
 * Reply handler for the Bingo requests to game.dll. The reply is an &-list, URL-decoded as
 * WagerScreen reads it; lists use numbered keys from 1 (gameid1, gameid2, ...) to the first gap.
 *  all:         rc (0 ok; 9, 12, 14, 15, 17, 19 errors), message (shown for rc 15), action =
 *               GetGameInfo, ListGames, ListDraws, GetDrawInfo, BuyTicket or GetWager (an error
 *               reply must not name the request's action, e.g. action=system)
 *  GetGameInfo: gameidN, jackpotN (kronor), jackpotdrawsN (bingo within that many numbers wins it)
 *  ListGames:   gameidN, nameN, textN, stakeN (whole kronor per card), ticketsN (cards sold),
 *               paceN (seconds per drawn number, 1 = normal)
 *  ListDraws:   drawidN, startN (seconds until the draw starts), nextN (1 = the next draw)
 *  GetDrawInfo: win (kronor), jackpot, tickets, players, drawname (short text)
 *  BuyTicket:   balance, wagerPrice, bonus_amount, total_payed_amount, ticketN
 *  GetWager:    gameid, drawid, win, jackpot, jackpotdraws, balance, ticketN
 *  ticketN = the 25 numbers of a card, comma-separated, row by row, columns B I N G O (1-15 ... 61-75)
 */
public final class Request implements ResponseHandler {
	/**
	 * action, errorCode and message come from every parsed reply. payload is set only when rc is
	 * 0.
	 */
	public String action;
	public Object payload;
	public int errorCode;
	public String message;

	private final Callback listener;
	private final BetEntry entry;

	public Request(Callback listener) {
		this(listener, null);
	}

	public Request(Callback listener, BetEntry entry) {
		this.listener = listener;
		this.entry = entry;
	}

	/**
	 * Any exception while reading the reply goes to the listener as an ErrorException with ok
	 * false. Otherwise the listener receives this object, with ok true only for rc 0.
	 */
	public final void onResponse(byte[] raw) {
		try {
			PropertyFile props = new PropertyFile(true, "&", raw);
			action = props.getProperty("action");
			// A reply without rc fails in parseInt and takes the error path.
			errorCode = Integer.parseInt(props.getProperty("rc"));
			message = props.getProperty("message");
			// A non-zero rc skips parsing, so a reply that names no request action still reaches
			// the listener.
			payload = errorCode == 0 ? parse(props) : null;
		} catch (Exception e) {
			listener.onResult(new ErrorException(ConsoleLog.messageFor(e), e, false), false);
			return;
		}
		listener.onResult(this, errorCode == 0);
	}

	public final void onResult(ErrorException e) {
		listener.onResult(e, false);
	}

	/**
	 * The payload type depends on the action: Hashtable, BetEntry[], Vector, BetEntry, or Vector
	 * of cards. An unknown action yields null.
	 */
	private Object parse(PropertyFile props) {
		if ("GetGameInfo".equals(action)) {
			Hashtable info = new Hashtable();
			for (int i = 1; props.getProperty("gameid" + i) != null; i++) {
				int id = Integer.parseInt(props.getProperty("gameid" + i));
				// The jackpot stays a string. jackpotdraws is narrowed to a byte.
				info.put(new Integer(id), new ListItem(id, props.getProperty("jackpot" + i), null,
						(byte) Integer.parseInt(props.getProperty("jackpotdraws" + i))));
			}
			return info;
		} else if ("ListGames".equals(action)) {
			Vector games = new Vector();
			for (int i = 1; props.getProperty("gameid" + i) != null; i++) {
				BetEntry game = new BetEntry();
				game.gameId = Integer.parseInt(props.getProperty("gameid" + i));
				game.title = props.getProperty("name" + i);
				game.summary = props.getProperty("text" + i);
				game.stake = props.getProperty("stake" + i);
				game.count = Integer.parseInt(props.getProperty("tickets" + i));
				game.pace = Integer.parseInt(props.getProperty("pace" + i));
				game.icon = BingoModule.getIcon((byte) 1);
				game.badge = BingoModule.getIcon((byte) 2);
				games.addElement(game);
			}
			BetEntry[] list = new BetEntry[games.size()];
			games.copyInto(list);
			return list;
		} else if ("ListDraws".equals(action)) {
			Vector draws = new Vector();
			for (int i = 1; props.getProperty("drawid" + i) != null; i++) {
				RoundRecord draw = new RoundRecord();
				draw.drawId = Long.parseLong(props.getProperty("drawid" + i));
				draw.secondsToStart = Integer.parseInt(props.getProperty("start" + i));
				draw.flag = (byte) Integer.parseInt(props.getProperty("next" + i));
				draws.addElement(draw);
			}
			return draws;
		} else if ("GetDrawInfo".equals(action)) {
			// GetDrawInfo and BuyTicket fill the BetEntry passed to the constructor. With the
			// one-argument constructor that entry is null, and the failure ends in the error path
			// of onResponse.
			entry.winAmount = props.getProperty("win");
			entry.jackpot = props.getProperty("jackpot");
			entry.count = Integer.parseInt(props.getProperty("tickets"));
			entry.players = Integer.parseInt(props.getProperty("players"));
			entry.drawName = props.getProperty("drawname");
			return entry;
		} else if ("BuyTicket".equals(action)) {
			entry.balance = props.getProperty("balance");
			entry.wagerPrice = props.getProperty("wagerPrice");
			entry.bonusAmount = props.getProperty("bonus_amount");
			entry.totalPaid = props.getProperty("total_payed_amount");
			// The BuyTicket payload is the card list, while the amounts are left on the entry.
			return readCards(props);
		} else if ("GetWager".equals(action)) {
			BetEntry game = new BetEntry();
			game.gameId = Integer.parseInt(props.getProperty("gameid"));
			game.draw = new RoundRecord();
			game.draw.drawId = Long.parseLong(props.getProperty("drawid"));
			game.winAmount = props.getProperty("win");
			game.jackpot = props.getProperty("jackpot");
			game.jackpotDraws = (short) Integer.parseInt(props.getProperty("jackpotdraws"));
			game.refundBalance = props.getProperty("balance");
			Vector cards = readCards(props);
			game.cards = new BingoCard[cards.size()];
			cards.copyInto(game.cards);
			return game;
		}
		return null;
	}

	/** The cards ticket1, ticket2, ... as BingoCards numbered from 1. */
	private Vector readCards(PropertyFile props) {
		Vector cards = new Vector();
		for (int i = 1; props.getProperty("ticket" + i) != null; i++) {
			DelimitedTokenizer numbers = new DelimitedTokenizer(props.getProperty("ticket" + i), ",");
			BingoCell[][] cells = new BingoCell[5][5];
			for (int n = 0; n < 25; n++) {
				cells[n % 5][n / 5] = new BingoCell();
				cells[n % 5][n / 5].number = Integer.parseInt(numbers.nextToken());
			}
			cards.addElement(new BingoCard(cells, i, 0));
		}
		return cards;
	}
}

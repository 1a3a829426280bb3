import java.util.Date;

/**
 * Model of a Stryktipset/Europatipset coupon: the round from a StryktipsetResponse, its 13
 * MatchRows with the marked signs, the Joker choice and the 13+ choice. The setters only store;
 * the views read the model when they paint.
 */
public final class Coupon extends Observable {

	/** Price of one row in kronor. */
	private static final int ROW_PRICE = 1;

	/** Price of the Joker in kronor. */
	private static final int JOKER_PRICE = 10;

	/** Price of the 13+ game in kronor. */
	private static final int THIRTEEN_PLUS_PRICE = 5;

	/** Joker: -1 not chosen, 0 no, 1 yes. */
	public int joker = -1;

	/** 13+: -1 not chosen, 0 no, 1 yes. */
	public int thirteenPlus = -1;

	private final String title;
	private final int productId;
	private final MatchRow[] rows;
	private final Date stopTime;
	private String jokerNumber = "";
	private int option = -1;

	public Coupon(StryktipsetResponse response) {
		this.title = response.roundName;
		this.productId = response.productId;
		// The rows array is shared with the response, not copied.
		this.rows = response.rows;
		this.stopTime = response.closingTime;
	}

	/** The round name. */
	public final String getTitle() {
		return title;
	}

	/** The product: 1 Stryktipset, 2 Europatipset. */
	public final int getProductId() {
		return productId;
	}

	public final MatchRow[] getRows() {
		return rows;
	}

	public final Date getStopTime() {
		return stopTime;
	}

	/** True when every match has at least one sign marked. */
	public final boolean isPayable() {
		for (int i = 0; i < rows.length; i++) {
			if (countMarks(rows[i]) == 0) {
				return false;
			}
		}
		return true;
	}

	/** The cost in kronor: the number of rows times the row price, and the Joker and 13+ when played. */
	public final String getTotal() {
		// For example, two matches with 2 marks and one with 3 give 2*2*3 = 12 rows. The Joker
		// makes 22 and 13+ makes 27.
		int total = countRows() * ROW_PRICE;
		if (joker == 1) {
			total += JOKER_PRICE;
		}
		if (getPlusGame() > 0) {
			total += THIRTEEN_PLUS_PRICE;
		}
		return Integer.toString(total);
	}

	/** The 13+ game as paid: 1 "0,1", 2 "2", 3 "3", 4 "F", or 0 when it is not played. */
	public final int getPlusGame() {
		// With thirteenPlus 1 but option -1, this gives 0 and 13+ is not charged.
		return thirteenPlus == 1 ? option + 1 : 0;
	}

	/** The number of rows of the system: the product of the marks per match. */
	public final int countRows() {
		// A match with no marks makes the count 0.
		int count = 1;
		for (int i = 0; i < rows.length; i++) {
			count *= countMarks(rows[i]);
		}
		return count;
	}

	private int countMarks(MatchRow row) {
		int marks = 0;
		// Each match has three signs, indices 0 to 2.
		for (int i = 0; i < 3; i++) {
			if (row.isGuarded(i)) {
				marks++;
			}
		}
		return marks;
	}

	public final void setJoker(int joker) {
		this.joker = joker;
	}

	/** The Joker number typed so far. */
	public final String getJokerNumber() {
		return jokerNumber;
	}

	/** Keeps the Joker number at most 7 digits long. */
	public final void setJokerNumber(String jokerNumber) {
		// Longer input is ignored and the previous number is kept.
		if (jokerNumber.length() <= 7) {
			this.jokerNumber = jokerNumber;
		}
	}

	public final void clearJokerNumber() {
		jokerNumber = "";
	}

	public final void setThirteenPlus(int thirteenPlus) {
		this.thirteenPlus = thirteenPlus;
	}

	/** The 13+ choice: -1 none, 0 "0,1", 1 "2", 2 "3", 3 "F". */
	public final int getOption() {
		return option;
	}

	public final void setOption(int option) {
		this.option = option;
	}
}

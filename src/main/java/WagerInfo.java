/**
 * One wager of the "Mina spel" list, read from a wager_info element, and the descriptor the
 * detail views (DetailScreen) work on. Attributes of wager_info:
 *   wager_id, history_properties (echoed in get_midlet_bet_details), product_id (int),
 *   product_info (text), bet_amount, win_amount (kronor; win_amount may be ""),
 *   winstate_known (int, 1 = the result is known), round_id, extra_product_id (int, -1 = none),
 *   extra_round_id; like LotteryDraw's entries they also carry draw and completed (unused here).
 */
public final class WagerInfo {
	public String productInfo;
	public boolean resolved;

	private String wagerId;
	private String historyProperties;
	private int productId;
	private String stake;
	private String winnings;
	private String roundId;
	private int extraProductId;
	private String extraRoundId;

	public WagerInfo(XmlReader reader) {
		wagerId = reader.getAttribute("wager_id");
		historyProperties = reader.getAttribute("history_properties");
		productId = reader.getIntAttribute("product_id");
		productInfo = reader.getAttribute("product_info");
		stake = reader.getAttribute("bet_amount");
		winnings = reader.getAttribute("win_amount");
		resolved = reader.getIntAttribute("winstate_known") == 1;
		roundId = reader.getAttribute("round_id");
		extraProductId = reader.getIntAttribute("extra_product_id");
		extraRoundId = reader.getAttribute("extra_round_id");
	}

	public final int getProductId() {
		return productId;
	}

	/** The product as 1 (Stryktipset) or 2 (Europatipset) for the tips views. */
	public final int getStatus() {
		return productId;
	}

	public final String getWagerId() {
		return wagerId;
	}

	public final String getHistoryProperties() {
		return historyProperties;
	}

	public final String getRoundId() {
		return roundId;
	}

	public final int getExtraProductId() {
		return extraProductId;
	}

	public final String getExtraRoundId() {
		return extraRoundId;
	}

	public final String getStake() {
		return stake;
	}

	public final String getWinnings() {
		return winnings;
	}
}

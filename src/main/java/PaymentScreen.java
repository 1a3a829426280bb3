import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Pays an odds coupon (Mixen 32, Live 132, L\u00e5ngen 5): logs in if needed,
 * asks for confirmation, sends the coupon and shows the receipt or the
 * server's answer. After the receipt the product is started again.
 * Also holds the screen width that the odds screens lay out by.
 */
public final class PaymentScreen implements Callback, ResponseHandler {

	/** The screen width; the odds screens use the wide layout above 130. */
	public static int screenWidth = 0;

	public static Command refreshCommand = new Command("Uppdatera", Command.SCREEN, 1);

	// What the next callback answers
	private static final int STATE_BACK = 0;
	/**
	 * The state decides what onResult does when the dialog currently shown closes.
	 */
	private static final int STATE_LOGIN = 1;
	private static final int STATE_CONFIRM = 2;
	private static final int STATE_PAYING = 3;
	private static final int STATE_CAMPAIGN = 4;
	private static final int STATE_TRANSFER = 5;
	private static final int STATE_RESTART = 6;

	private int state = STATE_BACK;

	private Display display;
	private BettingSlip slip;
	private Controller controller;
	private BaseScreen couponScreen;
	private int productId;
	private DialogListener listener;

	private String amount;
	private PayWagerResponse response;
	private Campaign offer;

	public static final void setScreenWidth(int width) {
		screenWidth = width;
	}

	/**
	 * Starts the payment of the slip shown on couponScreen. The program
	 * screen is not needed: after the receipt the product starts again.
	 */
	public final void init(Display display, BettingSlip slip, Controller controller, BaseScreen couponScreen, Displayable programScreen, int productId, DialogListener listener) {
		this.display = display;
		this.slip = slip;
		this.controller = controller;
		this.couponScreen = couponScreen;
		this.productId = productId;
		this.listener = listener;

		if (!controller.isReady()) {
			state = STATE_BACK;
			showText("Kupongen kan inte betalas.");
			return;
		}

		// Without a customer, login comes first. Success leads on to confirm, anything else back
		// to the coupon.
		if (ServerGateway.getInstance().customer == null) {
			state = STATE_LOGIN;
			LoginScreen.getInstance().show(display, couponScreen, this);
			return;
		}

		confirm();
	}

	private void confirm() {
		state = STATE_CONFIRM;
		// The stake is captured here, so the receipt still shows it after slip.reset().
		amount = slip.getStake();

		StringBuffer sb = new StringBuffer();
		sb.append("Du vill betala ett spel f\u00f6r ");
		sb.append(AppUtils.formatKronor(amount));
		sb.append("\n\n");
		sb.append("Bekr\u00e4fta genom att klicka OK eller klicka ");
		sb.append("p\u00e5 Avbryt f\u00f6r att komma tillbaka till kupongen.");

		GraphicsResources.font.setBold(0);
		GraphicsResources.font.colorIndex = 2;
		MessageScreen.getInstance().show(display, null, sb.toString(), "Ok", "Avbryt", this);
	}

	private void pay() {
		// While loading, nothing is sent and the state stays STATE_CONFIRM.
		if (!GraphicsResources.checkNotLoading(display, couponScreen, true))
			return;

		state = STATE_PAYING;
		MessageScreen.getInstance().showMessage(display, null, "Ditt vad betalas...", 1, null);
		// One request carries both the odds query and the wager. Both replies are read in
		// onResponse.
		ServerGateway.getInstance().sendToHandler(slip.getOddsRequest() + slip.getWagerRequest(), this);
	}

	/**
	 * Puts the current odds (get_currentodds_response) on the slip, then
	 * reads pay_wager_response, or prepare_bet_response for Live, and acts
	 * on its result code as the Bomben coupon does.
	 */
	public final void onResponse(byte[] data) {
		PayWagerResponse reply = new PayWagerResponse();
		try {
			XmlReader reader = new XmlReader(data);
			// Items before the reply tag update the slip's odds. Live (132) expects
			// prepare_bet_response instead of pay_wager_response.
			while (reader.next() != 1) {
				if (reader.eventType == 2 && reader.isTag("item"))
					slip.updateOdds(reader.getIntAttribute("round_id"), reader.getIntAttribute("event"), reader.getText());
				else if (reader.eventType == 2 && reader.isTag(productId == 132 ? "prepare_bet_response" : "pay_wager_response"))
					break;
			}
			reply.parse(reader, true);
		} catch (Exception e) {
			// A null result falls through to the generic error message.
			reply.setResult(null);
		}

		ServerResult result = reply.getResult();

		if (result != null && result.code == 0) {
			Customer customer = ServerGateway.getInstance().customer;
			if (customer != null)
				customer.balance = reply.accountBalance;

			// The reply is kept for the receipt. The slip is cleared only on success.
			response = reply;
			slip.reset();

			offer = LoginScreen.getInstance().findCampaignByProduct(productId);
			if (offer != null) {
				state = STATE_CAMPAIGN;
				MessageScreen.getInstance().showMessage(display, null, "Kampanjinformation uppdateras...", 1, null);
				// The receipt is shown only after the campaign details answer arrives, in
				// onResult.
				LoginScreen.getInstance().requestCampaignDetails(this);
			} else {
				showReceipt();
			}
			return;
		}

		String msg = "Ett fel intr\u00e4ffade - var god kontrollera ditt spel under \"Mina Spel - P\u00e5g\u00e5ende\"";
		state = STATE_BACK;

		if (result != null) {
			switch (result.code) {
				// Code 20 goes straight back to the coupon with no message.
				case 20:
					back();
					return;

				case 20004: // No open round
					msg = "Det finns ingen \u00f6ppen omg\u00e5ng av " + AppUtils.productName(productId) + ". Var god f\u00f6rs\u00f6k senare.";
					state = STATE_RESTART;
					break;

				case 20507: // Not enough money: offer a transfer
					// Without function 501, the server's message offers a transfer. With it, the
					// message is plain text.
					if (!AppUtils.hasFunc(501)) {
						state = STATE_TRANSFER;
						MessageScreen.getInstance().show(display, null, result.message, "\u00d6verf\u00f6r", "Avbryt", this);
						return;
					}
					msg = result.message;
					break;

				default:
					msg = result.message;
					break;
			}
		}

		showText(msg);
	}

	public final void onResult(ErrorException error) {
		state = STATE_BACK;
		MessageScreen.getInstance().showException(display, null, error, this);
	}

	public final void onResult(Object source, boolean ok) {
		switch (state) {
			case STATE_LOGIN:
				// The login state is refreshed whether or not login succeeded.
				controller.updateLoginState();
				if (ok)
					confirm();
				else
					back();
				break;

			case STATE_CONFIRM:
				if (ok)
					pay();
				else
					back();
				break;

			case STATE_CAMPAIGN:
				// The offer may be replaced by the next campaign before the receipt is built.
				offer = LoginScreen.getInstance().findNextCampaign(offer);
				showReceipt();
				break;

			case STATE_TRANSFER:
				if (ok)
					listener.commandAction(GraphicsResources.cmdTransfer, couponScreen);
				else
					back();
				break;

			case STATE_RESTART:
				listener.openGame(productId, "");
				break;

			default:
				back();
				break;
		}
	}

	private void showReceipt() {
		// Closing the receipt restarts the product through STATE_RESTART.
		state = STATE_RESTART;

		StringBuffer sb = new StringBuffer();
		String discount = response.bonusAmount;

		// Only null, "0" and "0.00" count as no discount. Any other text shows the discount lines.
		if (discount == null || discount.equals("0") || discount.equals("0.00")) {
			sb.append("Du har betalat spel f\u00f6r ");
			sb.append(AppUtils.formatKronor(amount));
		} else {
			sb.append("Du deltar med spel f\u00f6r ");
			sb.append(AppUtils.formatKronor(amount));
			sb.append("\n");
			sb.append("Rabatt ");
			sb.append(AppUtils.formatKronor(discount));
			sb.append("\n");
			sb.append("Du har betalat ");
			sb.append(AppUtils.formatKronor(response.totalPayedAmount));
		}

		sb.append("\n\n");
		sb.append("Ditt spel hittar du i <b>Mina spel</b> (i menyn). ");
		sb.append("D\u00e4r kan du ocks\u00e5 r\u00e4tta spelen.");

		if (offer != null) {
			sb.append("\n\n");
			sb.append("Du har ett nytt erbjudande p\u00e5 spelet ");
			sb.append(AppUtils.productName(offer.productId));
		}

		MessageScreen.getInstance().showPlain(display, null, sb.toString(), 2, this);
	}

	private void showText(String text) {
		GraphicsResources.font.setBold(0);
		GraphicsResources.font.colorIndex = 2;
		MessageScreen.getInstance().showPlain(display, null, text, 2, this);
	}

	/**
	 * Back to the coupon. The game hears of it as a closed "pay" message,
	 * on which the Live screen resumes its notifications.
	 */
	private void back() {
		display.setCurrent(couponScreen);
		// The marker is set before notifying, so the listener sees a closed "pay" message.
		MessageScreen.getInstance().pendingAction = "pay";
		listener.onResult(MessageScreen.getInstance(), false);
	}
}

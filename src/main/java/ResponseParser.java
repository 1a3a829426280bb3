/*
 * Parses a server XML reply into a list of response objects and then tells the callback whether
 * parsing succeeded. Each call replaces responses. The svsxml tag sets serverTime, and the bag,
 * guide and pay-wager tags add objects; guide responses are added only when textType is 0. A
 * rounds response is attached to every BetBag already parsed, by productId, so it must come after
 * the bags in the reply. Any exception makes the result false, and the listener is called once
 * either way.
 */
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public final class ResponseParser implements ResponseHandler {
	private Callback listener;
	public Vector responses;
	public Date serverTime;

	public ResponseParser(Callback listener) {
		this.listener = listener;
	}

	public void onResponse(byte[] data) {
		Throwable trouble = null;
		responses = new Vector();
		try {
			XmlReader xr = new XmlReader(data);
			// type 1 ends the document, type 2 is a start tag
			while (xr.next() != 1) {
				if (xr.eventType == 2) {
					if (xr.isTag("svsxml")) {
						serverTime = AppUtils.parseDate(xr.getAttribute("time"));
					} else if (xr.isTag("get_bag_response")) {
						responses.addElement(new BetBag(xr));
					} else if (xr.isTag("get_guide_response")) {
						GuideResponse response = new GuideResponse(xr);
						if (response.textType == 0) {
							responses.addElement(response);
						}
					} else if (xr.isTag("pay_wager_response")) {
						responses.addElement(new PayWagerResponse(xr, true));
					} else if (xr.isTag("get_rounds_response")) {
						RoundsResponse response = new RoundsResponse(xr);
						BetBag actual = null;

						// Only bags parsed before this tag get rounds; bags that come later in the
						// reply get none.
						for (int i = 0; i < responses.size(); i++) {
							Object obj = responses.elementAt(i);
							if (obj instanceof BetBag) {
								actual = (BetBag) obj;
								actual.addRound(response
										.getRound(actual.productId));
							}
						}
					}
				}
			}
		} catch (IOException e) {
			trouble = e;
		} catch (Exception e) {
			trouble = e;
		}
		// Memory is collected before the listener is called, whatever the outcome.
		System.gc();
		if (trouble != null) {
			trouble.printStackTrace();
			listener.onResult(this, false);
		} else {
			listener.onResult(this, true);
		}
	}

	public void onResult(ErrorException exception) {
	}
}

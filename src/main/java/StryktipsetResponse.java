/*
 * Parses a get_midlet_stryktipsen_response reply into round data, a jackpot and up to 13 match
 * rows, then reports to the listener. onResponse wraps the bytes in an XmlReader, and
 * parseResponse hands every start tag to each tag parser in turn until the document or the root
 * element ends. The listener gets this object on success, or the caught exception with false.
 */
import java.io.IOException;
import java.util.Date;

/**
 * Parser för svaret "get_midlet_stryktipsen_response".
 */
public final class StryktipsetResponse extends ResultHandler implements ResponseHandler {
	public String roundId;
	public int productId;
	public String roundName;
	public Date closingTime;
	public String checksum;
	public Jackpot jackpot;
	/**
	 * Slot i holds the row whose rowId is i+1.
	 */
	public MatchRow rows[] = new MatchRow[13];

	// Referens till den klass som skall få resultatet.
	private Callback listener;

// -------------------- publika metoder --------------------  *

	/**
	 * Konstruktor.
	 */
	public StryktipsetResponse(Callback listener) {
		this.listener = listener;
	}

	/**
	 * @inheritDoc
	 */
	public final void onResponse(byte[] response) {
		try {

			// Skapa en ny läsare/parser
			XmlReader stryk = new XmlReader(response);

			// Parsa anropet
			parseResponse(stryk);
		} catch (IOException e) {
			listener.onResult(e, false);
			return;
		} catch (Throwable t) {
			// Any other failure, such as a row id outside 1 to 13 in parseRow, also reaches the
			// listener as a failure.
			listener.onResult(t, false);
			return;
		}

		// Avgör om servern rapporterade fel
		if (getResult()!=null && getResult().code!=0) {
			listener.onResult(this, false);
		} else {
			listener.onResult(this, true);
		}
	}

// -------------------- privata metoder --------------------  *

	/**
	 * Parsar responsen.
	 */
	private void parseResponse(XmlReader stryk) throws IOException {

		ConsoleLog.info("GetMidletStryktipsetResponse.parseStrykResponse()");
		// Händelsetyper: 1 = dokumentslut, 2 = starttagg, 3 = sluttagg
		while (stryk.next() != 1) {
			// Loop through XML tags in Stryktipset response body
			if (stryk.eventType == 2) {
				// Each parser checks its own tag name, so calling all of them on every start tag
				// changes only the matching one.
				parseRound(stryk);
				parseJackpot(stryk);
				parseRow(stryk);
				parseThirteenPlus(stryk);
				super.readResult(stryk);
			} else if (stryk.eventType == 3) {
				if (stryk.isTag("get_midlet_stryktipsen_response")) {
					break;	// All done
				}
			}
		}
	}

	/**
	 * Omgång
	 */
	private void parseRound(XmlReader stryk) throws IOException {
		ConsoleLog.info("GetMidletStryktipsetResponse.parseRound()");
		if (stryk.isTag("round")) {
			roundId = stryk.getAttribute("round_id");
			productId = stryk.getIntAttribute("product_id");
			stryk.getAttribute("product_name");
			roundName = stryk.getAttribute("round_name");
			String s = stryk.getAttribute("closing_time");
			closingTime = AppUtils.parseDate(s);
			checksum = stryk.getAttribute("checksum");
		}
	}

	/**
	 * Jackpot
	 */
	private void parseJackpot(XmlReader stryk) throws IOException {
		if (stryk.isTag("jackpot")) {
			Jackpot jp = new Jackpot(stryk);
			// Only product 10 is kept; if several match, the last one wins.
			if (jp.productId==1) return;
			if (jp.productId==2) return;
			if (jp.productId==10) jackpot = jp;
		}
	}

	/**
	 * Rad
	 */
	private void parseRow(XmlReader stryk) throws IOException {
		if (stryk.isTag("row")) {
			MatchRow row = new MatchRow(stryk);
			rows[row.rowId-1] = row;
		}
	}

	/**
	 * Markeringar
	 */
	private void parseThirteenPlus(XmlReader stryk) throws IOException {
		if (stryk.isTag("is13plus")) {
			int rowId = stryk.getIntAttribute("row");
			if ((1<=rowId) && (rowId<=13)) {
				// A flag for a row not yet parsed is dropped, so is13plus must follow its row.
				if (rows[rowId-1]!=null) rows[rowId-1].flagged = true;
			}
		}
	}

	/**
	 * @inheritDoc
	 */
	public final void onResult(ErrorException ex) {
		listener.onResult(ex, false);
	}
}

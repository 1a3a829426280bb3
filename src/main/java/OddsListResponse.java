import java.io.IOException;
import java.util.Vector;

/**
 * Innehåller ett svar från servern på oddsförfrågan.
 */
public final class OddsListResponse extends ResultHandler implements ResponseHandler
{
	/** Odds från det andra oddsentrys-blocket i oddslistsvaret */
	public MatchOdds[] listOdds; 
	/** Odds från betodds-svaret eller från det första oddsentrys-blocket i oddslistsvaret */
	public MatchOdds[] betOdds;
	private OddsController handler;
	/**
	 * Flipped at each closing oddsentrys tag. Entries in the first block go to betOdds, the second
	 * block to listOdds, and a third block back to betOdds.
	 */
	private boolean bettable = true;
	
	public OddsListResponse(OddsController handler) {
		this.handler = handler;
	}

	// Parsar svaret
	private void parseOdds(XmlReader xml) throws IOException {
		// Samla entry-element
		Vector betOddsVector = new Vector();
		Vector listOddsVector = new Vector();
		
		String responseTag = null;
		tags: while (xml.next() != 1) {
			switch (xml.eventType) {
				case 2: {
					if (xml.isTag("get_midlet_betodds_response") || xml.isTag("get_midlet_oddslist_response")) {
						responseTag = xml.name;
					} else if (xml.isTag("entry")) {
						MatchOdds match = new MatchOdds(xml);
						// Only the oddslist response splits entries by block; betodds entries, and
						// entries seen before any response tag, go to betOdds.
						if ("get_midlet_oddslist_response".equals(responseTag)) {	// tabellodds?
							if (bettable)
								betOddsVector.addElement(match);
							else
								listOddsVector.addElement(match);
						} else {
							betOddsVector.addElement(match);
						}
					}
					// Called for every element of type 2, not only for the tags matched above.
					super.readResult(xml);
					break;
				}
				
				case 3: {
					if (xml.isTag("get_midlet_betodds_response")) {
						betOdds = new MatchOdds[betOddsVector.size()];
						betOddsVector.copyInto(betOdds);
						break tags;
					} else if (xml.isTag("get_midlet_oddslist_response")) {
						betOdds = new MatchOdds[betOddsVector.size()];
						betOddsVector.copyInto(betOdds);
						// Unlike the betodds case, reading continues after the oddslist response
						// closes.
						listOdds = new MatchOdds[listOddsVector.size()];
						listOddsVector.copyInto(listOdds);
					} else if (xml.isTag("oddsentrys")) {
						bettable = !bettable;
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Parses the response from the server.
	 * @param bytes the response body as bytes.
	 */
	public final void onResponse(byte[] bytes) {
		try {
			XmlReader xml = new XmlReader(bytes);
			parseOdds(xml);
		} catch (IOException ex) {
			handler.onResult(ex, false);
			return;
		} catch (Throwable th) {
			handler.onResult(th, false);
			return;
		}

		// Parse failures report the exception. A nonzero result code reports this response as
		// failed. A missing result element counts as success.
		if (super.getResult() != null && super.getResult().code != 0)
			handler.onResult(this, false);
		else {
			handler.onResult(this, true);
		}
	}
	
	/**
	 * Hanterar en uppkommen krasch eller annat fel.
	 * @param exception = orsaken till felet
	 */
	public final void onResult(ErrorException exception) {
		handler.onResult(exception, false);
	}
}

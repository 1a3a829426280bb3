import java.io.IOException;
import java.util.Vector;

/**
 * Parser för svaret "get_jackpot_response": resultatet och en Jackpot per jackpot-element.
 */
public final class JackpotResponse extends ResultHandler {

	/**
	 * Jackpottarna i svaret (tom om det inte finns några).
	 */
	public Jackpot[] jackpots;

	/**
	 * Läser svaret fram till dess sluttagg.
	 */
	public JackpotResponse(XmlReader xml) throws IOException {
		Vector v = new Vector();
		while (xml.next() != 1) {
			if (xml.eventType == 2) {
				if (xml.isTag("result")) {
					setResult(new ServerResult(xml));
				} else if (xml.isTag("jackpot")) {
					v.addElement(new Jackpot(xml));
				}
			} else if (xml.eventType == 3) {
				if (xml.isTag("get_jackpot_response")) {
					break;
				}
			}
		}
		jackpots = new Jackpot[v.size()];
		v.copyInto(jackpots);
	}
}

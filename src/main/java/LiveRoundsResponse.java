import java.io.IOException;
import java.util.Vector;

/**
 * Contains a response to the list of available live games request.
 */
public final class LiveRoundsResponse extends ResultHandler {
	
	/**
	 * The live rounds returned in response to the query.
	 */
	public NamedValue[] rounds;
		
	/**
	 * Parses a new response instance from an xml document stream.
	 * @param xml the document stream containing the response xml.
	 * @exception java.io.IOException if an error ocurred while parsing the stream.
	 */
	public LiveRoundsResponse(XmlReader xml) throws IOException {
		Vector v = new Vector();
		// Reads until next() returns 1 or the response element closes; each round_id element
		// becomes one NamedValue.
		tags: while (xml.next() != 1) {
			switch (xml.eventType) {
				case 2: {
					if (xml.isTag("result")) {
						super.setResult(new ServerResult(xml));
					} else if (xml.isTag("round_id")) {
						v.addElement(new NamedValue(xml));
					}
					break;
				}
				
				case 3: {
					if (xml.isTag("get_mixen_livespel_response"))
						break tags;
					break;
				}
			}
		}
		// With no rounds, rounds stays null rather than becoming an empty array.
		if (v.size() == 0)
			return;
		NamedValue[] na =  new NamedValue[v.size()];
		v.copyInto(na);
		rounds = na;
	}
}

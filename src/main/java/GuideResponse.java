import java.io.IOException;

/**
 * Parser för svaret "get_guide_response".
 */
public final class GuideResponse extends ResultHandler {

	/**
	 * Guidetextens typ och text.
	 */
	public int textType;
	public String guideText;

// -------------------- publika metoder --------------------  *

	/**
	 * Läser resultat och guidetext ur svaret.
	 */
	public GuideResponse(XmlReader stryk) throws IOException {
		// Händelsetyper: 1 = dokumentslut, 2 = starttagg, 3 = sluttagg
		while (stryk.next() != 1) {
			if (stryk.eventType == 2) {
				if (stryk.isElement("result")) {
					setResult(new ServerResult(stryk));
				} else if (stryk.isElement("guide_text")) {
					textType = stryk.getInt("type");
					guideText = XmlText.unescape(stryk.getCharData());
					stryk.getInt("id");
				}

			} else if (stryk.eventType == 3) {
				if (stryk.isElement("get_guide_response")) {
					break;
				}
			}
		}
	}
}

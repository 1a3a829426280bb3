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
	public GuideResponse(XmlReader reader) throws IOException {
		// Händelsetyper: 1 = dokumentslut, 2 = starttagg, 3 = sluttagg
		while (reader.next() != 1) {
			if (reader.eventType == 2) {
				if (reader.isTag("result")) {
					setResult(new ServerResult(reader));
				} else if (reader.isTag("guide_text")) {
					// Each guide_text overwrites the previous one, so only the last text and type
					// are kept.
					textType = reader.getIntAttribute("type");
					guideText = XmlText.unescape(reader.getText());
					// The id is read but its value is not used.
					reader.getIntAttribute("id");
				}

			} else if (reader.eventType == 3) {
				// Reading stops at the end of get_guide_response, and anything after it is left
				// unread.
				if (reader.isTag("get_guide_response")) {
					break;
				}
			}
		}
	}
}

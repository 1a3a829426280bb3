/*
 * Parses a rounds reply from an XmlReader. Each result start tag becomes the response's
 * ServerResult through setResult, and each round start tag becomes a RoundInfo in a list. The list
 * is copied into an array when the closing get_rounds_response tag arrives. getRound then returns
 * the first round with a given product id, or null.
 */
import java.io.IOException;
import java.util.Vector;

public final class RoundsResponse extends ResultHandler {

    private RoundInfo[] rounds;

    public RoundsResponse(XmlReader reader) throws IOException {
        parseRounds(reader);
    }

    private void parseRounds(XmlReader reader) throws IOException {
        Vector list = new Vector();
        while (reader.next() != 1) {
            int type;
            // Event type 2 is handled as a start tag and type 3 as an end tag. Reading also stops
            // at type 1.
            if ((type = reader.eventType) == 2) {
                if (reader.isTag("result")) {
                    setResult(new ServerResult(reader));
                } else if (reader.isTag("round")) {
                    list.addElement(new RoundInfo(reader));
                }
            } else if (type == 3 && reader.isTag("get_rounds_response")) {
                // rounds is assigned only here, on the closing get_rounds_response tag.
                this.rounds = new RoundInfo[list.size()];
                list.copyInto(this.rounds);
                return;
            }
        }
    }

    public final RoundInfo getRound(int productId) {
        for (int index = 0; index < rounds.length; index++) {
            if (this.rounds[index].productId == productId) {
                return this.rounds[index];
            }
        }

        return null;
    }
}

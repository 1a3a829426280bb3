/*
 * Parses a round-list XML reply into the rounds array and reports to an OddsController: success
 * when the reply has no result element or its code is 0, failure otherwise, and any parsing or
 * transport error is passed on with false. Exceptions thrown by the listener during the success or
 * failure call are swallowed.
 */
import java.io.IOException;
import java.util.Vector;

public final class RoundListResponse extends ResultHandler implements ResponseHandler
{
    private OddsController listener;
    public BetRound[] rounds;
    
    public RoundListResponse(final OddsController listener) {
        this.listener = listener;
    }
    
    @Override
    public final void onResponse(final byte[] array) {
        try {
            this.parseRounds(new XmlReader(array));
            try {
                if (this.getResult() == null || this.getResult().code == 0) {
                    this.listener.onResult(this, true);
                }
                else {
                    this.listener.onResult(this, false);
                }
            }
            catch (Throwable t) {}
        }
        catch (IOException ex) {
            this.listener.onResult(ex, false);
        }
        catch (Throwable t2) {
            this.listener.onResult(t2, false);
        }
    }
    
    @Override
    public final void onResult(final ErrorException ex) {
        this.listener.onResult(ex, false);
    }
    
    /**
     * Every tag of event type 2 is offered to readResult, and round tags also build a BetRound;
     * rounds is filled only when the response element's type 3 event arrives, so a reply ending
     * earlier leaves rounds unchanged.
     */
    private void parseRounds(final XmlReader xmlReader) throws IOException {
        final Vector vector = new Vector();
        while (xmlReader.next() != 1) {
            final int type = xmlReader.eventType;
            if (type == 2) {
                if (xmlReader.isTag("round")) {
                    vector.addElement(new BetRound(xmlReader));
                }
                super.readResult(xmlReader);
                continue;
            }
            if (type == 3 && xmlReader.isTag("get_midlet_bomben_rounds_response")) {
                this.rounds = new BetRound[vector.size()];
                vector.copyInto(this.rounds);
                return;
            }
        }
    }
}

/**
 * Loads the open Lången round (product 5) into a LangenController: the round id
 * goes to setRoundId, each object becomes a BetRow for addRow. Reply read:
 *   <get_midlet_langen_response>
 *     <result code="0" class="" notif="0">OK</result>   code 20004: no open round
 *     <round round_id="2501" name="Lången 16/5"/>
 *     <object nr="1" home="AIK" away="Djurgården" odds1="2.10" oddsx="3.20" odds2="3.40"
 *             min="1" stop="2009-05-16 15:00:00" checksum="c1"/>   one per object
 *   </get_midlet_langen_response>
 * nr = object number in the pay_wager, min = the fewest objects it may be played with (1-3),
 * stop = closing time of the object, checksum = echoed in the pay_wager selection.
 * The round comes before the objects, which are listed in program order.
 */
public final class RoundInfoLoader implements ResponseHandler
{
    private LangenController controller;

    public RoundInfoLoader() {
    }

    // mode: 2 from LangenController (the objects of the open round); the request does not vary with it
    public final void load(final LangenController controller, final int mode) {
        this.controller = controller;
        // The request is the same for every mode and always asks for product 5.
        ServerGateway.getInstance().sendRequest("<get_midlet_langen ver=\"1.0\"><product_id>5</product_id></get_midlet_langen>", this);
    }

    public final void onResponse(final byte[] array) {
        int code = -1;
        String roundName = null;
        try {
            final XmlReader xmlReader = new XmlReader(array);
            while (xmlReader.next() != 1) {
                if (xmlReader.eventType != 2) {
                    continue;
                }
                if (xmlReader.isTag("result")) {
                    code = xmlReader.getIntAttribute("code");
                }
                else if (xmlReader.isTag("round")) {
                    // The round name is passed to addRow with each object, so it is only known for
                    // objects listed after the round element. Earlier objects get null.
                    roundName = xmlReader.getAttribute("name");
                    this.controller.setRoundId(xmlReader.getAttribute("round_id"));
                }
                else if (xmlReader.isTag("object")) {
                    final BetRow betRow = new BetRow();
                    final String stop = xmlReader.getAttribute("stop");
                    betRow.objectNumber = xmlReader.getIntAttribute("nr");
                    betRow.homeTeam = xmlReader.getAttribute("home");
                    betRow.awayTeam = xmlReader.getAttribute("away");
                    betRow.options[0] = xmlReader.getAttribute("odds1");
                    betRow.options[1] = xmlReader.getAttribute("oddsx");
                    betRow.options[2] = xmlReader.getAttribute("odds2");
                    betRow.kind = (short)xmlReader.getIntAttribute("min");
                    // stop must be "YYYY-MM-DD hh:mm:ss". The date is characters 0-9 and the time
                    // hh:mm is characters 11-15. A missing or shorter value throws and ends as
                    // onError(4).
                    betRow.closeDate = stop.substring(0, 10);
                    betRow.closeTime = stop.substring(11, 16);
                    betRow.objectChecksum = xmlReader.getAttribute("checksum");
                    this.controller.addRow(betRow, roundName);
                }
            }
        }
        catch (Exception ex) {
            // A failure partway through drops the code, so onError(4) follows even when some rows
            // were already added.
            code = -1;
        }
        // Every reply ends in exactly one onError call: 3 after code 0, 5 after 20004 (no open
        // round), and 4 otherwise, including a reply with no result element.
        if (code == 0) {
            this.controller.onError(3);
        }
        else if (code == 20004) {
            this.controller.onError(5);
        }
        else {
            this.controller.onError(4);
        }
    }

    /**
     * A transport failure is reported the same way as an unreadable reply.
     */
    public final void onResult(final ErrorException ex) {
        this.controller.onError(4);
    }
}

/**
 * Fetches round lists and odds from the server and submits wagers, building each request as an XML
 * string sent through the ServerGateway singleton. Every response object is created with this
 * controller as its callback, so all results come back through onResult, which stores the response
 * and passes the listener either an error result (non-zero code) or the response itself. roundId
 * is shared state: it must be set before odds are requested or a wager is built, and
 * getCurrentRound looks it up in the stored round list, so fetchGameProgram must have completed
 * before findRound, getRounds or getCurrentRound are called. Observers are notified after a round
 * list loads and on reset.
 */
public final class OddsController extends Observable implements Callback {
    private RoundListResponse gameProgram;
    /**
     * Cleared before each odds request, so getOdds and getOddsItems return null until the new
     * response arrives.
     */
    private OddsListResponse oddsList;
    private Callback listener;
    public PayWagerResponse payWagerResponse;
    /**
     * reset sets this to -1.
     */
    public int roundId;

    public OddsController(Callback listener) {
        this.listener = listener;
    }

    // Send the wager to the server.
    public final void submitWager() {
        // Create paywager response handler.
        PayWagerHandler handler = new PayWagerHandler(this);
        // Send xml to server via handler.
        ServerGateway.getInstance().sendToHandler(buildPayWagerXml(), handler);
    }

    // Fetch all odds.
    public final void fetchOddsList() {
        ConsoleLog.info(getClass().getName() + ".fetchOddsList()");
        // Exceptions are only logged; the listener gets no callback when sending fails.
        try {
            clearOddsList();
            requestOddsList();
        } catch (Throwable cause) {
            cause.printStackTrace();
            ConsoleLog.logThrowable("Could not fetch odds list", cause);
        }
    }

    // Fetch a list of rounds from server.
    public final void fetchGameProgram() {
        ConsoleLog.info(getClass().getName() + ".fetchGameProgram()");
        try {
            requestGameProgram();
        } catch (Throwable cause) {
            cause.printStackTrace();
            ConsoleLog.logThrowable("Could not fetch game program", cause);
        }
    }

    // Fetch the bet odds from server.
    public final void fetchBetOdds() {
        ConsoleLog.info(getClass().getName() + ".fetchBetOdds()");
        try {
            clearOddsList();
            requestBetOdds();
        } catch (Throwable cause) {
            cause.printStackTrace();
            ConsoleLog.logThrowable("Could not bet odds", cause);
        }
    }

    // Request a new list of rounds from server.
    private void requestGameProgram() {
        ServerGateway.getInstance().sendRequest("<get_midlet_bomben_rounds ver=\"1.0\"><product_id>30</product_id></get_midlet_bomben_rounds>", new RoundListResponse(this));
    }
    // Request the bet odds for current round.
    private void requestBetOdds() {
        ServerGateway gateway = ServerGateway.getInstance();
        OddsListResponse response = new OddsListResponse(this);
        String s = "<get_midlet_betodds ver=\"1.0\"><product_id>30</product_id>"
            + "<round_id><![CDATA[ ROUNDID ]]></round_id><![CDATA[ OBJECT ]]></get_midlet_betodds>";
        // Placeholders are replaced as plain text, the round id in decimal.
        String temp = AppUtils.replaceAll(s, "<![CDATA[ ROUNDID ]]>", Integer.toString(this.roundId));
        // The OBJECT placeholder becomes one object element per fixture of the current round.
        temp = AppUtils.replaceAll(temp, "<![CDATA[ OBJECT ]]>", buildAlternativesXml());
        gateway.sendRequest(temp, response);
    }
    // Request all odds for current round.
    private void requestOddsList() {
        ServerGateway gateway = ServerGateway.getInstance();
        OddsListResponse response = new OddsListResponse(this);
        String s = "<get_midlet_oddslist ver=\"1.0\"><product_id>30</product_id>"
            + "<round_id><![CDATA[ ROUNDID ]]></round_id><number>5</number></get_midlet_oddslist>";
        String xml = AppUtils.replaceAll(s, "<![CDATA[ ROUNDID ]]>", Integer.toString(this.roundId));
        gateway.sendRequest(xml, response);
    }

    // Build xml data for which bets to get odds on.
    private String buildAlternativesXml() {
        StringBuffer xml = new StringBuffer();
        // For each fixture, the home and away alts attributes list the valueText of first- and
        // second-highlighted cells, comma separated.
        for (int i = 0; i < getCurrentRound().betParts.length; i++) {
            Fixture fixture = getCurrentRound().betParts[i];
            xml.append("<object nr=\"").append(fixture.rowId).append("\">");
            xml.append("<home alts=\"");
            for (int j = 0; j < fixture.cells.length; j++) {
                OutcomeCell cell = fixture.cells[j];
                if (cell.firstHighlighted) {
                    xml.append(cell.valueText()).append(",");
                }
            }
            // Drops the trailing comma; with no cell selected the last character is the opening
            // quote, so nothing is removed and alts is empty. Two selected cells with values "1"
            // and "2" give alts="1,2".
            if (xml.charAt(xml.length() - 1) == ',') {
                xml.deleteCharAt(xml.length() - 1);
            }
            xml.append("\"/>");
            xml.append("<away alts=\"");
            for (int j = 0; j < fixture.cells.length; j++) {
                OutcomeCell cell = fixture.cells[j];
                if (cell.secondHighlighted) {
                    xml.append(cell.valueText()).append(",");
                }
            }
            if (xml.charAt(xml.length() - 1) == ',') {
                xml.deleteCharAt(xml.length() - 1);
            }
            xml.append("\"/>").append("</object>");
        }
        return xml.toString();
    }

    // Build xml data for submitting a wager.
    private String buildPayWagerXml() {
        // Stays null when no round matches roundId.
        String xml = null;
        if (getCurrentRound() != null) {
            StringBuffer xmlBuf = new StringBuffer();
            xmlBuf.append("<pay_wager ver=\"1.0\">").append("<wager bagtype=\"0\" batch_wager=\"0\" prolong=\"0\">").append("<bet product_id=\"").append(30);
            xmlBuf.append("\" draw=\"").append(this.roundId).append("\" num_draws=\"1\" bet_amount=\"").append(getCurrentRound().getTotalStake());
            xmlBuf.append("\" checksum=\"").append(getCurrentRound().checksum);
            xmlBuf.append("\"><bet_detail num_boards=\"1\"><board num_objects=\"").append(getCurrentRound().countParts());
            xmlBuf.append("\" system=\"");
            // More than one combination is prefixed with "M": 4 gives "M4", while 1 gives "1".
            if (getCurrentRound().getCombinations() > 1) {
                xmlBuf.append("M");
            }
            xmlBuf.append(getCurrentRound().getCombinations()).append("\" amount=\"").append(getCurrentRound().multiplier);
            xmlBuf.append("\" board_quickpick=\"0\">");
            for (int i = 0; i < getCurrentRound().betParts.length; i++) {
                Fixture fixture = getCurrentRound().betParts[i];
                xmlBuf.append("<object nr=\"").append(fixture.rowId).append("\">");
                xmlBuf.append("<selection>");
                // One cell can add both a home and an away element; these use cell.value, not
                // valueText as in the odds request.
                for (int j = 0; j < fixture.cells.length; j++) {
                    OutcomeCell cell = fixture.cells[j];
                    if (cell.firstHighlighted) {
                        xmlBuf.append("<home alternative=\"").append(cell.value).append("\"/>");
                    }
                    if (cell.secondHighlighted) {
                        xmlBuf.append("<away alternative=\"").append(cell.value).append("\"/>");
                    }
                }
                xmlBuf.append("</selection>").append("</object>");
            }
            xmlBuf.append("</board>").append("</bet_detail>").append("</bet>").append("</wager>");
            xmlBuf.append("</pay_wager>");
            xml = xmlBuf.toString();
        }
        return xml;
    }

    // If a handler is finished the result will be handled here.
    public final void onResult(Object response, boolean status) {
        // response must not be null, since its class is read for the log line.
        ConsoleLog.info(getClass().getName() + ".done(o= " + response.getClass().getName() + ", status=" + status + ")");
        if (response instanceof RoundListResponse) {
            this.gameProgram = (RoundListResponse) response;
            // A non-zero code sends the result object to the listener and skips the observer
            // notification.
            if (this.gameProgram.getResult() != null && this.gameProgram.getResult().code != 0) {
                this.listener.onResult(this.gameProgram.getResult(), status);
                return;
            }
        } else if (response instanceof OddsListResponse) {
            this.oddsList = (OddsListResponse) response;
            if (this.oddsList.getResult() != null && this.oddsList.getResult().code != 0) {
                this.listener.onResult(this.oddsList.getResult(), status);
                return;
            }
            this.listener.onResult(this.oddsList, status);
            return;
        } else if (response instanceof PayWagerResponse) {
            this.payWagerResponse = (PayWagerResponse) response;
            if (this.payWagerResponse.result != null && this.payWagerResponse.result.code != 0) {
                this.listener.onResult(this.payWagerResponse.result, status);
                return;
            }
            this.listener.onResult(this.payWagerResponse, status);
            return;
        }
        // A loaded game program (or any other result) refreshes and reports this controller.
        try {
            notifyObservers();
        } catch (ChainedException e) {
            ConsoleLog.error(e.getMessage());
            e.cause.printStackTrace();
        }
        this.listener.onResult(this, status);
    }
    // Find a round.
    public final BetRound findRound(int id) {
        // Linear scan by value; gameProgram must already be loaded, or this throws
        // NullPointerException.
        for (int i = 0; i < this.gameProgram.rounds.length; i++) {
            if (this.gameProgram.rounds[i].value == id) {
                return this.gameProgram.rounds[i];
            }
        }
        return null;
    }
    // Get all rounds.
    public final BetRound[] getRounds() {
        return this.gameProgram.rounds;
    }

    // Get odds items.
    public final MatchOdds[] getOddsItems() {
        // Same as getOdds(true).
        return this.oddsList != null ? this.oddsList.betOdds : null;
    }
    // Clear odds list.
    private void clearOddsList() {
        this.oddsList = null;
    }

    // Gets the bet odds, or else the listed odds.
    public final MatchOdds[] getOdds(boolean getAllOdds) {
        if (this.oddsList != null) {
            if (getAllOdds) {
                return this.oddsList.betOdds;
            }
            else {
                return this.oddsList.listOdds;
            }
        }
        return null;
    }
    // Reset this controller.
    public final void reset() throws ChainedException {
        // A ChainedException from notifyObservers propagates to the caller here, while onResult
        // catches and logs it.
        this.roundId = -1;
        notifyObservers();
    }
    // Get the current round.
    public final BetRound getCurrentRound() {
        return findRound(this.roundId);
    }
}

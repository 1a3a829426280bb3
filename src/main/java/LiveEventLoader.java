/*
 * Fetches bet rounds and their rows from the server as XML and feeds them to a MixenController,
 * either replaying cached data on a new thread or sending a request through ServerGateway and
 * parsing the reply. loadList and loadRound record the load in progress in loadState and return at
 * once. onResponse later picks parseList or parseEvents by that state, and run uses it to choose
 * what to replay. parseList fills items with BetRecord rounds, and parseEvents turns each b_det
 * into board rows through addDetail, merged into currentRound.entries. serverTime and lastVersion
 * are static and shared by every instance.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class LiveEventLoader implements ResponseHandler, Runnable
{
    /**
     * Set by each loadList and loadRound call; run, onResponse and addDetail report to whichever
     * controller was passed last.
     */
    private MixenController controller;
    /**
     * BetRecord rounds shown as the list, filled by parseList and kept across calls, so outside
     * live mode loadList replays it instead of refetching, and findRound searches it.
     */
    private Vector items;
    /**
     * Round chosen by the last loadRound; addDetail and setHasResult read and extend its entries,
     * so it must be set before they run.
     */
    private BetRecord currentRound;
    /**
     * -1 until a load starts, then 1 for the round list, 2 for a single round, and 3 when round 1
     * is fetched through the events request; onResponse, run and addDetail all branch on it.
     */
    private int loadState;
    /**
     * Server time from the svsxml element; parseEvents keeps the first non-empty value, parseList
     * overwrites it, and parseList searches it for an event's day to pick the IDAG label.
     */
    public static String serverTime;
    /**
     * Version from the last livespel_header read; loadList sends it with each live request and
     * parseList compares a new header against it to detect an unchanged list.
     */
    public static String lastVersion;
    
    /**
     * Resets the shared lastVersion to "0", so the next live request from this loader includes the
     * guide request again.
     */
    public LiveEventLoader() {
        this.items = new Vector();
        this.currentRound = null;
        this.loadState = -1;
        LiveEventLoader.lastVersion = "0";
    }
    
    /**
     * Starts a list load: with no cached items or in live mode it sends a request and onResponse
     * finishes the work, otherwise run replays the cached items on a new thread.
     */
    public final void loadList(final MixenController controller) {
        this.controller = controller;
        this.loadState = 1;
        if (this.items == null || this.items.isEmpty() || MixenController.liveMode) {
            String s = "";
            if (MixenController.liveMode) {
                // The guide request is prepended only while lastVersion still holds the initial
                // "0"; once parseList stores a header version it is left out.
                if (LiveEventLoader.lastVersion == "0") {
                    s = s + "<get_guide ver=\"1.0\"><guide_id>2132</guide_id></get_guide>";
                }
                // The version sent here is the one parseList compares the next livespel_header
                // against.
                s = s + "<get_midlet_livespel_lite ver=\"1.0\"><product_id>32</product_id><version>" + LiveEventLoader.lastVersion + "</version>" + "</get_midlet_livespel_lite>";
            }
            else {
                s = "<get_midlet_mixen_lite ver=\"1.0\"/>";
            }
            ServerGateway.getInstance().sendRequest(s, this);
            return;
        }
        // Cached path: run sees loadState 1 and re-shows items without a network call.
        new Thread(this).start();
    }
    
    /**
     * Selects a round by id and shows its rows: an unknown id gives code 6, cached entries are
     * replayed unless reload is set, live mode stops here, and otherwise the round is requested
     * when GraphicsResources.checkNotLoading allows it.
     */
    public final void loadRound(final MixenController controller, final int roundId, final Display display, final BaseScreen baseScreen, final boolean reload) {
        this.controller = controller;
        this.loadState = 2;
        this.currentRound = this.findRound(roundId);
        if (this.currentRound == null) {
            controller.handleCode(6);
            return;
        }
        // baseScreen is shown when no screen is current or a different one is; an already visible
        // baseScreen is left alone.
        if (controller.currentScreen() == null) {
            baseScreen.show(null, true, true);
        }
        else if (!controller.currentScreen().equals(baseScreen)) {
            baseScreen.show(null, true, true);
        }
        if (this.currentRound.entries != null && !this.currentRound.entries.isEmpty() && !reload) {
            new Thread(this).start();
            return;
        }
        // In live mode no request is sent for a round without cached entries or with reload set.
        if (MixenController.liveMode) {
            return;
        }
        if (GraphicsResources.checkNotLoading(display, baseScreen, true)) {
            String s;
            // Round 1 uses the events request of type 1 and switches loadState to 3, which makes
            // addDetail look for matching TipRow objects across all records; any other id requests
            // just that round.
            if (roundId == 1) {
                this.loadState = 3;
                s = "<get_midlet_mixen_events ver=\"1.0\"><product_id>32</product_id><type_id>1</type_id></get_midlet_mixen_events>";
            }
            else {
                s = "<get_midlet_mixen_event ver=\"1.0\"><product_id>32</product_id><round_id>" + roundId + "</round_id></get_midlet_mixen_event>";
            }
            ServerGateway.getInstance().sendRequest(s, this);
        }
    }
    
    /**
     * Runs on the thread started by loadList or loadRound. States 2 and 3 push every cached entry
     * of currentRound to the controller again and report code 2; state 1 resets selectedOption to
     * -1 on every row of every record, then shows the list and reports code 1; any other state
     * does nothing.
     */
    @Override
    public final void run() {
        if (this.loadState == 3 || this.loadState == 2) {
            for (int i = 0; i < this.currentRound.entries.size(); ++i) {
                this.controller.insertRow((BoardRow)this.currentRound.entries.elementAt(i), LiveEventLoader.serverTime);
            }
            this.controller.handleCode(2);
            return;
        }
        if (this.loadState == 1) {
            for (int j = 0; j < this.items.size(); ++j) {
                final BetRecord betRecord = (BetRecord)this.items.elementAt(j);
                if (betRecord.entries != null) {
                    for (int k = 0; k < betRecord.entries.size(); ++k) {
                        ((BoardRow)betRecord.entries.elementAt(k)).selectedOption = -1;
                    }
                }
            }
            this.controller.showList(this.items);
            this.controller.handleCode(1);
        }
    }
    
    /**
     * Routes the reply by the load in progress; a reply arriving before any load started (state
     * -1) is reported as code 4.
     */
    @Override
    public final void onResponse(final byte[] array) {
        if (this.loadState == 1) {
            this.parseList(array);
        }
        else if (this.loadState == 2 || this.loadState == 3) {
            this.parseEvents(array);
        }
        else {
            this.controller.handleCode(4);
        }
    }
    
    /**
     * Errors reported through this callback produce no controller call, so the load in progress
     * gets no completion code.
     */
    @Override
    public final void onResult(final ErrorException ex) {
    }
    
    /**
     * Reads an events reply element by element: each ev sets the event name, round id and row
     * count passed into every following b_det, and each b_det becomes a BetLine merged by
     * addDetail. The result code then picks the controller code: 0 gives 2, -2 gives 7, 20004
     * gives 5, and anything else, including a missing result element or any exception while
     * parsing, gives 4.
     */
    private void parseEvents(final byte[] array) {
        int code;
        String eventName;
        int roundId;
        short moreRows;
        code = -1;
        final boolean liveMode = MixenController.liveMode;
        eventName = "";
        roundId = 0;
        moreRows = 0;
        try {
            final XmlReader xmlReader = new XmlReader(array);
            while (xmlReader.next() != 1) {
                if (xmlReader.eventType != 2) {
                    continue;
                }
                if (xmlReader.isTag("svsxml")) {
                    // Because serverTime is static, once any reply has set it to a non-empty value
                    // parseEvents never replaces it.
                    if (LiveEventLoader.serverTime != null && !LiveEventLoader.serverTime.equals("")) {
                        continue;
                    }
                    LiveEventLoader.serverTime = xmlReader.getAttribute("time");
                }
                else if (xmlReader.isTag("result")) {
                    code = xmlReader.getIntAttribute("code");
                }
                else {
                    if (xmlReader.isTag("ev")) {
                        eventName = xmlReader.getAttribute("n");
                        roundId = xmlReader.getIntAttribute("r_id");
                        try {
                            // moreRows is the rows attribute minus one, e.g. rows=3 gives 2; if
                            // the attribute fails to parse, the value from the previous ev, or 0,
                            // is kept.
                            moreRows = (short)(xmlReader.getIntAttribute("rows") - 1);
                            continue;
                        }
                        catch (NumberFormatException ex) {
                            continue;
                        }
                    }
                    if (!xmlReader.isTag("b_det")) {
                        continue;
                    }
                    // The BetLine reads its own attributes from the reader positioned on b_det and
                    // is tagged with the latest ev values.
                    this.addDetail(new BetLine(xmlReader, liveMode, roundId, moreRows, eventName));
                }
            }
        }
        catch (Exception ex2) {
            code = -1;
        }
        if (code == 0) {
            this.controller.handleCode(2);
        }
        else if (code == -2) {
            this.controller.handleCode(7);
        }
        else if (code == 20004) {
            this.controller.handleCode(5);
        }
        else {
            this.controller.handleCode(4);
        }
    }
    
    /**
     * Turns one BetLine into board rows in currentRound.entries, creating that vector on first
     * use. Each row is looked up by round id, row id and alternative id (kept in extraSpacing),
     * updated in place if found or else created and appended, and passed to controller.insertRow
     * with serverTime. Type 1 gives one TipRow, types 2, 3 and 5 give OddsSelector rows of up to
     * three outcomes plus AlternativeRow leftovers, and any other type gives one AlternativeRow
     * per alternative.
     */
    public final void addDetail(final BetLine betLine) {
        if (this.currentRound.entries == null) {
            this.currentRound.entries = new Vector();
        }
        final Vector alternatives = betLine.alternatives;
        boolean isNew = false;
        // A TipRow uses alternative id 0 as its key, so there is at most one per round and row.
        if (betLine.typeId == 1) {
            TipRow tipRow;
            if ((tipRow = (TipRow)this.findItem(this.currentRound.entries, betLine.rId, betLine.rowId, 0)) == null) {
                tipRow = new TipRow();
                isNew = true;
            }
            tipRow.extraSpacing = 0;
            tipRow.index = betLine.typeId;
            tipRow.title = betLine.name;
            tipRow.roundId = betLine.rId;
            tipRow.objectNumber = betLine.rowId;
            tipRow.subtitle = betLine.typeName;
            tipRow.extraInfo = betLine.typeShortName;
            tipRow.kind = betLine.minValue;
            tipRow.column = betLine.maxValue;
            tipRow.size = betLine.category;
            tipRow.depth = betLine.multiplier;
            tipRow.closeTime = betLine.stopTime;
            tipRow.closeDate = betLine.stopDate;
            tipRow.setInfoText(betLine.comment);
            tipRow.moreRows = betLine.moreRows;
            tipRow.checksum = betLine.checksum;
            tipRow.hasSubtitle = betLine.isLive;
            tipRow.state = betLine.status;
            tipRow.closed = betLine.first;
            tipRow.resultKnown = betLine.issued;
            // Alternative i fills picks[i] and flags[i] from fields 2 and 3, a field 3 of "1"
            // setting the flag, so the row's arrays must be at least as long as the alternative
            // list.
            for (int i = 0; i < alternatives.size(); ++i) {
                final String alternative = alternatives.elementAt(i).toString();
                tipRow.picks[i] = this.getField(alternative, 2);
                tipRow.flags[i] = this.getField(alternative, 3).equals("1");
            }
            // When loading a single round, a newly created TipRow is replaced by the round-1 row
            // with the same round id, if one exists, and that object is inserted and appended
            // instead, so both rounds hold the same row.
            if (this.loadState == 2 && isNew) {
                final BetRecord round = this.findRound(1);
                if (round != null) {
                    final Vector entries = round.entries;
                    if (entries != null) {
                        for (int j = 0; j < entries.size(); ++j) {
                            final BoardRow boardRow = (BoardRow)entries.elementAt(j);
                            if (boardRow.roundId == tipRow.roundId) {
                                tipRow = (TipRow)boardRow;
                                break;
                            }
                        }
                    }
                }
            }
            else if (this.loadState == 3 && isNew) {
                for (int k = 0; k < this.items.size(); ++k) {
                    final BetRecord betRecord = (BetRecord)this.items.elementAt(k);
                    if (betRecord.entries != null) {
                        for (int l = 0; l < betRecord.entries.size(); ++l) {
                            final BoardRow boardRow = (BoardRow)betRecord.entries.elementAt(l);
                            if (boardRow instanceof TipRow && boardRow.roundId == tipRow.roundId) {
                                tipRow = (TipRow)boardRow;
                                tipRow.moreRows = betLine.moreRows;
                                break;
                            }
                        }
                    }
                }
            }
            // isNew still reflects the original lookup, so a row taken from another round is
            // appended to this round as well.
            this.controller.insertRow(tipRow, LiveEventLoader.serverTime);
            if (isNew) {
                this.currentRound.entries.addElement(tipRow);
            }
        }
        else if (betLine.typeId == 2 || betLine.typeId == 3 || betLine.typeId == 5) {
            Vector[] columns;
            // Type 3 sorts alternatives into columns by their score label through splitByScore;
            // other types deal them round-robin, so alternatives 0, 1, 2 go to columns 0, 1, 2 and
            // alternative 3 to column 0 again.
            if (betLine.typeId == 3) {
                columns = this.splitByScore(alternatives);
            }
            else {
                columns = new Vector[] { new Vector(), new Vector(), new Vector() };
                for (int i = 0; i < alternatives.size(); ++i) {
                    final String alternative = alternatives.elementAt(i).toString();
                    this.getField(alternative, 0);
                    columns[i % 3].addElement(alternative);
                }
            }
            // pick the longest of the three outcome columns
            int size = columns[0].size();
            // Ties keep the lower column index, since only a strictly larger size moves the
            // choice.
            int longest = 0;
            if (size < columns[1].size()) {
                size = columns[1].size();
                longest = 1;
            }
            if (size < columns[2].size()) {
                size = columns[2].size();
                longest = 2;
            }
            // One OddsSelector per index of the longest column, then one AlternativeRow per entry
            // of the fourth column when splitByScore made one. Example with labels 1-0, 0-0, 2-1,
            // 0-1 and Other: columns hold [1-0, 2-1], [0-0], [0-1] and [Other], so length is 2 + 1
            // = 3; indices 0 and 1 become selectors keyed by the ids of 1-0 and 2-1, and index 2
            // becomes an AlternativeRow for Other.
            int length = size;
            if (columns.length > 3) {
                length += columns[3].size();
            }
            for (int i = 0; i < length; ++i) {
                isNew = false;
                // While i is inside the longest column the row is an OddsSelector keyed by that
                // column's i-th alternative id.
                if (columns[longest] != null && i < columns[longest].size()) {
                    final int altId;
                    OddsSelector oddsSelector;
                    if ((oddsSelector = (OddsSelector)this.findItem(this.currentRound.entries, betLine.rId, betLine.rowId, altId = Integer.parseInt(this.getField(columns[longest].elementAt(i).toString(), 0)))) == null) {
                        oddsSelector = new OddsSelector();
                        isNew = true;
                    }
                    oddsSelector.extraSpacing = altId;
                    oddsSelector.index = betLine.typeId;
                    oddsSelector.title = betLine.name;
                    oddsSelector.roundId = betLine.rId;
                    oddsSelector.objectNumber = betLine.rowId;
                    oddsSelector.subtitle = betLine.typeName;
                    oddsSelector.extraInfo = betLine.typeShortName;
                    oddsSelector.kind = betLine.minValue;
                    oddsSelector.column = betLine.maxValue;
                    oddsSelector.size = betLine.category;
                    oddsSelector.depth = betLine.multiplier;
                    oddsSelector.closeTime = betLine.stopTime;
                    oddsSelector.closeDate = betLine.stopDate;
                    oddsSelector.checksum = betLine.checksum;
                    oddsSelector.hasSubtitle = betLine.isLive;
                    oddsSelector.state = betLine.status;
                    oddsSelector.closed = betLine.first;
                    oddsSelector.resultKnown = betLine.issued;
                    // The comment text goes only on the first row of the group, except for live
                    // lines where every row gets it.
                    if (i == 0 || betLine.isLive) {
                        oddsSelector.setInfoText(betLine.comment);
                    }
                    // Slot j takes column j's i-th alternative; a column too short for i leaves
                    // slot j holding whatever the selector had before.
                    for (int j = 0; j < 3; ++j) {
                        if (columns[j] != null) {
                            if (i < columns[j].size()) {
                                final String alternative = columns[j].elementAt(i).toString();
                                oddsSelector.alternativeIds[j] = Integer.parseInt(this.getField(alternative, 0));
                                oddsSelector.odds[j] = this.getField(alternative, 2);
                                oddsSelector.labels[j] = this.getField(alternative, 1);
                                oddsSelector.flags[j] = this.getField(alternative, 3).equals("1");
                            }
                        }
                    }
                    this.controller.insertRow(oddsSelector, LiveEventLoader.serverTime);
                    if (isNew) {
                        this.currentRound.entries.addElement(oddsSelector);
                    }
                }
                else {
                    // Past the longest column, i counts on into the fourth column, so i minus the
                    // longest column's size indexes the leftover alternative.
                    final String alternative = columns[3].elementAt(i - columns[longest].size()).toString();
                    final int altId;
                    AlternativeRow alternativeRow;
                    if ((alternativeRow = (AlternativeRow)this.findItem(this.currentRound.entries, betLine.rId, betLine.rowId, altId = Integer.parseInt(this.getField(alternative, 0)))) == null) {
                        alternativeRow = new AlternativeRow();
                        isNew = true;
                    }
                    alternativeRow.extraSpacing = altId;
                    alternativeRow.index = betLine.typeId;
                    alternativeRow.title = betLine.name;
                    alternativeRow.roundId = betLine.rId;
                    alternativeRow.objectNumber = betLine.rowId;
                    alternativeRow.subtitle = betLine.typeName;
                    alternativeRow.extraInfo = betLine.typeShortName;
                    alternativeRow.kind = betLine.minValue;
                    alternativeRow.column = betLine.maxValue;
                    alternativeRow.size = betLine.category;
                    alternativeRow.depth = betLine.multiplier;
                    alternativeRow.closeTime = betLine.stopTime;
                    alternativeRow.closeDate = betLine.stopDate;
                    alternativeRow.checksum = betLine.checksum;
                    alternativeRow.hasSubtitle = betLine.isLive;
                    alternativeRow.state = betLine.status;
                    alternativeRow.closed = betLine.first;
                    alternativeRow.resultKnown = betLine.issued;
                    if (i == 0 || betLine.isLive) {
                        alternativeRow.setInfoText(betLine.comment);
                    }
                    alternativeRow.alternativeId = Integer.parseInt(this.getField(alternative, 0));
                    alternativeRow.flags[0] = this.getField(alternative, 3).equals("1");
                    alternativeRow.label = this.getField(alternative, 1);
                    alternativeRow.odds = this.getField(alternative, 2);
                    this.controller.insertRow(alternativeRow, LiveEventLoader.serverTime);
                    if (isNew) {
                        this.currentRound.entries.addElement(alternativeRow);
                    }
                }
            }
        }
        else {
            // Each alternative becomes its own AlternativeRow keyed by the id in its field 0.
            for (int i = 0; i < alternatives.size(); ++i) {
                isNew = false;
                final int altId;
                AlternativeRow alternativeRow;
                if ((alternativeRow = (AlternativeRow)this.findItem(this.currentRound.entries, betLine.rId, betLine.rowId, altId = Integer.parseInt(this.getField(alternatives.elementAt(i).toString(), 0)))) == null) {
                    alternativeRow = new AlternativeRow();
                    isNew = true;
                }
                alternativeRow.extraSpacing = altId;
                alternativeRow.index = betLine.typeId;
                alternativeRow.title = betLine.name;
                alternativeRow.roundId = betLine.rId;
                alternativeRow.objectNumber = betLine.rowId;
                alternativeRow.subtitle = betLine.typeName;
                alternativeRow.extraInfo = betLine.typeShortName;
                alternativeRow.kind = betLine.minValue;
                alternativeRow.column = betLine.maxValue;
                alternativeRow.size = betLine.category;
                alternativeRow.depth = betLine.multiplier;
                alternativeRow.closeTime = betLine.stopTime;
                alternativeRow.closeDate = betLine.stopDate;
                if (i == 0 || betLine.isLive) {
                    alternativeRow.setInfoText(betLine.comment);
                }
                alternativeRow.alternativeId = Integer.parseInt(this.getField(alternatives.elementAt(i).toString(), 0));
                alternativeRow.flags[0] = this.getField(alternatives.elementAt(i).toString(), 3).equals("1");
                alternativeRow.label = this.getField(alternatives.elementAt(i).toString(), 1);
                alternativeRow.odds = this.getField(alternatives.elementAt(i).toString(), 2);
                alternativeRow.checksum = betLine.checksum;
                alternativeRow.hasSubtitle = betLine.isLive;
                alternativeRow.state = betLine.status;
                alternativeRow.closed = betLine.first;
                alternativeRow.resultKnown = betLine.issued;
                this.controller.insertRow(alternativeRow, LiveEventLoader.serverTime);
                if (isNew) {
                    this.currentRound.entries.addElement(alternativeRow);
                }
            }
        }
    }
    
    /**
     * Sets hasResult on every row of currentRound with the given round id and re-inserts each
     * changed row so the controller redraws it; currentRound and its entries must already exist.
     */
    public final void setHasResult(final int roundId, final boolean hasResult) {
        for (int i = 0; i < this.currentRound.entries.size(); ++i) {
            final BoardRow boardRow = (BoardRow)this.currentRound.entries.elementAt(i);
            if (boardRow.roundId == roundId) {
                boardRow.hasResult = hasResult;
                this.controller.insertRow(boardRow, LiveEventLoader.serverTime);
            }
        }
    }
    
    /**
     * Linear search for the first row matching round id, row id (objectNumber) and alternative id
     * (extraSpacing); null when none matches, which callers take as the signal to create a row.
     */
    private BoardRow findItem(final Vector rows, final int roundId, final int rowId, final int altId) {
        for (int i = 0; i < rows.size(); ++i) {
            final BoardRow boardRow = (BoardRow)rows.elementAt(i);
            if (boardRow.roundId == roundId && boardRow.objectNumber == rowId && boardRow.extraSpacing == altId) {
                return boardRow;
            }
        }
        return null;
    }
    
    /**
     * Splits alternatives by the score in field 1, read as two integers around the first '-':
     * "2-1" goes to column 0, "1-1" to column 1, "0-2" to column 2. A label without '-' or with a
     * non-numeric side throws inside the try and lands in column 3, which is why four columns are
     * returned.
     */
    private Vector[] splitByScore(final Vector vector) {
        final Vector[] array = { new Vector(), new Vector(), new Vector(), new Vector() };
        for (int i = 0; i < vector.size(); ++i) {
            final String string = vector.elementAt(i).toString();
            final String score = this.getField(string, 1).trim();
            try {
                final int home = Integer.parseInt(score.substring(0, score.indexOf("-")));
                final int away = Integer.parseInt(score.substring(score.indexOf("-") + 1, score.length()));
                if (home > away) {
                    array[0].addElement(string);
                }
                else if (home == away) {
                    array[1].addElement(string);
                }
                else {
                    array[2].addElement(string);
                }
            }
            catch (Exception ex) {
                array[3].addElement(string);
            }
        }
        return array;
    }
    
    /**
     * Builds the round list from a list reply. Outside live mode a fixed record with round id 1 is
     * added first; then hot_evs, sp and lg elements set the path under which later ev records are
     * grouped, each ev becomes a BetRecord shown at once, guide_text sets controller timeouts, and
     * livespel_header carries the list version. The result code maps to controller codes as in
     * parseEvents, except that success gives 1.
     */
    private void parseList(final byte[] array) {
        int code = -1;
        try {
            final XmlReader xmlReader = new XmlReader(array);
            String sport = "";
            String path = "";
            String lastDay = "";
            boolean firstSport = true;
            String version = "0";
            final BetRecord allGames = new BetRecord();
            if (!MixenController.liveMode) {
                allGames.path = "";
                allGames.text = "Alla 1X2-spel";
                allGames.roundId = 1;
                this.items.addElement(allGames);
                this.controller.showList(this.items);
            }
            while (xmlReader.next() != 1) {
                if (xmlReader.eventType != 2) {
                    continue;
                }
                if (xmlReader.isTag("svsxml")) {
                    // Unlike parseEvents, every svsxml element here overwrites serverTime.
                    LiveEventLoader.serverTime = xmlReader.getAttribute("time");
                }
                if (xmlReader.isTag("result")) {
                    code = xmlReader.getIntAttribute("code");
                }
                else if (xmlReader.isTag("hot_evs")) {
                    // A hot_evs element without an n attribute gets the path "Dagens Heta".
                    if ((path = xmlReader.getAttribute("n")) == null) {
                        path = "Dagens Heta";
                    }
                }
                else if (xmlReader.isTag("sp")) {
                    // The sport only prefixes later lg paths; the current path changes at the next
                    // lg.
                    sport = "Välj sport/" + xmlReader.getAttribute("n");
                    if (!firstSport) {
                        continue;
                    }
                    firstSport = false;
                }
                else if (xmlReader.isTag("lg")) {
                    // Events after an lg element are grouped under sport/league.
                    path = sport + "/" + xmlReader.getAttribute("n");
                }
                else if (xmlReader.isTag("ev")) {
                    final BetRecord betRecord = new BetRecord();
                    if (MixenController.liveMode) {
                        try {
                            final String startTime;
                            // In live mode events are grouped by day instead: the part of m_st
                            // before the first space is compared with the previous event's day
                            // and, when it changes, the path becomes LIVESPEL followed by IDAG if
                            // serverTime contains that day, or by the day itself. Any failure here
                            // leaves the path as it was.
                            final String day = (startTime = xmlReader.getAttribute("m_st")).substring(0, startTime.indexOf(" "));
                            if (!day.equals(lastDay)) {
                                String dayText;
                                if (LiveEventLoader.serverTime.indexOf(day) >= 0) {
                                    dayText = "IDAG";
                                }
                                else {
                                    dayText = day;
                                }
                                path = "LIVESPEL " + dayText;
                                lastDay = day;
                            }
                        }
                        catch (Exception ex) {}
                    }
                    betRecord.path = path;
                    betRecord.text = xmlReader.getAttribute("n");
                    betRecord.roundId = xmlReader.getIntAttribute("r_id");
                    final short status;
                    // Only positive status values are copied; 0 or less leaves the record's status
                    // as constructed.
                    if ((status = (short)xmlReader.getIntAttribute("status")) > 0) {
                        betRecord.status = status;
                    }
                    betRecord.startTime = xmlReader.getAttribute("m_st");
                    // version is the v of the last livespel_header read before this event, or "0"
                    // if none was.
                    betRecord.version = version;
                    boolean isNew = true;
                    int insertAt = this.items.size();
                    // In live mode an existing record with the same round id is replaced at its
                    // position, or dropped when the new status is 3 or more and not 12. For a new
                    // record, insertAt becomes the first position whose start time is later,
                    // keeping items in start order: with starts 10:00 and 12:00, an 11:00 event
                    // goes to index 1; with none later it is appended.
                    if (MixenController.liveMode) {
                        for (int i = 0; i < this.items.size(); ++i) {
                            final BetRecord other = (BetRecord)this.items.elementAt(i);
                            if (other.roundId == betRecord.roundId) {
                                isNew = false;
                                this.items.removeElementAt(i);
                                if (betRecord.status >= 3 && betRecord.status != 12) {
                                    break;
                                }
                                this.items.insertElementAt(betRecord, i);
                                break;
                            }
                            else if (betRecord.startTime.length() > 0 && other.startTime.length() > 0 && AppUtils.parseDate(betRecord.startTime).getTime() < AppUtils.parseDate(other.startTime).getTime() && insertAt == this.items.size()) {
                                insertAt = i;
                            }
                        }
                    }
                    // New records are kept only with status below 3 or equal to 12, the same rule
                    // that drops existing ones.
                    if (isNew && (betRecord.status < 3 || betRecord.status == 12)) {
                        this.items.insertElementAt(betRecord, insertAt);
                    }
                    // The controller is refreshed after every event so the list grows while
                    // parsing.
                    this.controller.showList(this.items);
                }
                else if (xmlReader.isTag("guide_text")) {
                    try {
                        final int type = xmlReader.getIntAttribute("type");
                        final String text;
                        // Example: text ending in "#30" calls setTimeout(type, 30); without '#'
                        // indexOf returns -1 and the whole text is parsed, and any failure skips
                        // the element.
                        this.controller.setTimeout(type, Integer.parseInt((text = xmlReader.getText().trim()).substring(text.indexOf("#") + 1)));
                    }
                    catch (Exception ex2) {}
                }
                else {
                    if (!xmlReader.isTag("livespel_header")) {
                        continue;
                    }
                    // An unchanged version stops parsing at once with code -2, which the
                    // controller receives as code 7; records already parsed stay in items.
                    version = xmlReader.getAttribute("v");
                    if (version.equals(LiveEventLoader.lastVersion)) {
                        code = -2;
                        break;
                    }
                    LiveEventLoader.lastVersion = version;
                }
            }
            this.items.trimToSize();
        }
        catch (Exception ex3) {
            code = -1;
        }
        if (code == 0) {
            this.controller.handleCode(1);
        }
        else if (code == -2) {
            this.controller.handleCode(7);
        }
        else if (code == 20004) {
            this.controller.handleCode(5);
        }
        else {
            this.controller.handleCode(4);
        }
    }
    
    // Returns the n-th ';'-separated field of s.
    private String getField(String s, final int n) {
        // Skips n separators and cuts at the next one, e.g. n = 2 on "7;Home;2.10;1" gives "2.10".
        // With fewer fields indexOf returns -1 and substring(0) keeps the rest, so the last field
        // is returned; for n = 0 a leading empty field is skipped rather than returned.
        int count = 1;
        do {
            final int index = s.indexOf(";");
            if (n == 0 && index > 0) {
                return s.substring(0, index);
            }
            s = s.substring(index + 1);
        } while (++count <= n);
        final int index2;
        if ((index2 = s.indexOf(";")) > 0) {
            s = s.substring(0, index2);
        }
        return s;
    }
    
    /**
     * Linear search of items by round id; null when absent, which loadRound reports as code 6 and
     * addDetail treats as no round 1.
     */
    private BetRecord findRound(final int roundId) {
        for (int i = 0; i < this.items.size(); ++i) {
            final BetRecord betRecord;
            if ((betRecord = (BetRecord)this.items.elementAt(i)).roundId == roundId) {
                return betRecord;
            }
        }
        return null;
    }
    
    static {
        // Gives the shared field its initial "0" at class load; each constructor sets it again.
        LiveEventLoader.lastVersion = "0";
    }
}

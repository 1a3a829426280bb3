/*
 * Builds and refreshes trees of game and match data from XML replies to requests sent through
 * ServerGateway. Each request method records a request kind in state before sending, passing this
 * object as handler. onResponse then picks the parser by that kind: live and retry updates and the
 * previous day's results go to parseResults, product lists to parseSportTree and placed bets to
 * parseHistory. parseSportTree and parseHistory reuse MatchState objects already in matchList by
 * round id, and the parsers add each MatchState they make to it. After each reply the constructor
 * callback or the public listener is notified and busy is cleared. An optional background thread
 * repeats the live update at a set interval.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Fetches and maintains live game event data from the server.
 * <p>
 * Supports multiple request modes: full event list, product-specific games,
 * history, previous day and incremental updates with retry logic. Parses XML
 * responses into a tree of sports, events, and match rows.
 */
public final class GameEventPoller implements ResponseHandler {

    /**
     * Server-adjusted clock text (HH:mm) of the last live or retry reply, set after the header
     * scan even when the version did not change and nothing was parsed.
     */
    public String timeStamp = "";
    /**
     * Sport nodes built by parseResults for live data; each holds event rows whose children are
     * match rows.
     */
    public Vector activeGames;
    /**
     * Trees with one root per sport-tree parse; requestGamesByProduct only asks the server while
     * this is empty, so it is filled once.
     */
    public Vector productGames;

    // Request types, remembered so the response can be parsed accordingly
    private static final byte STATE_FULL = 0;
    private static final byte STATE_SPORT = 1;
    private static final byte STATE_HISTORY = 2;
    private static final byte STATE_RETRY = 3;
    private static final byte STATE_PREVIOUS = 4;

    // Event types reported by the XML reader
    private static final int END_OF_MESSAGE = 1;
    /**
     * Values compared with XmlReader.eventType; next() returning END_OF_MESSAGE ends every parse
     * loop.
     */
    private static final int TAG_START = 2;
    private static final int TAG_END = 3;

    /**
     * Each request overwrites state, so a reply is parsed by the kind of the most recent request;
     * a second request sent before the first reply arrives changes how that reply is read.
     */
    private byte state = STATE_FULL;
    /**
     * Set by startRefresh so the next reply is reported to the constructor callback instead of
     * listener; cleared once used.
     */
    private boolean forceRefresh = false;
    /**
     * Non-null while a poll thread runs; the thread clears it itself on exit, which lets
     * setPollInterval start a new one.
     */
    private Thread pollThread = null;
    /**
     * MatchState objects appended by all three parsers, searched linearly by round id in
     * findMatch.
     */
    private Vector matchList;
    /**
     * Bet-history trees, one root per parseHistory call; requested only while empty.
     */
    public Vector historyGames;
    /**
     * Rebuilt on each accepted live or retry update: a header item followed by the match rows
     * whose data changed, or during a retry also open matches with a score.
     */
    public Vector latestResults;
    /**
     * Sport trees for the previous day's results; findSport writes here instead of activeGames
     * while state is STATE_PREVIOUS.
     */
    public Vector previousGames;
    /**
     * Version of the last accepted live update, sent in each live request; while it is zero
     * parseResults adds no changed rows to latestResults.
     */
    private int latestVersion;
    /**
     * Retries since the last accepted update; requestGameEventsRetry sends only while it is below
     * one, and onResponse resets it after a parse.
     */
    private int retryCount;
    /**
     * Raised when a match changes after the first load; read and cleared by consumeNewEvents.
     */
    private boolean hasNewEvents;
    public int requestCount;
    /**
     * Set by every public trigger method and cleared when the reply is handled, when onResult
     * reports an error, or when a one-time list request finds its data already loaded.
     */
    public boolean busy;
    /**
     * Loop condition of the poll thread; clearing it lets the thread exit after its current sleep.
     */
    private boolean pollingEnabled;
    /**
     * Sleep between polls, read again on every loop so a new value applies from the next sleep.
     */
    private int pollIntervalMs;

    /**
     * Product ids sent by requestGamesByProduct, one request element per id.
     */
    private int[] productIds = new int[]{1, 2, 4, 5, 30};
    /**
     * Products listed in the history request and also the filter parseHistory applies to each bet.
     */
    private int[] historyProductIds = new int[]{1, 2, 4, 5, 30, 32};

    /**
     * Receives the completion notice after startRefresh; every other reply goes to listener.
     */
    private Callback callback;
    /**
     * Set by the caller after construction and called without a null check, so it must be set
     * before refreshGameEvents or any reply not started by startRefresh.
     */
    public Callback listener;

    /**
     * Width passed to font.truncateToWidth: team names get half of it, action names it minus 35.
     */
    private int columnWidth;
    /**
     * True until the first parseResults call completes; while true, changes are not flagged and
     * the server clock offset is taken from each live header.
     */
    private boolean firstLoad;
    /**
     * Server time text from the time attribute of the svsxml element; parsed by AppUtils.parseDate
     * for the clock offset and the previous-day request.
     */
    private String currentDate;
    /**
     * Server time minus local time, added to the local clock by currentTimeText.
     */
    private long timeOffsetMs;
    /**
     * Sent in the nextver element when fullVersionRequested is set; after such an update it
     * becomes latestVersion plus one.
     */
    private String nextVersionText;
    /**
     * When true, requests carry nextver, every reply is parsed and latestVersion steps up by one
     * instead of taking the server's value.
     */
    private boolean fullVersionRequested;

    /** Creates a poller with the given column width and completion callback */
    public GameEventPoller(int colWidth, Callback callback) {
        // All trees start empty and polling is off; the interval defaults to 30 seconds until
        // setPollInterval is called.
        matchList = new Vector();
        activeGames = new Vector();
        productGames = new Vector();
        historyGames = new Vector();
        latestResults = new Vector();
        previousGames = new Vector();
        latestVersion = 0;
        retryCount = 0;
        hasNewEvents = false;
        requestCount = 0;
        busy = false;
        pollingEnabled = false;
        pollIntervalMs = 30000;
        nextVersionText = "full";
        this.columnWidth = colWidth;
        firstLoad = true;
        currentDate = "";
        timeOffsetMs = 0L;
        this.callback = callback;
    }

    /** Fetches all current game events from the server */
    private void requestGameEvents() {
        // The kind is set before sending so onResponse parses the reply as a live update.
        state = STATE_FULL;
        String request = null;

        // Both forms ask with full_version and the last accepted version; the first also names the
        // next version.
        if (fullVersionRequested) {
            request = "<get_gameevents ver=\"1.0\"><full_version /><ver>" +
                      latestVersion + "</ver>" +
                      "<nextver>" + nextVersionText + "</nextver></get_gameevents>";
        } else {
            request = "<get_gameevents ver=\"1.0\"><full_version /><ver>" +
                      latestVersion + "</ver></get_gameevents>";
        }
        ServerGateway.getInstance().sendRequest(request, this);
    }

    /** Fetches games by product ID */
    private void requestGamesByProduct() {
        state = STATE_SPORT;

        // The product list is only loaded once
        if (productGames.size() <= 0) {
            // All product requests go out in one message, one get_games_by_product element per id
            // in productIds order.
            StringBuffer stringbuffer = new StringBuffer();

            for (int i = 0; i < productIds.length; i++) {
                stringbuffer.append("<get_games_by_product ver=\"1.0\">" +
                                    "<product_id>");
                stringbuffer.append(productIds[i]);
                stringbuffer.append("</product_id></get_games_by_product>");
            }
            ServerGateway.getInstance().sendRequest(stringbuffer.toString(),
                                                    this);
        } else {
            // Nothing is sent, so no reply will clear busy; it is cleared here instead.
            busy = false;
        }
    }

    /** Fetches game history */
    private void requestGamesByHistory() {
        state = STATE_HISTORY;

        // The history is only loaded once
        if (historyGames.size() <= 0) {
            StringBuffer stringbuffer = new StringBuffer();
            // The request lists every history product and asks for entries from 0 with a count of
            // 50 in next order.
            stringbuffer.append(
                "<get_games_by_history " +
                "ver=\"1.0\"><type>active</type><media>all</media>" +
                "<product_list>");

            for (int i = 0; i < historyProductIds.length; i++) {
                stringbuffer.append("<product>");
                stringbuffer.append(historyProductIds[i]);
                stringbuffer.append("</product>");
            }

            stringbuffer.append(
                "</product_list><from>0</from>" +
                "<count>");
            stringbuffer.append(50);
            stringbuffer.append("</count>" +
                                "<order>next</order></get_games_by_history>");

            ServerGateway.getInstance().sendToHandler(stringbuffer.toString(),
                                                      this);
        } else {
            busy = false;
        }
    }

    /** Retries a missed update using current version minus retry count */
    private void requestGameEventsRetry() {
        state = STATE_RETRY;

        // The request asks for the version before the last accepted one, e.g. latestVersion 12
        // with retryCount raised to 1 gives ver 11.
        if (retryCount < 1) {
            retryCount++;
            String retryText = "<get_gameevents ver=\"1.0\"><ver>" +
                               (latestVersion-retryCount) + "</ver></get_gameevents>";
            ServerGateway.getInstance().sendRequest(retryText, this);
        }
    }

    /** Fetches the previous gaming day's results */
    private void requestPreviousGameEvents() {
        // Sends the day before the server date as year-month-day with two-digit month and day.
        state = STATE_PREVIOUS;
        Date date = AppUtils.parseDate(currentDate);
        date.setTime(date.getTime() - 86400000L);  // subtract 1 day
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String yearStr = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar months are zero-based, hence the plus one.
        String monthStr = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String dayStr = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        // Pad to 2 digits
        monthStr = monthStr.length() == 2 ? monthStr : "0" + monthStr;
        dayStr = dayStr.length() == 2 ? dayStr : "0" + dayStr;
        // With month index 2 and day 9 the padded parts are 03 and 09, giving year-03-09.
        String prevDate = yearStr + "-" + monthStr + "-" + dayStr;
        String requestText = "<get_previous_gameevents ver=\"1.0\"><gamedate>" +
                             prevDate + "</gamedate></get_previous_gameevents>";
        ServerGateway.getInstance().sendRequest(requestText, this);
    }

    // --- Public trigger methods ---

    public final void startRefresh() {
        // The flag must be set before sending, since onResponse reads it when the reply arrives.
        forceRefresh = true;
        busy = true;
        requestGameEvents();
    }

    /**
     * Notifies listener before sending, so it hears once when the update starts and again from
     * onResponse after the reply; the poll thread calls this method.
     */
    public final void refreshGameEvents() {
        busy = true;
        listener.onResult(this, true);
        requestGameEvents();
    }

    public final void refreshProducts() {
        busy = true;
        requestGamesByProduct();
    }

    public final void refreshHistory() {
        busy = true;
        requestGamesByHistory();
    }

    public final void retryGameEvents() {
        busy = true;
        requestGameEventsRetry();
    }

    public final void refreshPrevious() {
        busy = true;
        requestPreviousGameEvents();
    }

    /**
     * Read-and-clear: returns whether a match changed since the last call and resets the flag, so
     * each change is reported once.
     */
    public final boolean consumeNewEvents() {
        boolean result = hasNewEvents;
        hasNewEvents = false;
        return result;
    }

    public final void resetRequestCount() {
        requestCount = 0;
    }

    // --- Polling thread ---

    public final void setPollInterval(int intervalMs) {
        // The new interval and flag are picked up by a running thread; a new thread starts only
        // when none is running, so calling this after stopPolling but before the old thread wakes
        // keeps that thread going.
        pollIntervalMs = intervalMs;
        pollingEnabled = true;
        if (pollThread == null) {
            startPollThread();
        }
    }

    private void startPollThread() {
        // The thread sleeps first, so the first poll comes one interval after start.
        pollThread = new Thread() {
            public final void run() {
                while (pollingEnabled) {
                    try {
                        Thread.sleep(pollIntervalMs);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the sleep short; the loop then goes on to the
                        // poll check.
                        e.printStackTrace();
                    }
                    // No poll while another request waits for its response
                    if (pollingEnabled && !ServerGateway.getInstance().busy) {
                        // requestCount counts the updates fired here.
                        refreshGameEvents();
                        requestCount++;
                    }
                }
                // Clearing the reference on exit lets setPollInterval start a fresh thread.
                pollThread = null;
            }
        };
        pollThread.start();
    }

    public final void stopPolling() {
        // The thread wakes from its current sleep, rechecks the flag, skips the poll and ends.
        pollingEnabled = false;
    }

    // --- Time tracking ---

    private void updateTimeOffset() {
        // Example: server time 10:05:00 while the local clock reads 10:00:00 gives an offset of
        // 300000 ms.
        timeOffsetMs = AppUtils.parseDate(currentDate).getTime() -
                       System.currentTimeMillis();
    }

    public final String currentTimeText() {
        Calendar calendar = Calendar.getInstance();
        // Shows the server's clock: with an offset of 300000 ms a local 10:30 is shown as 10:35.
        calendar.setTime(new Date(System.currentTimeMillis() + timeOffsetMs));
        String hourStr = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minuteStr = String.valueOf(calendar.get(Calendar.MINUTE));
        hourStr = padTwo(hourStr);
        minuteStr = padTwo(minuteStr);
        return hourStr + ":" + minuteStr;
    }

    private static String padTwo(String s) {
        // Only one-character values are padded: 7 becomes 07, 12 stays 12.
        if (s.length() == 1) s = "0" + s;
        return s;
    }

    // --- Response handling ---

    public final void onResponse(byte[] xmlData) {
        // Any exception while parsing is logged and the rest of that reply is dropped, but the
        // completion notice and the clearing of busy below still run.
        try {
            XmlReader reader = new XmlReader(xmlData);
            // Live and retry replies begin with a header scan that stops at the first result or
            // mlist element; the reader, left there, is handed on to parseResults.
            if (state == STATE_FULL || state == STATE_RETRY) {
                int newVersion = 0;

                while (reader.next() != END_OF_MESSAGE) {
                    if (reader.eventType == TAG_START) {
                        // The svsxml element carries the server time; the clock offset is taken
                        // only before the first load completes.
                        if (reader.isTag("svsxml")) {
                            currentDate = reader.getAttribute("time");
                            if (firstLoad) {
                                updateTimeOffset();
                            }
                        }
                        // A result element leaves newVersion equal to latestVersion, so the update
                        // is skipped unless a retry or full-version request is pending; its code
                        // and text are read only to move past them.
                        if (reader.isTag("result")) {
                            reader.getIntAttribute("code");
                            reader.getText();
                            newVersion = latestVersion;
                        } else if (reader.isTag("mlist")) {
                            // Example: latestVersion 7 and mlist ver 9 lead to a parse and then
                            // latestVersion 9.
                            newVersion = reader.getIntAttribute("ver");
                        } else {
                            // Elements before result or mlist, including svsxml, are passed over;
                            // break ends the scan once one of the two is found.
                            continue;
                        }
                        break;
                    }
                }
                // Equal or older versions are ignored unless a retry or full-version request
                // forces the parse.
                if (latestVersion < newVersion || retryCount > 0 || fullVersionRequested) {
                    if (fullVersionRequested) {
                        latestVersion++;
                        nextVersionText = "" + (latestVersion + 1);
                    }
                    // latestResults is rebuilt from a fresh header node; parseResults appends
                    // changed match rows after it.
                    latestResults.removeAllElements();
                    SelectionItem root = new SelectionItem();
                    root.setLabel(0, "Senaste m\u00E5len ");
                    root.expanded = true;
                    latestResults.addElement(root);
                    parseResults(reader);
                    // latestVersion moves only after parseResults returns, so a failed parse
                    // leaves the old version to be requested again.
                    if (!fullVersionRequested) {
                        latestVersion = newVersion;
                    }
                    // A completed parse ends the retry cycle, allowing a new retry later.
                    retryCount = 0;
                }
                timeStamp = currentTimeText();
            } else if (state == STATE_SPORT) {
                parseSportTree(reader);
            } else if (state == STATE_HISTORY) {
                parseHistory(reader);
            } else if (state == STATE_PREVIOUS) {
                parseResults(reader);
            }
        } catch (Exception ex) {
            ConsoleLog.messageFor(ex);
        }
        // One notice per reply: the constructor callback after startRefresh, the listener
        // otherwise.
        if (forceRefresh) {
            forceRefresh = false;
            callback.onResult(this, true);
        } else {
            listener.onResult(this, true);
        }
        // busy is cleared after the notice, so the receiver still sees it set.
        busy = false;
    }

    // --- Parsing methods ---

    /** Parses a sport tree response, organizing games into product groups */
    private int parseSportTree(XmlReader xmlReader) throws IOException {
        // Builds one root with a row per product element and a match row for each row or round
        // element under it; the code from a result element is returned, and onResponse does not
        // use it.
        int result = -1;

        SelectionItem root = new SelectionItem();
        root.setLabel(0, "Spel");
        root.expanded = true;
        // The root is appended, not replacing earlier roots.
        productGames.addElement(root);
        SelectableRow selnode = null;
        int productIndex = -1;
        String productInfo = "";

        while (xmlReader.next() != END_OF_MESSAGE) {
            if (xmlReader.eventType == TAG_START) {
                if (xmlReader.isTag("result")) {
                    result = xmlReader.getIntAttribute("code");
                } else if (xmlReader.isTag("get_games_by_product_response")) {
                    continue;
                }
                if (xmlReader.isTag("product")) {
                    // productIndex becomes the row id: the first product gets 0, the next 1, and
                    // so on.
                    productIndex++;
                    selnode = new SelectableRow();
                    productInfo = xmlReader.getAttribute("product_name");
                    // The name is cut before the first occurrence of omg unless it sits at the
                    // very start; a nr attribute, when present, is appended after a space.
                    if (productInfo.indexOf("omg") > 0) {
                        productInfo = productInfo.substring(0, productInfo.indexOf("omg"));
                    }
                    String productNumber = xmlReader.getAttribute("nr");
                    if (productNumber != null) {
                        productInfo = productInfo + " " + productNumber;
                    }
                    selnode.setRowData(productIndex, productInfo, "");
                    root.addChild(selnode);
                    continue;
                }
                if (xmlReader.isTag("row") || xmlReader.isTag("round")) {
                    // Row and round elements need a product element before them, since their match
                    // rows are added to the latest product row.
                    int matchId = xmlReader.getIntAttribute("match_id");
                    int rowId = xmlReader.getIntAttribute("id");
                    String homeName = xmlReader.getAttribute("home");
                    String awayName = xmlReader.getAttribute("away");
                    String startText = xmlReader.getAttribute("start");
                    // Only the first ten characters of start are kept before dayMonth formats
                    // them, so start must be at least that long.
                    startText = startText.substring(0, 10);
                    startText = AppUtils.dayMonth(startText);
                    MatchState matchdata;
                    // A match already known by round id is reused with its stored name and start;
                    // otherwise the name joins both team names, each truncated to half the column
                    // width, with a hyphen.
                    if ((matchdata = findMatch(matchId)) == null) {

                        int colWidth = columnWidth / 2;
                        homeName = GraphicsResources.font.truncateToWidth(homeName,
                                                  colWidth);
                        awayName = GraphicsResources.font.truncateToWidth(awayName,
                                                  colWidth);
                        String matchName = homeName + "-" + awayName;
                        matchdata = new MatchState();
                        matchdata.set(matchId, startText, matchName);
                        matchList.addElement(matchdata);
                    }
                    MatchNode matchRow = new MatchNode(matchdata);
                    // Rows of products whose name starts with either prefix keep no row number;
                    // all others show the row id.
                    if (productInfo.startsWith("Mixen") || productInfo.startsWith("Bomben")) {
                    } else {
                        matchRow.rowNumber = rowId;
                    }
                    selnode.addChild(matchRow);
                    continue;
                }
            }
        }
        return result;
    }

    /** Parses game history response with selection combination details */
    private int parseHistory(XmlReader xmlReader) throws IOException {
        // Walks bet elements in order: each supported bet adds a row under a new root, its object,
        // sel, row and selection elements add or fill match rows under it, and its closing tag
        // completes the row label and combined odds. Per-bet values such as type, odds list, match
        // index and system info sit in the locals below and are reset when a new bet starts.
        int result = -1;

        SelectionItem root = new SelectionItem();
        root.setLabel(0, "Betalda spel");
        root.expanded = true;
        historyGames.addElement(root);
        SelectableRow selnode = null;
        MatchNode matchrow = null;
        Vector oddsList = new Vector();
        int numRows = 0;
        String productInfo = "";
        int nodeType = 0;
        boolean isSupportedProduct = false;
        int type = 0;
        int matchIndex = 0;
        String typeName = "";
        String systemInfo = "";
        String gameDate = "";
        StringBuffer homeBuffer = new StringBuffer();
        StringBuffer awayBuffer = new StringBuffer();

        while (xmlReader.next() != END_OF_MESSAGE) {
            nodeType = xmlReader.eventType;
            if (nodeType == TAG_START) {
                if (xmlReader.isTag("result")) {
                    result = xmlReader.getIntAttribute("code");                }
                else if (xmlReader.isTag("details")) {
                    // The date from details is used as the second text of every following bet row
                    // until the next details element.
                    gameDate = xmlReader.getAttribute("time");
                    gameDate = AppUtils.compactDate(gameDate);
                    continue;
                }
                else if (xmlReader.isTag("bet")) {
                    // Only bets on the supported products are shown
                    isSupportedProduct = false;
                    // A bet counts as supported when its product_id appears in historyProductIds;
                    // the flag then gates all of the bet's child elements and its closing tag.
                    int tempProductId = xmlReader.getIntAttribute("product_id");
                    int i = 0;
                    while (i < historyProductIds.length) {
                        if (historyProductIds[i] == tempProductId) {
                            isSupportedProduct = true;
                        }
                        i++;
                    }
                    if (!isSupportedProduct) {
                        continue;
                    }
                    // Reset per bet: matchIndex numbers sel and row elements from 1, and odds
                    // collected into the new list feed the total at the closing bet tag.
                    type = 0;
                    oddsList = new Vector();
                    matchIndex = 1;
                    systemInfo = xmlReader.getAttribute("system_info");
                    numRows = xmlReader.getIntAttribute("num_rows");
                    // A completed_draws value of 1 shows the formatted total win amount; any other
                    // value shows the fixed text below.
                    boolean resultStatus = xmlReader.getIntAttribute("completed_draws") == 1;
                    productInfo = xmlReader.getAttribute("product_info");
                    selnode = new SelectableRow();
                    // The row id is -1 and the game date is the row's second text.
                    selnode.setRowData( -1, productInfo, gameDate);
                    selnode.stake = xmlReader.getAttribute("bet_amount");
                    String winAmount = xmlReader.getAttribute("total_win_amount");
                    if (resultStatus) {
                        selnode.winnings = AppUtils.formatKronor(winAmount);
                    }
                    else {
                        selnode.winnings = "Resultat ej fastst\u00E4llt";
                    }
                    root.addChild(selnode);
                    continue;
                }
                else if (!isSupportedProduct) {
                    // The elements of a bet on another product are skipped with it
                    continue;
                }
                else if (xmlReader.isTag("object")) {
                    // The label comes from event_name, then name, and failing both from the
                    // truncated team names; only in that last case are the home and away buffers
                    // restarted, which needs each truncated name to have at least three
                    // characters.
                    int matchId = xmlReader.getIntAttribute("match_id");
                    int eventIndex = xmlReader.getIntAttribute("nr");
                    String matchLabel = xmlReader.getAttribute("event_name");
                    type = xmlReader.getIntAttribute("type");
                    typeName = xmlReader.getAttribute("tp_n_s");
                    if (matchLabel == null) {
                        matchLabel = xmlReader.getAttribute("name");
                    }
                    if (matchLabel == null) {
                        String homeName = xmlReader.getAttribute("home_name");
                        String awayName = xmlReader.getAttribute("away_name");
                        int colWidth = columnWidth / 2;
                        homeName = GraphicsResources.font.truncateToWidth(homeName, colWidth);
                        awayName = GraphicsResources.font.truncateToWidth(awayName, colWidth);
                        matchLabel = homeName + "-" + awayName;
                        homeBuffer = new StringBuffer(homeName.substring(0, 3) + " (");
                        awayBuffer = new StringBuffer(awayName.substring(0, 3) + " (");
                    }
                    MatchState matchdata = null;
                    // Ids of zero or less are not looked up, so such objects always get a new
                    // MatchState.
                    if (matchId > 0) {
                        matchdata = findMatch(matchId);
                    }
                    if (matchdata == null) {
                        matchdata = new MatchState();
                        matchdata.set(matchId, "", matchLabel);
                        matchList.addElement(matchdata);
                    }
                    matchrow = new MatchNode(matchdata);
                    // The handicap suffix is added only for type 6 objects and only when
                    // columnWidth exceeds 100.
                    if (type == 6 && columnWidth > 100) {
                        matchrow.suffix = " (Hcp " + xmlReader.getAttribute("hcp") + ")";
                    }
                    if (productInfo.startsWith("Mixen") || productInfo.startsWith("Bomben")) {
                    }else{
                        matchrow.rowNumber = eventIndex;
                    }
                    selnode.addChild(matchrow);
                    continue;
                }
                else if (xmlReader.isTag("sel") ||
                         xmlReader.isTag("row")) {
                    int matchid;
                    // Elements with match_id 0 add no row and do not advance matchIndex.
                    if ( (matchid = xmlReader.getIntAttribute("match_id")) != 0){
                        // Names come from home_name and away_name, falling back to home and away.
                        String home = xmlReader.getAttribute("home_name");
                        String away = xmlReader.getAttribute("away_name");
                        if(home==null){
                            home = xmlReader.getAttribute("home");
                        }
                        if(away==null){
                            away = xmlReader.getAttribute("away");
                        }

                        String startText = xmlReader.getAttribute("start");
                        startText = startText.substring(0, 10);
                        startText = AppUtils.dayMonth(startText);
                        MatchState matchdata;
                        if ( (matchdata = findMatch(matchid)) == null) {

                            int colWidth = columnWidth / 2;
                            home = GraphicsResources.font.truncateToWidth(home, colWidth);
                            away = GraphicsResources.font.truncateToWidth(away, colWidth);
                            String matchName = home + "-" + away;
                            matchdata = new MatchState();
                            matchdata.set(matchid, startText, matchName);
                            matchList.addElement(matchdata);
                        }
                        matchrow = new MatchNode(matchdata);
                        // Row numbers depend on the product label: two prefixes take the running
                        // matchIndex, so the third numbered match of a bet shows 3; one takes the
                        // id attribute and marks an X pick with a trailing star; the rest get no
                        // number.
                        if (productInfo.startsWith("Stryktipset") || productInfo.startsWith("Europatipset")) {
                                matchrow.rowNumber = matchIndex;
                        }else if (productInfo.startsWith("M\u00E5ltipset")) {
                                matchrow.rowNumber = xmlReader.getIntAttribute("id");
                                matchrow.suffix = xmlReader.getText().equals(
                                    "X") ? " *" : "";
                        }
                        matchIndex++;
                        // The picked signs are shown for sel elements unless the system info
                        // starts with Enkelrad and the bet has more than one row.
                        if (xmlReader.isTag("sel") &&
                            (!systemInfo.startsWith("Enkelrad") || numRows <= 1)) {
                            String fullText = xmlReader.getText();
                            String selection;
                            // Text with an M after its first character is cut there: 1XM becomes
                            // (1X)M and anything after the M is dropped; other text is just
                            // wrapped, so 1X becomes (1X).
                            if (fullText.indexOf("M") > 0) {
                                selection = "(" +
                                    fullText.substring(0, fullText.indexOf("M")) +
                                    ")M";
                            }
                            else {
                                selection = "(" + fullText + ")";
                            }
                            matchrow.selection = selection;
                        }
                        selnode.addChild(matchrow);
                    }
                    continue;
                }
                else if (xmlReader.isTag("selection")) {
                    // Only selections with an odds attribute count; the odds join the list passed
                    // to AppUtils.oddsProduct at the closing bet tag, and the selection text
                    // replaces that of the current match row.
                    String odds = xmlReader.getAttribute("odds");
                    if (odds != null) {
                        oddsList.addElement(odds);
                        String selection = xmlReader.getAttribute("name");
                        if (selection == null) {
                            selection = "(" + xmlReader.getText() + ")";
                        }
                        // A non-zero type from the preceding object adds its type name, so
                        // selection X with type name T gives T (X).
                        if (type != 0) {
                            selection = typeName + " (" + selection + ")";
                        }
                        matchrow.selection = selection;
                        continue;
                    }
                    continue;
                }
                else if (xmlReader.isTag("home")) {
                    // Alternatives arrive semicolon-separated and are appended comma-separated:
                    // alts 1;2 after a home name beginning Abc gives Abc (1,2.
                    String alts = xmlReader.getAttribute("alts");
                    alts = alts.replace(';', ',');
                    homeBuffer.append(alts);
                    continue;
                }
                else if (xmlReader.isTag("away")) {
                    String alts = xmlReader.getAttribute("alts");
                    alts = alts.replace(';', ',');
                    awayBuffer.append(alts);
                    continue;
                }
                continue;
            }
            if (nodeType == TAG_END) {
                // Closing a supported bet completes its row; closing an unsupported one does
                // nothing.
                if (xmlReader.isTag("bet")) {
                    if (!isSupportedProduct) {
                        continue;
                    }
                    String[] oddsArr = new String[oddsList.size()];
                    oddsList.copyInto(oddsArr);
                    // Multi-row bets of that system are shown as E plus the row count, e.g. 4 rows
                    // give E4; the system text is then appended to the row label after a comma.
                    if (systemInfo.startsWith("Enkelrad") &&
                        numRows > 1) {
                        systemInfo = "E" + numRows;
                    }
                    selnode.label = selnode.getLabel() + ", " + systemInfo;
                    // The collected odds are combined by AppUtils.oddsProduct and the result is
                    // formatted by the three following calls into totalOdds.
                    String formattedOdds = AppUtils.centsToString(AppUtils.oddsProduct(oddsArr));
                    formattedOdds = AppUtils.replaceBreaks(formattedOdds);
                    formattedOdds = AppUtils.groupThousands(formattedOdds);
                    selnode.totalOdds = formattedOdds;
                    continue;
                }
                if (xmlReader.isTag("selection")) {
                    // For bets whose label starts with this prefix the closing selection tag
                    // builds the text from both buffers, e.g. Abc (1,2) Def (0).
                    if (isSupportedProduct && productInfo.startsWith("Bomben")) {
                        String homeText = homeBuffer.toString() + ") ";
                        String awayText = awayBuffer.toString() + ")";
                        matchrow.selection = homeText + awayText;
                        continue;
                    }
                    continue;
                }
            }
        }
        return result;
    }

    /** Parses score/result response, building rows for live match display */
    private int parseResults(XmlReader xmlReader) throws IOException {
        // Fills activeGames, or previousGames for the previous-day request, with a sport, event
        // and match-row tree, updating each match at its closing tag. Values read inside a match
        // (names, scores, start time, discipline, status) are held in the locals below until then,
        // and action items are buffered per team until that team's closing tag.
        int result = -1;

        SelectionItem sport = null;
        SelectableRow selnode = null;
        MatchNode matchrow = null;
        String sname = "";
        String lname = "";
        String teamname = "";
        String home_name = "";
        String away_name = "";
        String name = "";
        String starttime = "";
        String actiontime = "";
        String actionType = "";
        int score = 0;
        int home_score = 0;
        int away_score = 0;
        int match_idx = 0;
        int match_id = 0;
        int sport_id = 0;
        int league_id = 0;
        int actionIndex = 0;
        Vector actionList = new Vector();
        boolean isHome = true;
        boolean isRace = false;
        boolean addedToLatest = false;
        boolean inRaceHeader = false;
        String discipline = "";
        String status = "";
        boolean hasStartInfo = false;
        boolean hasLeagueInfo = false;

        while (xmlReader.next() != END_OF_MESSAGE) {
            int eventType = xmlReader.eventType;
            if (eventType == TAG_START) {
                if (xmlReader.isTag("result")) {
                    result = xmlReader.getIntAttribute("code");
                    xmlReader.getText();
                }
                else if (xmlReader.isTag("sport")) {
                    // Later league, race and match elements attach to this sport node; its label
                    // is set from sname when the sport closes.
                    sport_id = xmlReader.getIntAttribute("id");
                    sport = findSport(sport_id);
                    continue;
                }
                else if (xmlReader.isTag("league") ||
                         xmlReader.isTag("race")) {
                    // A sport element must come first, since findEvent reads its children; lname
                    // is cleared so race header parts can be collected into it.
                    league_id = xmlReader.getIntAttribute("id");
                    selnode = findEvent(league_id, sport);
                    lname = "";

                    if (xmlReader.isTag("race")) {
                        // Inside a race, event elements are handled as matches until the race
                        // closes.
                        isRace = true;
                    }
                    continue;
                }
                else if (xmlReader.isTag("match") || (isRace && xmlReader.isTag("event"))) {
                    // Per-match values are reset so a match without team elements keeps empty
                    // names and zero scores.
                    starttime = "";
                    home_name = "";
                    home_score = 0;
                    away_name = "";
                    away_score = 0;
                    try {
                        // A missing or unreadable ssid gives -1 rather than ending the parse.
                        match_id = xmlReader.getIntAttribute("ssid");
                    }
                    catch (Exception e) {
                        match_id = -1;
                    }

                    match_idx = xmlReader.getIntAttribute("id");
                    // Match rows are looked up by event id and created when missing, so the row is
                    // not null here.
                    matchrow = findRow(match_idx, selnode, true, true);
                    // A race's entries are cleared each time it appears so its start list and
                    // standings are rebuilt from this reply; any error here is ignored.
                    if(isRace){
                        try{
                            matchrow.match.items.removeAllElements();
                        }catch(Exception ex){}
                    }
                    continue;
                }
                else if (xmlReader.isTag("periodresults")) {
                    continue;
                }
                else if (xmlReader.isTag("away")) {
                    // Starting a team clears the buffered actions and resets the score; the name
                    // defaults to the stored one unless short_teamname follows.
                    actionList.removeAllElements();
                    isHome = false;
                    teamname = matchrow.match.awayName;
                    score = 0;
                    continue;
                }
                else if (xmlReader.isTag("home")) {
                    actionList.removeAllElements();
                    isHome = true;
                    teamname = matchrow.match.homeName;
                    score = 0;
                    continue;
                }

                else if (xmlReader.isTag("short_teamname")) {
                    teamname = xmlReader.getText();
                    continue;
                }
                else if (xmlReader.isTag("name")) {
                    // Each name is also appended to discipline, which starttime clears; the last
                    // name read becomes the name of the next finished action.
                    name = xmlReader.getText();
                    discipline = discipline + " " + name;
                    continue;
                }
                else if (xmlReader.isTag("sname")) { //short name
                    sname = xmlReader.getText();
                    continue;
                }
                else if (xmlReader.isTag("lname")) { //long name
                    lname = xmlReader.getText();
                    continue;
                }
                else if (xmlReader.isTag("startlist")) {
                    // Clearing these flags makes the next competitor or position insert its header
                    // item first.
                    hasStartInfo = false;
                    continue;
                }
                else if (xmlReader.isTag("results")) {
                    hasLeagueInfo = false;
                    continue;
                }

                else if (xmlReader.isTag("raceheader")) {
                    inRaceHeader = true;
                    continue;
                }
                else if (xmlReader.isTag("racename") ||
                         (xmlReader.isTag("discipline") &&
                          inRaceHeader) || xmlReader.isTag("sex")) {
                    // Race name, in-header discipline and sex texts are joined into the race
                    // label, each followed by a space, so A then B gives A B with a trailing
                    // space.
                    lname = lname + xmlReader.getText() + " ";
                    continue;
                }
                else if (xmlReader.isTag("discipline")) {
                    discipline = xmlReader.getText();
                    continue;
                }
                else if (xmlReader.isTag("starttime")) {
                    starttime = xmlReader.getText();
                    discipline = "";
                    continue;
                }
                else if (xmlReader.isTag("event") && !isRace) {
                    actionType = xmlReader.getAttribute("type");
                    actionIndex = xmlReader.getIntAttribute("id");
                    continue;
                }
                else if (xmlReader.isTag("goals")) {
                    // goals must be an integer; other text throws and ends the parse of this
                    // reply.
                    score = Integer.parseInt(xmlReader.getText());
                    continue;
                }
                else if (xmlReader.isTag("time")) {
                    actiontime = xmlReader.getText();
                    continue;
                }
                else if (xmlReader.isTag("status")) {
                    status = xmlReader.getText();
                    continue;
                }
                continue;
            }
            if (eventType == TAG_END) {
                // Each finished action becomes an item keyed by its id, with the first letter of
                // its type as kind; names of actions whose kind is not g are truncated to
                // columnWidth minus 35.
                if (xmlReader.isTag("event") && !isRace) {
                    MatchTimeItem mt = new MatchTimeItem();
                    mt.sortKey = actionIndex;
                    mt.result = actiontime;
                    mt.detail = teamname;
                    if (actionType != null && actionType.length() > 0) {
                        mt.kind = actionType.substring(0, 1);
                    }
                    mt.homeTeam = (isHome);

                    if (!mt.kind.equals("g")) {
                        name = GraphicsResources.font.truncateToWidth( name, columnWidth
                                - 35);
                    }
                    mt.name = name;
                    // Items wait in actionList until the team closes, when they are added with the
                    // team name.
                    actionList.addElement(mt);
                    continue;
                }
                else if (xmlReader.isTag("competitor")) {
                    // The first competitor after a startlist adds a header with sort key -1.
                    if (!hasStartInfo) {
                        MatchTimeItem timeheader = null;
                        timeheader = new MatchTimeItem();
                        timeheader.sortKey = -1;
                        timeheader.name = "N\u00E4sta startande";
                        timeheader.kind = "header";
                        matchrow.match.addEntry(timeheader);
                        hasStartInfo = true;
                    }
                    MatchTimeItem mt = new MatchTimeItem();
                    mt.sortKey = xmlReader.getIntAttribute("startnumber");
                    mt.round = xmlReader.getIntAttribute("nr");
                    mt.name = xmlReader.getAttribute("name");
                    mt.detail = xmlReader.getAttribute("country_iso");
                    mt.kind = "start";
                    String diff = xmlReader.getAttribute("diff");
                    // A non-empty diff gets a plus sign, so 1.5 becomes +1.5; the attribute must
                    // be present.
                    if(diff.length()>=1){
                        diff = "+" + diff;
                    }
                    mt.result = diff;
                    matchrow.match.addEntry(mt);
                    continue;
                }
                else if (xmlReader.isTag("position")) {
                    // Positions get a header with sort key -2 once per results element; their
                    // result falls back from diff to result to status.
                    if (!hasLeagueInfo) {
                        MatchTimeItem timeheader = null;
                        timeheader = new MatchTimeItem();
                        timeheader.sortKey = -2;
                        timeheader.name = "Aktuell st\u00E4llning";
                        timeheader.kind = "header";
                        matchrow.match.addEntry(timeheader);
                        hasLeagueInfo = true;
                    }
                    MatchTimeItem mt = new MatchTimeItem();
                    mt.sortKey = xmlReader.getIntAttribute("startnumber");
                    mt.round = xmlReader.getIntAttribute("nr");
                    mt.name = xmlReader.getAttribute("name");
                    mt.detail = xmlReader.getAttribute("country_iso");
                    mt.kind = "res";
                    String diff = xmlReader.getAttribute("diff");
                    if(diff.length()<1){
                        diff=xmlReader.getAttribute("result");
                    }else{
                        diff = "+" + diff;
                    }
                    if(diff.length()<1){
                        diff=xmlReader.getAttribute("status");
                    }
                    mt.result = diff;
                    matchrow.match.addEntry(mt);
                    continue;
                }
                else if (xmlReader.isTag("home")) {
                    // The team's final name and score are kept for the match update, and each
                    // buffered action is added with the name truncated to width 20.
                    home_name = teamname;
                    home_score = score;
                    for (int i = 0; i < actionList.size(); i++) {
                        MatchTimeItem mt = (MatchTimeItem) actionList.elementAt(
                                i);
                        mt.detail = GraphicsResources.font.truncateToWidth( home_name, 20);
                        matchrow.match.addEntry(mt);
                    }
                    continue;
                }
                else if (xmlReader.isTag("away")) {
                    away_name = teamname;
                    away_score = score;
                    for (int i = 0; i < actionList.size(); i++) {
                        MatchTimeItem mt = (MatchTimeItem) actionList.elementAt(
                                i);
                        mt.detail = GraphicsResources.font.truncateToWidth( away_name, 20);
                        matchrow.match.addEntry(mt);
                    }
                    continue;
                }
                else if (xmlReader.isTag("match") || (isRace && xmlReader.isTag("event"))) {
                    // Names are truncated to half the column width before update compares and
                    // stores them.
                    home_name = GraphicsResources.font.truncateToWidth(home_name,
                            columnWidth/2);
                    away_name = GraphicsResources.font.truncateToWidth(away_name,
                            columnWidth/2);

                    // Set once the row has been added to the latest results
                    addedToLatest = false;
                    // A true result from update after the first load raises hasNewEvents and makes
                    // each event row holding this match in the three trees blink.
                    if (matchrow.match.update(    match_id,
                                                  match_idx,
                                                  starttime,
                                                  home_name,
                                                  home_score,
                                                  away_name,
                                                  away_score,
                                                  discipline.trim(), isRace)
                            && !firstLoad) {
                        hasNewEvents = true;
                        markRowsByMatch(activeGames, match_idx);
                        markRowsByMatch(productGames, match_idx);
                        markRowsByMatch(historyGames, match_idx);

                        // Changed rows go to latestResults only once a live version has been
                        // accepted, and not for previous-day data.
                        if (latestVersion > 0 && state!=STATE_PREVIOUS) {
                            latestResults.addElement(matchrow);
                            addedToLatest = true;
                        }
                    }

                    matchrow.match.applyStatus(status);

                    // During a retry, open matches with any goals are listed too, even if
                    // unchanged, unless already added above.
                    if(retryCount>0 && !addedToLatest && matchrow.match.open && (matchrow.match.scoreHome>0 || matchrow.match.scoreAway>0) && state!=STATE_PREVIOUS){
                        latestResults.addElement(matchrow);
                    }
                    continue;
                }else if(xmlReader.isTag("raceheader")){
                    inRaceHeader = false;
                }
                else if (xmlReader.isTag("league") ||
                         xmlReader.isTag("race")) {
                    // The event row gets its id and collected label only at the closing tag, after
                    // its matches were read.
                    selnode.setRowData(league_id, lname, "");
                    if(xmlReader.isTag("race")){
                        isRace = false;
                    }
                    continue;
                }
                else if (xmlReader.isTag("sport")) {
                    sport.setLabel(sport_id, sname);
                    sport.expanded = true;
                    continue;
                }
            }
        }
        // Set only after a full parse; a parse cut short by an exception leaves it true.
        firstLoad = false;
        return result;
    }

    // --- Helper methods ---

    /** Flags the rows in the given sport trees that contain the given match */
    private void markRowsByMatch(Vector sportNodes, int matchId) {
        // Searches three levels (sport, event row, match row) and makes the event row blink, not
        // the match row, when one of its matches has the given event id; nodes without children
        // are skipped.
        for (int i = 0; i < sportNodes.size(); i++) {
            SelectionItem sport = (SelectionItem) sportNodes.elementAt(i);
            if (sport.children == null) continue;
            for (int j = 0; j < sport.children.size(); j++) {
                SelectableRow row = (SelectableRow) sport.children.elementAt(j);
                if (row.children == null) continue;
                for (int k = 0; k < row.children.size(); k++) {
                    MatchNode matchRow = (MatchNode) row.children.elementAt(k);
                    if (matchId == matchRow.match.eventId) {
                        row.startBlinking();
                    }
                }
            }
        }
    }

    /** Finds a match by the server's round ID */
    private MatchState findMatch(int roundId) {
        // Linear search by round id returning the first hit, or null.
        for (int i = 0; i < matchList.size(); i++) {
            MatchState match = (MatchState) matchList.elementAt(
                    i);
            if (match.roundId == roundId) return match;
        }
        return null;
    }

    /** Finds or creates the sport node for the given sport ID */
    private SelectionItem findSport(int sportId) {
        // The tree is chosen by the current request kind.
        Vector sports = state == STATE_PREVIOUS ? previousGames :
                        activeGames;
        for (int i = 0; i < sports.size(); i++) {
            SelectionItem existing = (SelectionItem) sports.elementAt(i);
            if (existing.getId() == sportId) return existing;
        }
        // The new node gets no id or label here; parseResults sets them when the sport closes, and
        // capacity is trimmed after each addition.
        SelectionItem newSport = new SelectionItem();
        sports.addElement(newSport);
        sports.trimToSize();
        return newSport;
    }

    /** Finds or creates an event row within a sport node */
    private SelectableRow findEvent(int eventId,
                                       SelectionItem sport) {
        if (sport.children != null) {
            for (int i = 0; i < sport.children.size(); i++) {
                SelectableRow event = (SelectableRow) sport.children.elementAt(i);
                if (event.getId() == eventId) return event;
            }
        }
        // The new row gets no id here; parseResults sets its id and label when the league or race
        // closes.
        SelectableRow newEvent = new SelectableRow();
        sport.addChild(newEvent);
        return newEvent;
    }

    /**
     * Finds a match row within an event, optionally creating it.
     * @param id       match ID to search for
     * @param event    parent event row
     * @param createNew whether to create the row if not found
     * @param byEventId true to match by eventId, false by roundId
     * @return existing or new match row, or null if not found and createNew is false
     */
    private MatchNode findRow(int id,
                                   SelectableRow event,
                                   boolean createNew, boolean byEventId) {
        if (event.children != null) {
            for (int i = 0; i < event.children.size(); i++) {
                MatchNode row = (MatchNode) event.children.elementAt(i);
                MatchState match = row.match;
                boolean idMatch = byEventId ? (match.eventId == id) : (match.roundId == id);
                if (idMatch) return row;
            }
        }
        MatchNode matchRow = null;
        // When nothing matches, a new MatchState is added to matchList, but it is wrapped in a row
        // and attached only when createNew is set; otherwise null is returned.
        MatchState matchData = new MatchState();
        matchList.addElement(matchData);
        if (createNew) {
            matchRow = new MatchNode(matchData);
            event.addChild(matchRow);
        }
        return matchRow;
    }

    /**
     * Error path: only busy is cleared; neither callback nor listener is notified.
     */
    public final void onResult(ErrorException errorCode) {
        busy = false;
    }
}

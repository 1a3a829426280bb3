/*
 * Tracks the live state of one match: team names, scores, an open or closed flag pair, a display
 * status text and a list of MatchTimeItem entries. update merges server data while ignoring empty
 * strings and zero scores, and a score change during an open match starts a blink counter.
 * setBlinking advances those counters once per phase toggle, and getScoreText turns the state into
 * markup-tagged score text. applyStatus maps status words onto the open and closed flags.
 */
import java.util.Vector;

public final class MatchState {
    public int eventId = 0;
    public int roundId = 0;
    /**
     * "X" stands until set or update replaces it.
     */
    public String statusText = "X";
    public String homeName = "";
    public String awayName = "";
    private String resultText = "";
    private boolean finished = false;
    public int scoreHome = 0;
    public int scoreAway = 0;
    /**
     * -1 means the score is not blinking. A home score change while open sets it to 10, and each
     * setBlinking phase change lowers it by one until it reaches -1.
     */
    private int homeBlinkTicks = -1;
    private int awayBlinkTicks = -1;
    public boolean closed = false;
    public boolean open = false;
    private boolean blinkPhase = false;
    public String startTime = "";
    public Vector items = null;
    /**
     * Raised by set; nothing in this class clears it.
     */
    public boolean dirty = false;

    /**
     * Returns true only when a non-zero score differs from the stored one. A score of 0 is never
     * applied here, so a score can't return to 0 through this method.
     */
    public final boolean update(int roundId, int eventId, String startTime, String homeName, int scoreHome, String awayName, int scoreAway, String resultText, boolean finished) {
        this.roundId = roundId;
        this.eventId = eventId;
        boolean changed = false;
        this.finished = finished;
        if (!startTime.equals("")) {
            this.startTime = startTime;
        }
        if (!homeName.equals("")) {
            this.homeName = homeName;
        }
        if (!awayName.equals("")) {
            this.awayName = awayName;
        }
        if (!resultText.equals("")) {
            this.resultText = resultText;
        }
        if (scoreHome != 0 && this.scoreHome != scoreHome) {
            this.scoreHome = scoreHome;
            // Besides storing the score again, this starts the blink counter when the match is
            // open.
            setScoreHome(scoreHome);
            changed = true;
        }
        if (scoreAway != 0 && this.scoreAway != scoreAway) {
            this.scoreAway = scoreAway;
            setScoreAway(scoreAway);
            changed = true;
        }
        // A finished match shows its result text; otherwise the status reads "home-away", built
        // from the stored names.
        if (this.finished) {
            this.statusText = this.resultText;
        } else {
            this.statusText = new StringBuffer().append(this.homeName).append("-").append(this.awayName).toString();
        }
        return changed;
    }

    public final void set(int roundId, String startTime, String statusText) {
        this.roundId = roundId;
        this.startTime = startTime;
        this.statusText = statusText;
        this.dirty = true;
    }

    /**
     * The first call only creates the list and appends the entry. Later entries with a known
     * sortKey update the existing item's name, or else its result, and are not added. New entries
     * of kind "g", "r" or "y" go before the first item whose padded result sorts higher; all other
     * entries are appended.
     */
    public final void addEntry(MatchTimeItem entry) {
        if (this.items == null) {
            this.items = new Vector();
        } else {
            MatchTimeItem existing;
            if ((existing = this.findByEvent(entry.sortKey)) != null) {
                if (!entry.getLabel(false).equals("")) {
                    existing.name = entry.getLabel(false);
                } else if (!entry.result.equals("")) {
                    existing.result = entry.result;
                }
                return;
            }
            if (entry.kind.equals("g") || entry.kind.equals("r") || entry.kind.equals("y")) {
                for (int index = 0; index < this.items.size(); index++) {
                    // Padding makes the string comparison numeric-like: "5" becomes "005", which
                    // sorts before "012".
                    if (this.padLeft(((MatchTimeItem) this.items.elementAt(index)).result).compareTo(this.padLeft(entry.result)) > 0) {
                        this.items.insertElementAt(entry, index);
                        return;
                    }
                }
            }
        }
        this.items.addElement(entry);
        // Trimming keeps the list's capacity at its size after each append.
        this.items.trimToSize();
    }

    /**
     * Prefixes zeros up to three characters, e.g. "7" becomes "007". Longer strings come back
     * unchanged.
     */
    private String padLeft(String text) {
        int count = 3 - text.length();
        for (int j = 0; j < count; j++) {
            text = new StringBuffer().append("0").append(text).toString();
        }
        return text;
    }

    /**
     * Compares the argument with each item's sortKey and returns the first match, or null.
     */
    private MatchTimeItem findByEvent(int eventId) {
        for (int index = 0; index < this.items.size(); index++) {
            MatchTimeItem entry;
            if ((entry = (MatchTimeItem) this.items.elementAt(index)).sortKey == eventId) {
                return entry;
            }
        }
        return null;
    }

    /**
     * An empty status changes nothing. "slut", "sl e fl" and "sl e str" close the match, "--" and
     * "uppsk" leave the flags alone, and any other word opens it.
     */
    public final void applyStatus(String status) {
        if (!status.equals("")) {
            if (status.equals("slut") || status.equals("sl e fl") || status.equals("sl e str")) {
                this.markClosed();
                return;
            }
            if (status.equals("--") || status.equals("uppsk")) {
                return;
            }
            this.markOpen();
        }
    }

    /**
     * Returns "X-X" before the match is open or closed and plain numbers once it is closed. While
     * open, scores are bold, and a side is wrapped in red while its blink counter is even. For
     * example, open at 2-1 with the home counter at 10 gives "<red><b>2</b></red>-<b>1</b>". A
     * counter of -1 gives -1 % 2 == -1 in Java, so it never turns red.
     */
    public final String getScoreText() {
        if (this.finished) {
            return "";
        }
        String home = String.valueOf(this.scoreHome);
        String away = String.valueOf(this.scoreAway);
        if (!this.open && !this.closed) {
            home = "X";
            away = "X";
        } else if (!this.closed) {
            home = new StringBuffer().append("<b>").append(this.scoreHome).append("</b>").toString();
            away = new StringBuffer().append("<b>").append(this.scoreAway).append("</b>").toString();
            if (this.homeBlinkTicks % 2 == 0) {
                home = new StringBuffer().append("<red>").append(home).append("</red>").toString();
            }
            if (this.awayBlinkTicks % 2 == 0) {
                away = new StringBuffer().append("<red>").append(away).append("</red>").toString();
            }
        }
        return new StringBuffer().append(home).append("-").append(away).toString();
    }

    /**
     * Only a change of phase counts. From 10 a counter needs 11 toggles to reach -1, turning red
     * on 10, 8 and so on down to 0.
     */
    public final void setBlinking(boolean blinking) {
        if (blinking != this.blinkPhase) {
            int homeTmp;
            if (this.homeBlinkTicks > -1) {
                this.homeBlinkTicks = homeTmp = this.homeBlinkTicks - 1;
            } else {
                homeTmp = -1;
            }
            this.homeBlinkTicks = homeTmp;
            int awayTmp;
            if (this.awayBlinkTicks > -1) {
                this.awayBlinkTicks = awayTmp = this.awayBlinkTicks - 1;
            } else {
                awayTmp = -1;
            }
            this.awayBlinkTicks = awayTmp;
            this.blinkPhase = blinking;
        }
    }

    public final void setScoreHome(int scoreHome) {
        this.scoreHome = scoreHome;
        // Blinking starts only while the match is open.
        if (this.open) {
            this.homeBlinkTicks = 10;
        }
    }

    public final void setScoreAway(int scoreAway) {
        this.scoreAway = scoreAway;
        if (this.open) {
            this.awayBlinkTicks = 10;
        }
    }

    /**
     * Closing also clears open, so getScoreText shows the final numbers without markup.
     */
    private void markClosed() {
        this.closed = true;
        this.open = false;
    }

    /**
     * closed is left as it is, and getScoreText checks closed first.
     */
    private void markOpen() {
        this.open = true;
    }
}

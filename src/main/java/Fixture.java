/*
 * Reads one fixture from XML. The row id and label come from the parser's current element, then
 * parsing moves on to collect the home and away team names until the match end tag or the document
 * end. The count methods read the highlight flags of the outcome cells and multiply home choices
 * by away choices into a combination count.
 */
import java.io.IOException;

public final class Fixture {
    public int rowId;
    public String label;
    public OutcomeCell[] cells;
    public String homeName;
    public String awayName;
    public String homeShortName;
    public String awayShortName;

    public Fixture(XmlReader parser) throws IOException {
        parse(parser);
    }

    /**
     * The header must be read first: its attributes belong to the current element and are no
     * longer reachable once parseMatches advances the parser.
     */
    private void parse(XmlReader parser) throws IOException {
        parseHeader(parser);
        parseMatches(parser);
    }

    private void parseMatches(XmlReader parser) throws IOException {
        // 1: end of document, 2: start tag, 3: end tag
        while (parser.next() != 1) {
            if (parser.eventType == 2) {
                if (parser.isTag("match")) {
                    parser.getAttribute("id");
                } else if (parser.isTag("home_team")) {
                    parser.getIntAttribute("id");
                    this.homeName = parser.getAttribute("name");
                    this.homeShortName = parser.getAttribute("name_short");
                } else if (parser.isTag("away_team")) {
                    parser.getIntAttribute("id");
                    this.awayName = parser.getAttribute("name");
                    this.awayShortName = parser.getAttribute("name_short");
                }
            } else if (parser.eventType == 3 && parser.isTag("match")) {
                return;
            }
        }
    }

    private void parseHeader(XmlReader parser) {
        this.rowId = parser.getIntAttribute("row_id");
        this.label = parser.getAttribute("label");
    }

    /**
     * A missing short name shows up as the text null, since StringBuffer appends a null String
     * that way.
     */
    public final String getShortTitle() {
        StringBuffer sb = new StringBuffer();
        sb.append(homeShortName);
        sb.append(" - ");
        sb.append(awayShortName);
        return sb.toString();
    }

    public final int countAwayChoices() {
        int n = 0;
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i].secondHighlighted) {
                    ++n;
                }
            }
        }
        return n;
    }

    public final int countHomeChoices() {
        int n = 0;
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i].firstHighlighted) {
                    ++n;
                }
            }
        }
        return n;
    }

    /**
     * For example, two cells marked first and three marked second give 2 * 3 = 6; null cells, or
     * no marks on one side, give 0.
     */
    public final int countCombinations() {
        return this.countHomeChoices() * this.countAwayChoices();
    }
}

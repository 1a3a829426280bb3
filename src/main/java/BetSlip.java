/*
 * Builds one bet from an XML stream. The constructor first reads the bet's attributes from the
 * parser's current start tag. It then walks forward, taking the board count from bet_detail and
 * building a Board from each board tag, until the bet's end tag or the end of the document.
 */
import java.io.IOException;
import java.util.Vector;

public final class BetSlip {
    public String productName;
    public int productId;
    public int draw;
    public int draws;
    public int boardCount;
    public String betAmount;
    public int checksum;
    public int properties;
    public Board[] boards;

    public BetSlip(XmlReader parser) throws IOException {
        parse(parser);
    }

    /**
     * Must start with the parser on the bet start tag, because all attributes are read before
     * next() moves it on.
     */
    private void parse(XmlReader parser) throws IOException {
        this.productName = parser.getAttribute("product_name");
        this.productId = parser.getIntAttribute("product_id");
        this.draw = parser.getIntAttribute("draw");
        this.draws = parser.getIntAttribute("draws");
        this.betAmount = parser.getAttribute("bet_amount");
        this.checksum = parser.getIntAttribute("checksum");
        this.properties = parser.getIntAttribute("properties");
        Vector boardVec = new Vector();
        // 1: end of document, 2: start tag, 3: end tag
        while (parser.next() != 1) {
            if (parser.eventType == 2) {
                if (parser.isTag("bet_detail")) {
                    this.boardCount = parser.getIntAttribute("num_boards");
                } else if (parser.isTag("board")) {
                    boardVec.addElement(new Board(parser));
                }
            } else if (parser.eventType == 3 && parser.isTag("bet")) {
                // end of this bet
                break;
            }
        }
        // With no board tags, boards stays null rather than becoming an empty array; boardCount
        // comes from num_boards and is never compared with the boards actually found.
        if (boardVec.size() < 1) {
            return;
        }
        this.boards = new Board[boardVec.size()];
        boardVec.copyInto(this.boards);
    }
}

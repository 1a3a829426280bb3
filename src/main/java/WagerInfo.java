/*
 * Holds one wager read from the attributes of an XmlReader element. WagerListScreen draws
 * product_info, the stake, the winnings and the resolved flag. Its details action uses the
 * product, wager and round ids. Each getter returns the matching field unchanged.
 */
import java.io.IOException;

/**
 * One wager of the "Mina spel" list (a wager_info element), and the descriptor the detail
 * views (DetailScreen) work on. Besides the attributes below it carries wager_id,
 * history_properties, round_id, extra_product_id (int, -1 = none) and extra_round_id.
 */
public final class WagerInfo
{
    public String productInfo;
    public int productId;
    public int drawNumber;
    public String betAmount;
    public String winAmount;
    public int completed;
    public boolean resolved;
    private String wagerId;
    private String historyProperties;
    private String roundId;
    private int extraProductId;
    private String extraRoundId;

    /**
     * The reader must be on a wager_info start or end tag, because XmlReader keeps an element's
     * attributes from its start tag until its end tag.
     */
    public WagerInfo(XmlReader reader) throws IOException
    {
        this.productInfo = reader.getAttribute("product_info");
        // getIntAttribute uses Integer.parseInt, so a missing or non-numeric product_id, draw,
        // completed, winstate_known or extra_product_id throws NumberFormatException.
        this.productId = reader.getIntAttribute("product_id");
        this.drawNumber = reader.getIntAttribute("draw");
        this.betAmount = reader.getAttribute("bet_amount");
        this.winAmount = reader.getAttribute("win_amount");
        this.completed = reader.getIntAttribute("completed");

        // Only winstate_known equal to 1 marks the outcome as known. Any other number gives false,
        // and the list then shows the "resultat ej fastställt" line instead of the winnings.
        this.resolved = reader.getIntAttribute("winstate_known") == 1;
        this.wagerId = reader.getAttribute("wager_id");
        this.historyProperties = reader.getAttribute("history_properties");
        this.roundId = reader.getAttribute("round_id");
        this.extraProductId = reader.getIntAttribute("extra_product_id");
        this.extraRoundId = reader.getAttribute("extra_round_id");
    }

    public final int getProductId()
    {
        return this.productId;
    }

    public final String getWagerId()
    {
        return this.wagerId;
    }

    public final String getHistoryProperties()
    {
        return this.historyProperties;
    }

    public final String getRoundId()
    {
        return this.roundId;
    }

    public final int getExtraProductId()
    {
        return this.extraProductId;
    }

    public final String getExtraRoundId()
    {
        return this.extraRoundId;
    }

    public final String getStake()
    {
        return this.betAmount;
    }

    public final String getWinnings()
    {
        return this.winAmount;
    }
}

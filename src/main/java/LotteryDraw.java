import java.io.IOException;

public final class LotteryDraw
{
    public String productInfo;
    public int productId;
    public int drawNumber;
    public String betAmount;
    public String winAmount;
    public int completed;

    public LotteryDraw(XmlReader reader) throws IOException
    {
        this.productInfo = reader.getAttribute("product_info");
        this.productId = reader.getIntAttribute("product_id");
        this.drawNumber = reader.getIntAttribute("draw");
        this.betAmount = reader.getAttribute("bet_amount");
        this.winAmount = reader.getAttribute("win_amount");
        this.completed = reader.getIntAttribute("completed");

        reader.getIntAttribute("winstate_known");
    }
}

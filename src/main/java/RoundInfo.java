import java.io.IOException;
import java.util.Date;

public final class RoundInfo {
  public int productId;
  public Date closingTime;

  public RoundInfo(final XmlReader r) throws IOException {
    parse(r);
  }

  private void parse(final XmlReader r) throws IOException {
    productId = r.readInt("product_id");
    r.readString("product_name");
    r.readInt("round_id");
    AppUtils.parseDate(r.readString("opening_time"));
    closingTime = AppUtils.parseDate(r.readString("closing_time"));
    r.readInt("status");
    r.readInt("x_status");
    r.readInt("ig");
  }

}

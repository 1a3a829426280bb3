/*
 * Reads a round element's attributes, keeping only the product id and closing time; the other
 * attribute reads discard their values.
 */
import java.io.IOException;
import java.util.Date;

public final class RoundInfo {
  public int productId;
  public Date closingTime;

  public RoundInfo(final XmlReader r) throws IOException {
    parse(r);
  }

  private void parse(final XmlReader r) throws IOException {
    productId = r.getIntAttribute("product_id");
    r.getAttribute("product_name");
    r.getIntAttribute("round_id");
    AppUtils.parseDate(r.getAttribute("opening_time"));
    closingTime = AppUtils.parseDate(r.getAttribute("closing_time"));
    r.getIntAttribute("status");
    r.getIntAttribute("x_status");
    r.getIntAttribute("ig");
  }

}

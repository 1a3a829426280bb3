/*
 * Reads one betting round from XML through XmlReader, keeping a Fixture for each bet_part element.
 * It then works out the round's row count and stake from those parts and a multiplier. A round is
 * valid only when both values are inside fixed limits, and the multiplier steps through 1 to 500
 * and wraps at either end.
 */
import java.io.IOException;
import java.util.Vector;

// En spelomgång
public final class BetRound extends NamedValue
{
  /**
   * Stays null until parse reaches the closing round tag, and getCombinations treats null as zero
   * rows.
   */
  public Fixture[] betParts;
  public int multiplier = 1;
  public int betIndex;
  public String checksum;
  


  public BetRound(XmlReader reader) throws IOException
  {
    parse(reader);
  }


  private void parse(XmlReader reader) throws IOException
  {
    this.value = reader.getIntAttribute("round_id");
    reader.getIntAttribute("product_id");
    this.name = reader.getAttribute("product_name");
    String closingTime = reader.getAttribute("closing_time");
    AppUtils.parseDate(closingTime); // Resultatet används inte
    this.betIndex = reader.getIntAttribute("bet_index");
    this.checksum = reader.getAttribute("checksum");

    Vector v = new Vector();

    // 1 = dokumentslut, 2 = starttagg, 3 = sluttagg
    while (reader.next() != 1)
    {
      if (reader.eventType == 2)
      {
        if (reader.isTag("bet_part"))
          v.addElement(new Fixture(reader));
      }
      else if (reader.eventType == 3 && reader.isTag("round"))
      {
        this.betParts = new Fixture[v.size()];
        v.copyInto(this.betParts);
        return;
      }
    }
  }


  public final int countParts()
  {
    return this.betParts.length;
  }


  public final int getTotalStake()
  {
    return getCombinations() * multiplier;
  }


  public final int getCombinations()
  {
    // The row count is the product of each part's count, e.g. parts with 1, 2 and 3 combinations
    // give 6 rows, and with multiplier 4 the stake is 24.
    int combinations = 1;

    if (this.betParts != null)
    {
      for (int i = 0; i < this.betParts.length; ++i)
        combinations *= this.betParts[i].countCombinations();
    }
    else
    {
      combinations = 0;
    }

    return combinations;
  }


  public final boolean isWithinStakeLimit()
  {
    return this.getTotalStake() <= 25000;
  }


  public final boolean isWithinRowLimit()
  {
    int total = this.getCombinations();
    // A round with no parsed parts, or with a part that has no combinations, gives 0 and fails
    // here even though 0 is under the upper limit.
    return total > 0 && total <= 10000;
  }

  
  public final boolean isValid()
  {
    return this.isWithinRowLimit() && this.isWithinStakeLimit();
  }


  public final void incrementMultiplier()
  {
    // Wraps from 500 back to 1, and decrementMultiplier wraps the other way from 1 to 500.
    if (this.multiplier >= 500)
      this.multiplier = 1;
    else
      ++this.multiplier;
  }


  public final void decrementMultiplier()
  {
    if (this.multiplier <= 1)
      this.multiplier = 500;
    else
      --this.multiplier;
  }
}

/*
 * Parses a bag of bet slips from a server XML response and writes those slips back out as wager
 * XML. The constructor drives parseResponse, which scans until the response ends. It hands a bag
 * element to parseBag and a result element to the inherited result store, then throws a
 * RuntimeException for two result codes and derives productId from the slips. Rounds are attached
 * later through addRound and found by product id. toXml serialises the parsed slips with small
 * tag-building helpers and needs bets to be non-null.
 */
import java.io.IOException;
import java.util.Vector;

public final class BetBag
    extends ResultHandler
{
  public int productId;
  private Vector rounds;
  public BetSlip[] bets;
  public int bagId;
  public String price;

  /**
   * Returns the boardCount of the first slip whose productId is 8 or 22, skipping null entries; it
   * returns 0 when bets is null or no slip has either id.
   */
  public final int getNumBoards()
  {
    int numBoards = 0;

    if (this.bets != null)
    {
      for (int i = 0; i < this.bets.length; i++)
      {
        if (this.bets[i] != null && (this.bets[i].productId == 8 ||
            this.bets[i].productId == 22))
        {
          numBoards = this.bets[i].boardCount;
          break;
        }
      }
    }
    return numBoards;
  }

  public BetBag(XmlReader xmlReader)
      throws IOException
  {
    parseResponse(xmlReader);
  }

  private void parseResponse(XmlReader reader)
      throws IOException
  {
    while (true)
    {
      // Scanning stops at the end of the document or at the closing get_bag_response tag,
      // whichever comes first; other tags are skipped.
      int event = reader.next();
      if (event == 1) // end of document
      {
        break;
      }
      else if (event == 2) // start tag
      {
        if (reader.isTag("bag"))
          parseBag(reader);
        else if (reader.isTag("result"))
          setResult(new ServerResult(reader));
      }
      else if (event == 3) // end tag
      {
        if (reader.isTag("get_bag_response")) { break;
        }
      }

    }

    // Results are checked only after the whole response is read, so a result element before or
    // after the bag is handled alike. Code 20651 and code -1 abort construction; any other code,
    // or no result at all, leaves the object usable.
    ServerResult result = getResult();
    if (result != null)
    {
      switch (result.code)
      {
        case 20651:
          throw new RuntimeException("Unknown bag id - " + this.bagId);
        case -1:
          throw new RuntimeException("Error - " + result.message);
      }

    }

    // Slips with other ids are ignored and a later match overwrites an earlier one: for slips with
    // ids 8, 5, 22 productId ends as 22; with no match it keeps its default 0.
    for (int i = 0; this.bets != null && i < this.bets.length; i++) // determine product id
    {
      BetSlip bet = this.bets[i];
      if (bet.productId == 8)
          this.productId = 8;
      else if (bet.productId == 22)
        this.productId = 22;
    }
  }

  private void parseBag(XmlReader reader)
      throws IOException
  {
    // The reader must be positioned on the bag start tag, since these attributes are read from the
    // current element before advancing.
    this.bagId = reader.getIntAttribute("bag_id");
    this.price = reader.getAttribute("price");
    String startTime = reader.getAttribute("starttime");
    AppUtils.parseDate(startTime);
    String closeTime = reader.getAttribute("closetime");
    AppUtils.parseDate(closeTime);

    reader.getAttribute("description");
    reader.getAttribute("promotext");
    reader.getIntAttribute("visualtype");
    reader.getIntAttribute("multigame");

    Vector betVector = new Vector();
    // Each bet start tag inside the bag becomes a BetSlip built from the reader; the loop ends at
    // the bag end tag or at the end of the document.
    while (true)
    {
      int event = reader.next();
      if (event == 1) // end of document
      {
        break;
      }
      else if (event == 2) // start tag
      {
        if (reader.isTag("bet"))
          betVector.addElement(new BetSlip(reader));
      }
      else if (event == 3) // end tag
      {
        if (reader.isTag("bag")) { break;
        }
      }
    }
    // With no bet elements bets is left untouched, so a freshly built bag keeps bets null and
    // getNumBoards returns 0.
    if (betVector.size() < 1)
    {
      return;
    }

    BetSlip[] array = new BetSlip[betVector.size()];
    betVector.copyInto(array);
    this.bets = array;
  }

  /**
   * The round list is created on first use, so getRound returns null until a round is added.
   */
  public final void addRound(RoundInfo info)
  {
    if (this.rounds == null)
    {
      this.rounds = new Vector();
    }
    this.rounds.addElement(info);
  }

  /**
   * Linear search returning the first stored round whose productId matches, or null.
   */
  public final RoundInfo getRound(int productId)
  {
    if (this.rounds != null)
    {
      for (int i = 0; i < this.rounds.size(); i++)
      {
        RoundInfo info = (RoundInfo) this.rounds.elementAt(i);
        if (info != null && info.productId == productId)
        {
          return info;
        }
      }
    }
    return null;
  }

  /**
   * Nesting produced is wager, then for each slip a bet with its attributes, bet_detail carrying
   * num_boards, one board per entry in boards and one nr element per number; tags are closed in
   * reverse order.
   */
  public final String toXml()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(openTag("wager"));

    for (int i = 0; i < this.bets.length; i++)
    {
      BetSlip bet = this.bets[i];

      buf.append(openTagWithAttributes("bet",
          new String[]
          {
            attribute("product_name", bet.productName),
            attribute("product_id", Integer.toString(bet.productId)),
            attribute("draw", Integer.toString(bet.draw)),
            attribute("draws", Integer.toString(bet.draws)),
            attribute("bet_amount", bet.betAmount),
            attribute("checksum", Integer.toString(bet.checksum)),
            attribute("properties", Integer.toString(bet.properties))
          }));
      buf.append(openTagWithAttributes("bet_detail",
          new String[]
          {
            attribute("num_boards", Integer.toString(bet.boardCount))
          }));

      for (int k = 0; k < bet.boards.length; k++)
      {
        Board board = bet.boards[k];
        buf.append(
            openTagWithAttributes("board",
                                  new String[]
                                  { attribute("system", board.system),
            attribute("num_selects", Integer.toString(board.numSelects)),
            attribute("participation",Integer.toString(board.participation)),
            attribute("amount_multiplicator",Integer.toString(board.amountMultiplicator))}));

        for (int b = 0; b < board.numbers.length; b++)
        {
          String number = board.numbers[b];
          buf.append(openTag("nr"));
          buf.append(number);
          buf.append(closeTag("nr"));
        }
        buf.append(closeTag("board"));
      }
      buf.append(closeTag("bet_detail"));
      buf.append(closeTag("bet"));
    }
    buf.append(closeTag("wager"));

    return buf.toString();
  }

  /**
   * Formats one attribute as key="value", e.g. attribute("draw", "3") gives draw="3".
   */
  private String attribute(String key, String value)
  {
    StringBuffer buf = new StringBuffer();
    buf.append(key);
    buf.append("=\"");
    buf.append(value);
    buf.append("\"");

    return buf.toString();
  }

  private String openTag(String localName)
  {
    return openTagWithAttributes(localName, null);
  }

  private String openTagWithAttributes(String localName, String[] attributes)
  {
    return buildTag(localName, attributes, false);
  }

  /**
   * Attributes follow the name, each preceded by one space, e.g. ("bet", {a="1", b="2"}, false)
   * yields <bet a="1" b="2">; isEmptyTag adds a slash before the closing bracket.
   */
  private String buildTag(String localName, String[] attributes,
                          boolean isEmptyTag)
  {
    StringBuffer buf = new StringBuffer();
    buf.append("<");
    buf.append(localName);
    if (attributes != null)
    {
      for (int n = 0; n < attributes.length; n++)
      {
        buf.append(" ");
        buf.append(attributes[n]);
      }
    }
    if (isEmptyTag)
    {
      buf.append("/");
    }
    buf.append(">");

    return buf.toString();
  }

  private String closeTag(String localName)
  {
    StringBuffer buf = new StringBuffer();
    buf.append("</");
    buf.append(localName);
    buf.append(">");

    return buf.toString();
  }
}

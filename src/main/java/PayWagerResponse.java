/*
 * Reads the pay-wager reply from the server, filling the paid total, bonus and account balance as
 * text, plus the server result. parse walks events until the end of the document and recognises
 * child elements only while inside a pay_wager_response element.
 */
import java.io.IOException;

public class PayWagerResponse
    extends ResultHandler
{
  public String totalPayedAmount;
  public String bonusAmount;
  public String accountBalance;
  public ServerResult result;

  public PayWagerResponse()
  {

  }

  public PayWagerResponse(XmlReader xmlReader, boolean inResponse)
      throws IOException
  {
    parse(xmlReader,inResponse);
  }

  /**
   * Passing inResponse as true lets parsing begin when the reader is already inside the response
   * element. The flag is cleared at the closing tag, but the loop keeps reading until the document
   * ends.
   */
  public final void parse(XmlReader reader, boolean inResponse)
      throws IOException
  {
    while (true)
    {
      int event = reader.next();
      if (event == 1) // end of document
      {
        return;
      }
      else if (event == 2) // start tag
      {
        if (reader.isTag("pay_wager_response"))
        {
          inResponse = true;
        }
        if (inResponse)
        {
          if (reader.isTag("result"))
            this.result = new ServerResult(reader);
          else if (reader.isTag("total_payed_amount"))
            this.totalPayedAmount = reader.getText();
          else if (reader.isTag("bonus_amount"))
            this.bonusAmount = reader.getText();
          else if (reader.isTag("wager_id"))
            reader.getText();
          else if (reader.isTag("account_balance"))
            this.accountBalance = reader.getText();
          else if (reader.isTag("campaign_step_completed"))
          {
            new CampaignStep();

            reader.getIntAttribute("id");
            reader.getIntAttribute("step");
          }
        }
      }
      else if (event == 3) // end tag
      {
        if (reader.isTag("pay_wager_response"))
        {
          inResponse = false;
        }
      }
    }
  }

  /**
   * The result is kept in this class's own field, which parse fills from the result element.
   */
  public final ServerResult getResult()
  {
    return this.result;
  }

  public final void setResult(ServerResult result)
  {
    this.result = result;
  }
}

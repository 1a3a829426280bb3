import java.io.IOException;

public class PayWagerResponse
    extends ResultHandler
{
  public String totalPayedAmount;
  public String bonusAmount;
  public String accountBalance;
  public ServerResult result2;

  public PayWagerResponse()
  {

  }

  public PayWagerResponse(XmlReader xmlReader, boolean barriar)
      throws IOException
  {
    parse(xmlReader,barriar);
  }

  public final void parse(XmlReader reader, boolean payWagerResponseFlag)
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
          payWagerResponseFlag = true;
        }
        if (payWagerResponseFlag)
        {
          if (reader.isTag("result"))
            this.result2 = new ServerResult(reader);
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
          payWagerResponseFlag = false;
        }
      }
    }
  }

  public final ServerResult getResult()
  {
    return this.result2;
  }

  public final void setResult(ServerResult result)
  {
    this.result2 = result;
  }
}

/**
 * Reads the reply to a Bomben pay_wager and reports itself (or the error) to the OddsController.
 */
public final class PayWagerHandler extends PayWagerResponse implements ResponseHandler
{
  private final OddsController controller;

  public PayWagerHandler(OddsController controller)
  {
    this.controller = controller;
  }

  public final void onResponse(byte[] data)
  {
    try
    {
      parse(new XmlReader(data), false);
    }
    catch (Exception e)
    {
      this.controller.onResult(e, false);
      return;
    }
    // This counts as success only when a result exists with code 0. Parse failures are reported as
    // the exception.
    this.controller.onResult(this, this.result != null && this.result.code == 0);
  }

  public final void onResult(ErrorException e)
  {
    this.controller.onResult(e, false);
  }
}

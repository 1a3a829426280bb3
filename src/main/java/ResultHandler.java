/*
 * Keeps the ServerResult parsed from a result element; readResult ignores any other current tag.
 */
import java.io.IOException;

public abstract class ResultHandler
{
  private ServerResult result;
  
  public final void readResult(XmlReader xml)
    throws IOException
  {
    if (xml.isTag("result")) {
      setResult(new ServerResult(xml));
    }
  }
  
  public ServerResult getResult() {
    return result;
  }
  
  public void setResult(ServerResult result) {
    this.result = result;
  }
}

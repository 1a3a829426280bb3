/*
 * Holds a server result's code, error class and message text, read from the current XML element.
 */
import java.io.IOException;

public final class ServerResult {
  public int code;
  public String message;
  public String errorClass;

  public ServerResult(final XmlReader r) throws IOException {
    code = r.getIntAttribute("code");
    errorClass = r.getAttribute("class");
    r.getIntAttribute("notif");
    message = r.getText();
  }
}

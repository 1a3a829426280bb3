import java.io.IOException;

public final class ServerResult {
  public int code;
  public String message;
  public String errorClass;

  public ServerResult(final XmlReader r) throws IOException {
    code = r.readInt("code");
    errorClass = r.readString("class");
    r.readInt("notif");
    message = r.readText();
  }
}

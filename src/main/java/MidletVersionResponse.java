/*
 * Parses a version-check reply into status, status message, server result and numeric function
 * ids, stopping at the matching closing element or when next() returns 1.
 */
import java.io.IOException;
import java.util.Vector;

public final class MidletVersionResponse extends ResultHandler {
  public int status;
  public String statusMessage;

  public int[] funcs;

  public MidletVersionResponse(final XmlReader r) throws IOException {

    final Vector vec = new Vector();
    // parse
    while (r.next() != 1) {
      final int evt = r.eventType;

      if (evt == 2) {
        if (r.isTag("result")) {
          setResult(new ServerResult(r));
        } else if (r.isTag("version_id")) {
          // The version id text is read only to move past it; it is not kept.
          r.getText();
        } else if (r.isTag("status")) {
          status = Integer.parseInt(r.getText());
        } else if (r.isTag("status_message")) {
          statusMessage = r.getText();
        } else if (r.isTag("func")) {
          final String tmp = r.getText();
          if (tmp != null && !tmp.equals(""))
            vec.addElement(tmp);
        }
      } else if (evt == 3) {
        if (r.isTag("check_midlet_version_response"))
          break;
      }
    }
    // Function texts are converted only after parsing. Non-numeric text throws
    // NumberFormatException, and no func elements yields an empty array.
    funcs = new int[vec.size()];
    for (int i = 0; i < vec.size(); i++)
      funcs[i] = Integer.parseInt((String) vec.elementAt(i));
  }
}

/*
 * Performs one HTTP request on a separate thread. run() opens the connection and sends the data
 * either appended to the URL (GET) or as a POST body. It requires status 200, reads the whole
 * body, and then, unless cancel() was called, clears the gateway's busy state and passes the body
 * or an ErrorException to the handler. The object lock guards connection and cancelled against a
 * cancel() from another thread. The static unescape helper decodes entities in XML texts and
 * attribute values.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends one request over HTTP on its own thread (GET url + data, or POST data to url) and hands
 * the whole reply body, or an ErrorException, to the handler. Also holds the text helpers used
 * on XML texts.
 */
public final class XmlText implements Runnable
{
    private final String url;
    private final ResponseHandler handler;
    private final String data;
    private final boolean get;
    private final ServerGateway gateway;
    private HttpConnection connection;
    private boolean cancelled;

    public XmlText(String url, ResponseHandler handler, String data, boolean get, ServerGateway gateway)
    {
        this.url = url;
        this.handler = handler;
        this.data = data;
        this.get = get;
        this.gateway = gateway;
    }

    public final void run()
    {
        byte[] body = null;
        ErrorException error = null;
        HttpConnection c = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            // For GET the data is appended to the URL unchanged. For POST the URL is used alone.
            c = (HttpConnection) Connector.open(this.get ? this.url + this.data : this.url);
            // Publishing the connection under the lock lets cancel() close it. If cancel() came
            // first, this return skips the handler, and the finally block still closes c.
            synchronized (this) {
                this.connection = c;
                if (this.cancelled) {
                    return;
                }
            }
            if (!this.get) {
                // Each char is cast to a byte, keeping its low 8 bits, to match the ISO-8859-1
                // reading in XmlReader.
                byte[] bytes = new byte[this.data.length()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) this.data.charAt(i);
                }
                c.setRequestMethod(HttpConnection.POST);
                out = c.openOutputStream();
                out.write(bytes);
                out.close();
            }
            int status = c.getResponseCode();
            // Any status other than 200 becomes an error through the catch below.
            if (status != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            in = c.openInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            body = buffer.toByteArray();
        }
        catch (Exception e) {
            // Every exception becomes an ErrorException, including a failed read after cancel()
            // closed the connection.
            error = new ErrorException(ConsoleLog.messageFor(e), e, true);
        }
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            }
            catch (IOException e) {}
            try {
                if (c != null) {
                    c.close();
                }
            }
            catch (IOException e) {}
        }
        // Checked after the streams are closed. A cancel during the transfer suppresses both
        // clearBusy and the handler. Otherwise the busy state is cleared before the handler runs.
        synchronized (this) {
            if (this.cancelled) {
                return;
            }
            this.gateway.clearBusy();
        }
        if (error != null) {
            this.handler.onResult(error);
        }
        else {
            this.handler.onResponse(body);
        }
    }

    /** Closes the connection; the handler is not called. */
    public final synchronized void cancel()
    {
        this.cancelled = true;
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        }
        catch (IOException e) {}
    }

    /** Decodes &lt; &gt; &amp; &quot; &apos; and &#N; (a character code). */
    public static final String unescape(String s)
    {
        // A string without '&' is returned as it is.
        int amp = s.indexOf('&');
        if (amp < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        int from = 0;
        while (amp >= 0) {
            // Without a later ';' the entity is "", which matches nothing, so the '&' is copied
            // literally.
            int semi = s.indexOf(';', amp);
            String entity = semi < 0 ? "" : s.substring(amp + 1, semi);
            int code = "lt".equals(entity) ? '<' : "gt".equals(entity) ? '>' : "amp".equals(entity) ? '&'
                     : "quot".equals(entity) ? '"' : "apos".equals(entity) ? '\'' : -1;
            // Only decimal codes are parsed. "&#65;" gives 'A', while "&#x41;" fails parsing and
            // stays in the text.
            if (code < 0 && entity.startsWith("#")) {
                try {
                    code = Integer.parseInt(entity.substring(1));
                }
                catch (NumberFormatException e) {}
            }
            if (code >= 0) {
                sb.append(s.substring(from, amp)).append((char) code);
                from = semi + 1;
            }
            // Searches from just past this '&'. Unknown entities are skipped here and later copied
            // through from.
            amp = s.indexOf('&', amp + 1);
        }
        // Example: "a&lt;b&x;" becomes "a<b&x;".
        return sb.append(s.substring(from)).toString();
    }
}

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Small pull parser over an XML reply, read as ISO-8859-1.
 * Events: 1 end of document, 2 start tag, 3 end tag (an empty tag gives both); there are no
 * text events. The text of an element is read with its start tag and kept, with the attributes,
 * until its end tag, so both can be read at either tag.
 */
public final class XmlReader
{
    /**
     * Event codes: 1 end of document, 2 start tag, 3 end tag.
     */
    public int eventType;
    public String name;
    public boolean textEmpty;

    private final String doc;
    private int pos;
    private final Vector open = new Vector();
    private Object[] current;          // name, attributes, text of the current tag
    private boolean endPending;        // an empty tag still owes its end tag

    public XmlReader(byte[] body) throws IOException
    {
        char[] chars = new char[body.length];
        for (int i = 0; i < body.length; i++) {
            // The mask maps each byte to U+0000..U+00FF, which is ISO-8859-1. Without it, bytes
            // 0x80 and up would sign-extend, for example to U+FF80.
            chars[i] = (char) (body[i] & 0xFF);
        }
        this.doc = new String(chars);
    }

    public final int next() throws IOException
    {
        // Both the pending end of an empty tag and a "</" tag fall through with this value.
        int event = 3;
        // An empty tag "<a/>" gives its start first and its end on the next call, using the same
        // frame and reading no input.
        if (this.endPending) {
            this.endPending = false;
            this.current = this.pop(null);
        }
        else {
            int lt;
            // Declarations and processing instructions are skipped. A comment is skipped to "-->"
            // because it may contain ">".
            while ((lt = this.doc.indexOf('<', this.pos)) >= 0
                   && (this.doc.startsWith("<!", lt) || this.doc.startsWith("<?", lt))) {
                this.pos = this.find(this.doc.startsWith("<!--", lt) ? "-->" : ">", lt);
            }
            if (lt < 0) {
                // Input may only run out once every element is closed, so a truncated reply is an
                // error and never event 1.
                if (!this.open.isEmpty()) {
                    throw new IOException("Unexpected end of document");
                }
                event = 1;
            }
            else if (this.doc.startsWith("</", lt)) {
                this.pos = this.find(">", lt);
                // pos is just past ">", so the name lies between "</" and pos-1, trimmed: "</a >"
                // gives "a".
                this.current = this.pop(this.doc.substring(lt + 2, this.pos - 1).trim());
            }
            else {
                this.current = this.readStartTag(lt + 1);
                this.open.addElement(this.current);
                event = 2;
            }
        }
        // At end of document, name and textEmpty keep the values of the last tag.
        if (event != 1) {
            this.name = (String) this.current[0];
            this.textEmpty = ((String) this.current[2]).length() == 0;
        }
        this.eventType = event;
        return event;
    }

    public final boolean isTag(String tag)
    {
        return tag.equals(this.name);
    }

    /** Attribute of the current element, or null. */
    public final String getAttribute(String key)
    {
        return (String) ((Hashtable) this.current[1]).get(key);
    }

    public final int getIntAttribute(String key)
    {
        return Integer.parseInt(this.getAttribute(key));
    }

    /** Trimmed text of the current element, "" if none. */
    public final String getText()
    {
        return (String) this.current[2];
    }

    /** Parses a start tag from just after its '<', then the text that follows it. */
    private Object[] readStartTag(int i) throws IOException
    {
        int start = i;
        // The name stops at whitespace, '>' or '/', so "<a/>" gives "a".
        while (this.charAt(i) > ' ' && this.charAt(i) != '>' && this.charAt(i) != '/') {
            i++;
        }
        String tagName = this.doc.substring(start, i);
        Hashtable attributes = new Hashtable();
        while (true) {
            while (this.charAt(i) <= ' ') {
                i++;
            }
            if (this.charAt(i) == '>' || this.doc.startsWith("/>", i)) {
                break;
            }
            int eq = this.doc.indexOf('=', i);
            int q = eq + 1;
            // With no '=', eq is -1, this loop is skipped and close stays -1, so the next check
            // throws.
            while (eq > 0 && this.charAt(q) <= ' ') {
                q++;
            }
            // The value ends at the next copy of its own opening quote, so it may hold the other
            // kind of quote.
            int close = eq < 0 ? -1 : this.doc.indexOf(this.charAt(q), q + 1);
            if (close < 0 || this.charAt(q) != '"' && this.charAt(q) != '\'') {
                throw new IOException("Bad attribute in <" + tagName + ">");
            }
            attributes.put(this.doc.substring(i, eq).trim(), XmlText.unescape(this.doc.substring(q + 1, close)));
            i = close + 1;
        }
        this.endPending = this.charAt(i) == '/';
        this.pos = this.find(">", i);
        String text = "";
        if (!this.endPending) {
            StringBuffer sb = new StringBuffer();
            while (true) {
                // find returns the index after '<', so -1 lands on the '<'. Only text before the
                // first child or end tag is kept.
                int lt = this.find("<", this.pos) - 1;
                sb.append(this.doc.substring(this.pos, lt));
                // pos is left on the '<' so that next() finds that tag.
                this.pos = lt;
                // Text split by comments is joined: "a<!--x-->b" gives "ab".
                if (!this.doc.startsWith("<!--", lt)) {
                    break;
                }
                this.pos = this.find("-->", lt);
            }
            text = XmlText.unescape(sb.toString()).trim();
        }
        return new Object[] { tagName, attributes, text };
    }

    /** Closes the innermost open element, which must be named tag when tag is not null. */
    private Object[] pop(String tag) throws IOException
    {
        // A null tag closes a pending empty tag without a name check.
        if (this.open.isEmpty()
            || tag != null && !tag.equals(((Object[]) this.open.lastElement())[0])) {
            throw new IOException("Unexpected end tag " + tag);
        }
        Object[] frame = (Object[]) this.open.lastElement();
        this.open.removeElementAt(this.open.size() - 1);
        return frame;
    }

    private char charAt(int i) throws IOException
    {
        // Reading past the end throws IOException, so truncated input fails like any other parse
        // error.
        if (i >= this.doc.length()) {
            throw new IOException("Unexpected end of document");
        }
        return this.doc.charAt(i);
    }

    /** Position just after the next occurrence of s from index from. */
    private int find(String s, int from) throws IOException
    {
        int at = this.doc.indexOf(s, from);
        if (at < 0) {
            throw new IOException("Unexpected end of document");
        }
        return at + s.length();
    }
}

/*
 * Reads one entry of match odds from an XmlReader stream. It takes the odds attribute of the
 * current element, then collects labels and home and away alternatives from nested tags until the
 * entry closes. The three arrays line up by index, and getScore joins a home and an away
 * alternative into one string.
 */
import java.io.IOException;
import java.util.Vector;

public final class MatchOdds
{
    public String[] labels;
    public String[] homeAlts;
    public String[] awayAlts;
    public String odds;

    public MatchOdds(XmlReader reader) throws IOException
    {
        parse(reader);
    }

    private void parse(XmlReader reader) throws IOException
    {
        // Read before the reader advances, so it comes from the element the reader sits on when
        // the constructor is called.
        this.odds = reader.getAttribute("odds");

        Vector labelVector = new Vector();
        Vector homeAltVector = new Vector();
        Vector awayAltVector = new Vector();

        // An event of type 1 ends the loop; if it comes before the entry closes, the three arrays
        // stay unset.
        while (reader.next() != 1)
        {
            if (reader.eventType == 2)
            {
                if (reader.isTag("object"))
                {
                    int nr = reader.getIntAttribute("nr");

                    // Numbers 1, 2 and 3 map to labels A, B and C; any other nr adds no label.
                    switch (nr)
                    {
                        case 1:
                            labelVector.addElement("A");

                            break;

                        case 2:
                            labelVector.addElement("B");

                            break;

                        case 3:
                            labelVector.addElement("C");

                            break;
                    }
                }
                else if (reader.isTag("home"))
                {
                    homeAltVector.addElement(reader.getAttribute("alt"));
                }
                else if (reader.isTag("away"))
                {
                    awayAltVector.addElement(reader.getAttribute("alt"));
                }
            }
            else if (reader.eventType == 3)
            {
                if (reader.isTag("entry"))
                {
                    // The arrays are filled only here, when an event of type 3 on an entry tag is
                    // seen, and parsing stops at that point.
                    this.labels = new String[labelVector.size()];

                    labelVector.copyInto(labels);

                    this.homeAlts = new String[homeAltVector.size()];

                    homeAltVector.copyInto(homeAlts);

                    this.awayAlts = new String[awayAltVector.size()];

                    awayAltVector.copyInto(awayAlts);

                    return;
                }
            }
        }
    }

    public final String getHomeAlt(int i)
    {
        if ((i < 0) || (i >= labels.length))
        {
            throw new IllegalStateException("Illegal index, i = " + i);
        }

        return homeAlts[i];
    }

    public final String getAwayAlt(int i)
    {
        if ((i < 0) || (i >= labels.length))
        {
            throw new IllegalStateException("Illegal index, i = " + i);
        }

        return awayAlts[i];
    }

    public final String getScore(int i)
    {
        // An out-of-range index gives an empty string here instead of the exception the two
        // accessors throw; for home "2" and away "1" the result is "2-1".
        if ((i < 0) || (i >= labels.length))
        {
            return "";
        }

        return getHomeAlt(i) + "-" + getAwayAlt(i);
    }
}

import java.io.IOException;
import java.util.Vector;

public final class MatchOdds
{
    public String[] homeTeams;
    public String[] awayTeams;
    public String[] outcomes;
    public String oddsId;

    public MatchOdds(XmlReader reader) throws IOException
    {
        parse(reader);
    }

    private void parse(XmlReader reader) throws IOException
    {
        this.oddsId = reader.getAttribute("odds");

        Vector homeVector = new Vector();
        Vector awayVector = new Vector();
        Vector outcomeVector = new Vector();

        while (reader.next() != 1)
        {
            if (reader.eventType == 2)
            {
                if (reader.isTag("object"))
                {
                    int nr = reader.getIntAttribute("nr");

                    switch (nr)
                    {
                        case 1:
                            homeVector.addElement("A");

                            break;

                        case 2:
                            homeVector.addElement("B");

                            break;

                        case 3:
                            homeVector.addElement("C");

                            break;
                    }
                }
                else if (reader.isTag("home"))
                {
                    awayVector.addElement(reader.getAttribute("alt"));
                }
                else if (reader.isTag("away"))
                {
                    outcomeVector.addElement(reader.getAttribute("alt"));
                }
            }
            else if (reader.eventType == 3)
            {
                if (reader.isTag("entry"))
                {
                    this.homeTeams = new String[homeVector.size()];

                    homeVector.copyInto(homeTeams);

                    this.awayTeams = new String[awayVector.size()];

                    awayVector.copyInto(awayTeams);

                    this.outcomes = new String[outcomeVector.size()];

                    outcomeVector.copyInto(outcomes);

                    return;
                }
            }
        }
    }

    public final String getHomeTeam(int i)
    {
        if ((i < 0) || (i >= homeTeams.length))
        {
            throw new IllegalStateException("Illegal index, i = " + i);
        }

        return awayTeams[i];
    }

    public final String getAwayTeam(int i)
    {
        if ((i < 0) || (i >= homeTeams.length))
        {
            throw new IllegalStateException("Illegal index, i = " + i);
        }

        return outcomes[i];
    }

    public final String getMatchLabel(int i)
    {
        if ((i < 0) || (i >= homeTeams.length))
        {
            return "";
        }

        return getHomeTeam(i) + "-" + getAwayTeam(i);
    }
}

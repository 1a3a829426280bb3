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
            if (reader.type == 2)
            {
                if (reader.isElement("object"))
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
                else if (reader.isElement("home"))
                {
                    awayVector.addElement(reader.getAttribute("alt"));
                }
                else if (reader.isElement("away"))
                {
                    outcomeVector.addElement(reader.getAttribute("alt"));
                }
            }
            else if (reader.type == 3)
            {
                if (reader.isElement("entry"))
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

import java.io.IOException;
import java.util.Vector;

// This class describes the result of a web request for a wager list.
public final
class
WagerListReply
    extends ResultHandler
{
    // Describe a single wager.
    public WagerInfo []
    wagers;

    /** Our constructor. */
    public
    WagerListReply
        (
        XmlReader scribe
        )
        throws IOException
    {
        // Remember a list of wagers.
        Vector shoe =
            new Vector();
        int visit;

        // Process XML message for transaction result.
        while ( scribe.next() != 1 )
            {
            // Ignore anything that isn't a start tag.
            if ( (visit = scribe.eventType) != 2 )
                { ;}

             // Describe a particular wager gizmo.
            else if ( scribe.isTag("wager_info") )
                {
                WagerInfo tw =
                    new WagerInfo(scribe);
                shoe.addElement( (Object) tw);
                }

            // Describe message result..
            else if ( scribe.isTag("result") )
                { this.setResult( new ServerResult(scribe) );}

            // Remember the searching range.
            else if ( scribe.isTag("wager_list") )
                {
                this.days = scribe.getIntAttribute("days");
                this.hasMore = scribe.getIntAttribute("more");
                }
            // Extract the agent balance.
            else if ( scribe.isTag("account_balance") )
                {
                Customer agent =
                    ServerGateway.getInstance().customer;
                agent.balance = scribe.getText();
                }
            else { ;}
            } // while

        // Stop if no wagers were read.
        if ( shoe.size() == 0 ) { return;}

       this.wagers =
           new WagerInfo [shoe.size()];
        shoe.copyInto(this.wagers);
    } // WagerListReply

    // Properties describing search results.
    public int days;
    public int hasMore;

} // WagerListReply

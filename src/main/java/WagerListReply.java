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
        XmlReader reader
        )
        throws IOException
    {
        // Remember a list of wagers.
        Vector list =
            new Vector();

        // Process XML message for transaction result.
        while ( reader.next() != 1 )
            {
            // Ignore anything that isn't a start tag.
            if ( reader.eventType != 2 )
                { ;}

             // Describe a particular wager gizmo.
            else if ( reader.isTag("wager_info") )
                {
                WagerInfo wager =
                    new WagerInfo(reader);
                // Wagers keep the order in which they appear in the message.
                list.addElement( wager);
                }

            // Describe message result..
            else if ( reader.isTag("result") )
                { this.setResult( new ServerResult(reader) );}

            // Remember the searching range.
            else if ( reader.isTag("wager_list") )
                {
                this.days = reader.getIntAttribute("days");
                // hasMore holds the raw integer from the more attribute, not a boolean.
                this.hasMore = reader.getIntAttribute("more");
                }
            // Extract the agent balance.
            else if ( reader.isTag("account_balance") )
                {
                Customer customer =
                    ServerGateway.getInstance().customer;
                // The balance is written to the shared gateway customer while parsing, and is not
                // kept in this reply.
                customer.balance = reader.getText();
                }
            else { ;}
            } // while

        // Stop if no wagers were read.
        if ( list.size() == 0 ) { return;}

       // With no wagers the array stays null rather than empty, so callers must check for null.
       this.wagers =
           new WagerInfo [list.size()];
        list.copyInto(this.wagers);
    } // WagerListReply

    // Properties describing search results.
    public int days;
    public int hasMore;

} // WagerListReply

import java.io.IOException;

/** Describe a single jackpot. */
public final
class Jackpot
{
    public int productId;
    public String amount;

    public Jackpot() {}

    /** Read a jackpot from XML. */
    public Jackpot( XmlReader reader )
    throws IOException
        {
       // On any other tag nothing is read, leaving productId at zero and amount null.
       if ( reader.isTag("jackpot") )
            {
            // Remember the product id.
            this.productId = reader.getIntAttribute("product_id");
            // Skip the name.
            reader.getAttribute("name");
            // Store jackpot amount.
            this.amount = reader.getAttribute("amount");
            // The jackpot name is read but not kept.
            reader.getAttribute("jackpot_name");
            }
        } // Jackpot

} // Jackpot

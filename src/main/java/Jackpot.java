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
       if ( reader.isTag("jackpot") )
            {
            // Remember the product id.
            String label = "product_id";
            this.productId = reader.getIntAttribute( label );
            // Skip the name.
            label = "name";
            reader.getAttribute(label);
            // Store jackpot amount.
            label = "amount";
            this.amount = reader.getAttribute(label);
            label = "jackpot_name";
            reader.getAttribute(label);
            }
        } // Jackpot

} // Jackpot

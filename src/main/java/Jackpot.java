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
       if ( reader.matchesTag("jackpot") )
            {
            // Remember the product id.
            String label = "product_id";
            this.productId = reader.readInt( label );
            // Skip the name.
            label = "name";
            reader.readText(label);
            // Store jackpot amount.
            label = "amount";
            this.amount = reader.readText(label);
            label = "jackpot_name";
            reader.readText(label);
            }
        } // Jackpot

} // Jackpot

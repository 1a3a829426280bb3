import java.io.IOException;

/** Describe a single jackpot. */
public final
class Jackpot
{
    public int productId;
    public String amount;

    public Jackpot() {}

    /** Read a jackpot from XML. */
    public Jackpot( XmlReader scribe )
    throws IOException
        {
       if ( scribe.matchesTag("jackpot") )
            {
            // Remember the product id.
            String label = "product_id";
            this.productId = scribe.readInt( label );
            // Skip the name.
            label = "name";
            scribe.readText(label);
            // Store jackpot amount.
            label = "amount";
            this.amount = scribe.readText(label);
            label = "jackpot_name";
            scribe.readText(label);
            }
        } // Jackpot

} // Jackpot

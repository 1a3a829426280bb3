import java.util.Vector;

/**
 * Holds the data of a single bet.
 */
public final class BetRecord {
    public String name = "", text = "";
    public short collapsedLevel = 1,
            status = 2;
    public String amount = "0",
            details = "";
    public Vector entries;
    public int index;
}

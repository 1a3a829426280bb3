import java.util.Vector;

/**
 * Holds the data of a single bet.
 */
public final class BetRecord {
    public String path = "", text = "";
    public short collapsedLevel = 1,
            status = 2;
    public String version = "0",
            startTime = "";
    /**
     * No Vector is created here, so entries stays null until assigned.
     */
    public Vector entries;
    public int roundId;
}

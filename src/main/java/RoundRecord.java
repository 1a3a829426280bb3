/**
 * Plain mutable holder of public fields, with no behaviour of its own.
 */
public final class RoundRecord {
    public long drawId;
    public String name;
    public int kind;
    public int index;
    public String label;
    public int secondsToStart;
    public byte flag;
}

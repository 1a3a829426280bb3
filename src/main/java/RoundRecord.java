public final class RoundRecord {
    public long timestamp;
    public String name;
    public int kind;
    public int index;
    public String label;
    public int count;
    public byte flag;
}

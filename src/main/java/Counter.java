public final class Counter {

    public int startIndex;
    public int count;
    public int maxCount;
    public boolean active;
    public int marker;

    /**
     * Increments the count.
     */
    public final void increment() {
        ++count;
    }
}

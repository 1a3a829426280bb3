/**
 * Mutable holder of a count and layout fields; increment adds one to count.
 */
public final class Counter {

    public int y;
    public int count;
    public int focusIndex;
    public boolean blinkPhase;
    public int bottom;

    /**
     * Increments the count.
     */
    public final void increment() {
        ++count;
    }
}

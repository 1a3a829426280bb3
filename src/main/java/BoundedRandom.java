import java.util.Random;

public final class BoundedRandom extends Random
{
    /**
     * Draw an int between 0 inclusive and n exclusive, each value equally likely.
     *
     * @param n bound, must be positive.
     * @return next random int
     */
    public final int nextBoundedInt(int n)
    {
        if (n <= 0)
        {
            throw new IllegalArgumentException("n must be positive");
        }

        // n & -n keeps only the lowest set bit, so it equals n only for powers of two. For
        // example, 8 gives 8, but 12 gives 4.
        if ((n & (-n)) == n)
        {
            // i.e., n is a power of 2
            return (int) ((n * (long) next(31)) >> 31);
        }

        int bits;
        int val;
        // reject values from the incomplete last range to avoid bias
        do
        {
            bits = next(31);
            // When bits lands in the final partial block of size n, bits - val + (n - 1) overflows
            // past int max and turns negative.
            val = bits % n;
        }
        while (((bits - val) + (n - 1)) < 0);
        return val;
    }
}

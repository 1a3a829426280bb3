/**
 * Negative key codes for up, down and fire, held as mutable static ints.
 */
public final class KeyCodes
{
    public static int UP = -1;
    public static int DOWN = -2;
    public static int FIRE = -5;
}

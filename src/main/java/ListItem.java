/**
 * Holds a jackpot string and a jackpot draw count as public fields, set directly or by the
 * four-argument constructor.
 */
public final class ListItem {

    public String jackpot;
    public byte jackpotDraws;

    public ListItem() {
        super();
    }

    public ListItem(int id, String jackpot, String description, byte jackpotDraws) {
        super();
        this.jackpot = jackpot;
        this.jackpotDraws = jackpotDraws;
    }
}

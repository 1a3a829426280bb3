/**
 * Holds one bingo cell's number and marked flag; new cells start unmarked with color 0xb5dedb.
 */
public final class BingoCell {
    public int number;
    public boolean marked;
    public int color;

	public BingoCell() {
		marked = false;
		color = 0xb5dedb;
	}
}

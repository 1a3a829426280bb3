public final class BingoCell {
    public int level;
    public boolean enabled;
    public int color;

	public BingoCell() {
		enabled = false;
		color = 0xb5dedb;
	}
}

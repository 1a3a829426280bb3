public final class DisplayStyle {
    public int level;
    public boolean enabled;
    public int color;

	public DisplayStyle() {
		enabled = false;
		color = 0xb5dedb;
	}
}

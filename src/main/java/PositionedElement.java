/**
 * Holds a position, an offset and a default height of 15 for an attached panel. Subclasses decide
 * placement in place, and applyPosition sets the panel to x+offsetX, y+offsetY, doing nothing when
 * no panel is attached.
 */
public abstract class PositionedElement implements PanelHolder {
    public int height;
    public int x;
    public int y;
    public int offsetX;
    public int offsetY;
    public Panel target;

    public abstract void place();

	public PositionedElement(int x, int y) {
		this.height = 15;
		this.x = 0;
		this.y = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.target = null;
		this.x = x;
		this.y = y;
	}
	
	public final void setPanel(Panel panel) {
		target = panel;
	}
	
	public final void applyPosition() {
		if (target != null) {
			target.setX(x + offsetX);
			target.setY(y + offsetY);
		}
	}
}

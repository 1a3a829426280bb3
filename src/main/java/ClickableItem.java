/**
 * Salva klart alla komponenter med enkelt klick som skall ärva från denna
 */
public abstract class ClickableItem extends Widget {
    public boolean selected = false;
    public abstract boolean handleTouch(int x, int y, boolean pressed);
    public abstract void activate();
}

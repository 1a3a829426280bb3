/**
 * Salva klart alla komponenter med enkelt klick som skall ärva från denna
 */
public abstract class ClickableItem extends Widget {
    /**
     * Every item starts unselected.
     */
    public boolean selected = false;
    public abstract boolean handleTouch(int keyCode, int gameAction, boolean navigation);
    public abstract void activate();
}

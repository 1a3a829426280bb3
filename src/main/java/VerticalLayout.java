/**
 * Placerar panelerna i en FocusList under varandra: varje panel som visas
 * får listans läge plus förskjutningen, som sedan ökas med en radhöjd.
 */
public final class VerticalLayout extends PositionedElement {

    public VerticalLayout(int x, int y) {
        super(x, y);
    }

    /**
     * Grows offsetY by this element's height so the next element is placed below it.
     */
    public final void place() {
        applyPosition();
        offsetY += height;
    }
}

import javax.microedition.lcdui.Graphics;

/**
 * Rullningsindikator längs skärmens högra kant. Visar var i listan
 * (eller texten) det aktuella läget ligger; ritas inte när allt får plats.
 */
public final class ScrollBar {

    /**
     * Indikatorns bredd i bildpunkter.
     */
    public static int barWidth = 5;

    /**
     * Antal lägen (objekt eller rader) att rulla mellan.
     */
    private int pageCount = 0;

    /**
     * Aktuellt läge, 0 .. pageCount-1.
     */
    private int position = 0;

    /**
     * Anger antalet lägen, dvs. antalet objekt (inte sista index).
     */
    public final void setPageCount(int count) {
        pageCount = count;
    }

    /**
     * Anger aktuellt läge (index för valt objekt eller översta rad).
     */
    public final void setPosition(int index) {
        position = index;
    }

    /**
     * Nollställer indikatorn.
     */
    public final void reset() {
        pageCount = 0;
        position = 0;
    }

    /**
     * Ritar indikatorn vid x = width - barWidth, från top och height nedåt:
     * en grå bana och ett rött handtag vars storlek och läge ges av antal
     * lägen och aktuellt läge.
     */
    public final void paint(Graphics g, int top, int height, int width) {
        if (pageCount <= 1) {
            return;
        }
        int color = g.getColor();
        int x = width - barWidth;

        // Banan
        g.setColor(0xC0C0C0);
        g.fillRect(x, top, barWidth, height);

        // Handtaget
        int thumbHeight = height / pageCount;
        if (thumbHeight < barWidth) {
            thumbHeight = barWidth;
        }
        int index = position;
        if (index < 0) {
            index = 0;
        } else if (index > pageCount - 1) {
            index = pageCount - 1;
        }
        int thumbTop = top + (height - thumbHeight) * index / (pageCount - 1);
        g.setColor(0xCC0000);
        g.fillRect(x, thumbTop, barWidth, thumbHeight);

        g.setColor(color);
    }
}

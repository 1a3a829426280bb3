import javax.microedition.lcdui.Graphics;

/**
 * Sparar och återställer tillståndet för ett grafikobjekt: färg och
 * klipprektangel, samt typsnittets färgvariant och fetstil (GraphicsResources.font).
 */
public final class GraphicsState {
    
    /**
     * Sparad färg.
     */
    private int color;
    
    /**
     * Sparad klipprektangel.
     */
    private Boundary clip;
    
    /**
     * Sparad färgvariant för typsnittet.
     */
    private int savedColorIndex;
    
    /**
     * Sparad fetstil för typsnittet.
     */
    private int savedBold;
    
    /**
     * Konstruktor.
     */
    public GraphicsState() {
        // ..ingen operation här...
    }
    
    /**
     * Konstruktor som direkt sparar tillståndet för det angivna grafikobjektet.
     */
    public GraphicsState(Graphics g) {
        // Same as the empty constructor followed by save.
        save(g);
    }
    
    /**
     * Sparar tillståndet för det angivna grafikobjektet i lokala attribut.
     *
     * @param g grafikobjektet att spara undan aktuellt läge för
     */
    public final void save(Graphics g) {
        // Spara typsnittets färgvariant
        savedColorIndex = GraphicsResources.font.colorIndex;
        
        // Spara typsnittets fetstil
        savedBold = GraphicsResources.font.bold;
        
        // Spara aktuell klipprektangel
        clip = currentClip(g);
        
        // Spara aktuell färg
        color = g.getColor();
    }
    
    /**
     * Återställer skicket i det angivna grafikobjektet med tillstånd som
     * tidigare sparats i lokala attribut.
     */
    public final void restore(Graphics g) {
        
        // Återställ typsnittets färgvariant och fetstil
        GraphicsResources.font.colorIndex = savedColorIndex;
        // Needs an earlier save, because clip is only set there and restoring without it fails
        // when the clip is applied below. The font is restored first, then the clip, then the
        // color.
        GraphicsResources.font.setBold(savedBold);
        
        // Återställ aktuell klipprektangel
        setClip(g, clip);
        
        // Återställ aktuell färg
        g.setColor(color);
    }
    
    /**
     * Returnerar aktuell klipprektangel för grafikobjektet.
     *
     * @param g grafikobjektet att hämta aktuellt grafikområde för
     * @return nuvarande grafikområde
     */
    private Boundary currentClip(Graphics g) {
        // A snapshot in a new Boundary, so later clip changes on g do not alter it.
        return new Boundary(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }
    
    /**
     * Sätter ett nytt grafikområde till det angivna läget.
     *
     * @param g      grafikobjektet att ändra grafikområde för
     * @param bounds läget för det nya grafikområdet.
     * @return det tidigare grafikområdet
     */
    private Boundary setClip(Graphics g, Boundary bounds) {
        
        // Spara nuvarande grafikområde.
        Boundary currentBounds = currentClip(g);
        
        // Ändra grafikområdet.
        g.setClip(bounds.xStart, bounds.yStart, bounds.width, bounds.height);
        
        // Returnera det gamla grafikområdet.
        return currentBounds;
    }
}

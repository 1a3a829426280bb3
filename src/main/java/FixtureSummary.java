/*
 * Draws one fixture as a clickable summary. A grey bold title bar comes first, then a caption
 * naming the home team and the outcome cells marked for the home side, then the same for the away
 * team. paint returns the full height it used, so the caller can place the next item below it.
 * Touch handling keeps the item selected while UP and DOWN are handed back to the caller.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class FixtureSummary extends ClickableItem {

    private Fixture fixture;
    
    public FixtureSummary(Fixture fixture) {
        this.fixture = fixture;
    }


    public final Boundary paint(Graphics graphics, Boundary bounds) {
        // userRect is stored as the item's bounds; its height is filled in at the end from where
        // the away cells finish.
        Boundary userRect = new Boundary( bounds );
        setBounds(userRect);
        Boundary rect = new Boundary( userRect );
        rect.height = GraphicsResources.fontHeight;
        
        graphics.setColor( 0xC0C0C0 );
        GraphicsResources.font.setBold( 1 );
        GraphicsResources.font.colorIndex = 2;
        graphics.fillRect( rect.xStart, rect.yStart, rect.width, rect.height );
        String identifier = fixture.label + ": " + fixture.getShortTitle();
        GraphicsResources.font.drawText(graphics, identifier, rect.xStart + 1, rect.yStart);
        // The next line starts one font height plus 4 pixels lower.
        rect.yStart = rect.yStart + rect.height + 4;
        
        GraphicsResources.font.setBold( 0 );
        identifier = fixture.homeName + " g\u00f6r antal m\u00e5l";
        GraphicsResources.font.drawText(graphics, identifier, rect.xStart + 1, rect.yStart);
        rect.yStart = rect.yStart + rect.height + 1;
        Boundary highlights = new Boundary( bounds );
        highlights.yStart = rect.yStart;
        Boundary rect2 = drawMarkedCells( graphics, highlights, true );
        rect.yStart = rect2.yStart + rect2.height + 4;
        
        GraphicsResources.font.setBold( 0 );
        identifier = fixture.awayName + " g\u00f6r antal m\u00e5l";
        GraphicsResources.font.drawText(graphics, identifier, rect.xStart + 1, rect.yStart);
        rect.yStart = rect.yStart + rect.height + 1;
        
        highlights = new Boundary( bounds );
        highlights.yStart = rect.yStart;
        rect2 = drawMarkedCells( graphics, highlights, false );
        userRect.height = rect2.yStart + rect2.height - bounds.yStart;
        return userRect;
    }
    
    /**
     * Flows the matching cells left to right with 1 pixel between them. A row wraps when the last
     * drawn cell's width, placed at the current x, would pass the right edge, and the next row
     * starts 4 pixels lower. The returned height runs from bounds.yStart to the bottom of the last
     * cell drawn. Home uses firstHighlighted and away uses secondHighlighted.
     */
    private Boundary drawMarkedCells(Graphics graphics, Boundary bounds, boolean home) {
        Boundary inside = new Boundary( bounds );
        OutcomeCell[] cells = fixture.cells;
        Boundary rect2 = new Boundary( inside );
        for (int x=0; x < cells.length; ++x) {
            OutcomeCell cell = cells[x];
            if ((home && cell.firstHighlighted) ||
                    (!home && cell.secondHighlighted)) {
                if (rect2.xStart + rect2.width > bounds.xStart + bounds.width) {
                    rect2.xStart = bounds.xStart;
                    rect2.yStart += rect2.height + 4;
                }
                rect2 = cell.drawCell( graphics, rect2, cell.valueText(), 
                        false, true );
                rect2.xStart += rect2.width+1;
            }
        }
        inside.height = (rect2.yStart + rect2.height) - bounds.yStart;
        return inside;
    }
    
    /**
     * The first touch only selects the item and returns true. Once the item is selected, UP and
     * DOWN return false so the list can move focus away, and every other action is kept.
     */
    public final boolean handleTouch(int keyCode, int gameAction, boolean fireCompletedOnly) {
        if (!super.selected) {
            super.selected = true;
        } else {
            switch (gameAction) {
            case Canvas.UP:
            case Canvas.DOWN:
                return false;
            }
        }
        return super.selected;
    }

    /**
     * Clears the selection, so the next touch selects the item again.
     */
    public final void activate() {
        super.selected = false;
    }
    
}

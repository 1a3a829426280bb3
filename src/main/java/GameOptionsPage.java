/*
 * Shows the current round's fixtures as side-by-side columns, one RowNavigator per fixture, with a
 * black bar at the bottom giving the round's combination count. As an observer of OddsController,
 * handle builds the columns from the round's fixtures; with no round it clears them, and paint
 * then shows a prompt to choose a round. Key handling moves between two places: the tab header
 * when focusIndex is -1, and the selected column otherwise. The items array is swapped to the rows
 * of whichever column is active. selectedColumn, focusIndex and items have to stay in step, so
 * every column change resets all three.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameOptionsPage extends BaseListScreen implements Observer {
    
    private OddsController controller;
    /**
     * Index into fixtureColumns of the column that takes key input.
     */
    private int selectedColumn = 0;
    /**
     * Null until handle receives a round with fixtures; paint and handleGameAction use null to
     * mean there is nothing to navigate.
     */
    private RowNavigator[] fixtureColumns;
    
    public GameOptionsPage(CouponScreen screen) {
        this.navigator = screen;
    }
    
    public final String getSelectedLabel() { return "Spel-\nalternativ"; }

	public final void paint(Graphics graphics) {
	    if (this.fixtureColumns == null) {
	        // With no columns, focus goes to the tab header, and this page's tab is focused when
	        // no tab is.
	        this.focusIndex = -1;
	        if ( ListScreen.getFocusedTab()==-1 ) {
                ListScreen.setFocusedTab( indexOfSelectedLabel() );
            }
	    }
        clearBackground( graphics );

        Boundary firstRect = new Boundary( 0, 0, this.getWidth(), this.getHeight() );
        // Keeps one text line plus 4 pixels free at the bottom for the count bar.
        int bottomPad = GraphicsResources.fontHeight + 4;
        firstRect.height -= bottomPad;
        if (this.fixtureColumns != null && this.controller.getCurrentRound() != null) {
            Boundary rect = new Boundary( firstRect );
            rect.yStart = this.getHeight() - GraphicsResources.fontHeight;
            rect.height = GraphicsResources.fontHeight;
            drawCountInfo(graphics, rect);
        }
        Boundary rect = super.paintContent( graphics, firstRect );

        Boundary clip = new Boundary( firstRect );
        clip.yStart = scrollY;
        clip.height = getHeight()-clip.yStart-bottomPad;
        if (this.fixtureColumns != null && this.controller.getCurrentRound() != null) {
            int padding = 3;
            // Splits the width, less the scroll bar, into equal columns with 3 pixels between
            // them. Worked example: width 240, bar 6 and 3 columns give (240-6-9+1)/3 = 75.
            clip.width = (getWidth() - ScrollBar.barWidth - padding * this.fixtureColumns.length + 1 ) / this.fixtureColumns.length;
            clip.xStart++;
            
            for (int i=0; i<this.fixtureColumns.length; ++i) {
                // Each column returns the rectangle it painted; the next column starts 3 pixels to
                // the right of it.
                clip = fixtureColumns[i].paint( graphics, clip );
                clip.xStart = clip.xStart + clip.width + padding;
            }
        } else {
            clip.yStart += rect.height;
            GraphicsResources.font.setBold( 1 );
            GraphicsResources.font.colorIndex = 2;
            GraphicsResources.font.drawWrappedText( graphics,
                    "Du har inte valt n\u00e5gon omg\u00e5ng. G\u00e5 till \"Spelprogram\"",
                    clip.xStart, clip.yStart, clip.width,
                    Graphics.LEFT );
        }
	}

    /**
     * Fills a black bar and writes the combination count in text colour 0 when the round is valid
     * and 1 when it is not. The caller's bounds.xStart is moved right by one pixel as a text
     * inset. The returned height is one font line.
     */
    private Boundary drawCountInfo( Graphics graphics, Boundary bounds ) {
        Boundary inside = new Boundary( bounds );
        graphics.setColor( 0 );
        graphics.fillRect( bounds.xStart, bounds.yStart,
                bounds.width, bounds.height );
        GraphicsResources.font.colorIndex = 0;
        GraphicsResources.font.setBold( 1 );
        ++bounds.xStart;
        boolean valid = controller.getCurrentRound().isValid();
        GraphicsResources.font.colorIndex = valid? 0 : 1;
        String text = "Antal rader = " + controller.getCurrentRound().getCombinations();
        GraphicsResources.font.drawText( graphics, text, bounds.xStart, bounds.yStart );
        inside.height = GraphicsResources.fontHeight;
        return inside;
    }

    public final void handleGameAction(int action) {
        // With the tab header focused, the base list handles the key (tab switching).
        if (this.focusIndex == -1) {
            super.handleGameAction( action );
        } else {
            // The selected column gets the key first; only keys it does not take are handled here.
            boolean consumed = fixtureColumns[selectedColumn] == null? false
                    : fixtureColumns[selectedColumn].handleTouch(action, action, true);
            if (consumed == false) {
                switch (action) {
                    case Canvas.LEFT:
                        if (selectedColumn < 0) {
                            super.handleGameAction( action );
                        } else if (selectedColumn != 0) {
                            // Before the column changes, the current row and column are
                            // deactivated so the next touch selects afresh.
                            this.getSelectedItem().activate();
                            fixtureColumns[selectedColumn].activate();
                            --selectedColumn;
                        } else { selectedColumn=0; return; }
                        
                    break;
                    case Canvas.RIGHT:
                        if (selectedColumn < 0) {
                            super.handleGameAction( action );
                        } else if (this.selectedColumn < this.controller.getCurrentRound().betParts.length-1) {
                            this.getSelectedItem().activate();
                            fixtureColumns[selectedColumn].activate();
                            ++this.selectedColumn;
                        } else { selectedColumn=this.controller.getCurrentRound().betParts.length-1;
                            return; }
                    break;
                    case Canvas.FIRE:
                        // FIRE notifies the controller's observers. Any failure is only printed,
                        // so the page stays usable.
                        this.updateNavigation();
                        try {
                            this.controller.notifyObservers();
                        } catch (ChainedException ex) {
                            ex.cause.printStackTrace();
                        }
                    break;
                }
                // For every action except UP, the list switches to the now-selected column's rows
                // and sends that column the touch. The column's current row index then becomes
                // focusIndex and the list selection.
                if (action != Canvas.UP && selectedColumn >= 0 
                        && selectedColumn < fixtureColumns.length) {
                    this.items = fixtureColumns[selectedColumn].getRows();
                    fixtureColumns[selectedColumn].handleTouch(action, action, true);
                    this.focusIndex = fixtureColumns[selectedColumn].current.value;
                    setSelectedIndex( this.focusIndex );
                }
            }
            
        }

        if (this.fixtureColumns != null) {
            switch (action) {
            // UP at row 0 or above the list hands focus back to the tab header and deactivates the
            // column. Otherwise the row is synced from the column.
            case Canvas.UP:
                if (this.focusIndex > 0) {
                    this.focusIndex = fixtureColumns[selectedColumn].current.value;
                } else {
                    ListScreen.setFocusedTab( indexOfSelectedLabel() );
                    this.focusIndex = -1;
                    fixtureColumns[selectedColumn].activate();
                }
            break;
            case Canvas.DOWN:
                // DOWN from the header enters the selected column at row 0 and clears the tab
                // focus. Further DOWNs follow the column's row until focusIndex reaches 10, which
                // is its upper limit.
                if (this.focusIndex < 0) {
                    ListScreen.setFocusedTab(-1);
                    this.focusIndex = 0;
                    this.items = fixtureColumns[selectedColumn].getRows();
                    fixtureColumns[selectedColumn].handleTouch(action, action, true);
                    setSelectedIndex( this.focusIndex );
                } else if (this.focusIndex < 10) {
                    this.focusIndex = fixtureColumns[selectedColumn].current.value;
                } else {
                    this.focusIndex = 10;
                }
            break;
            }
            setSelectedIndex( this.focusIndex );

            // Base list bookkeeping is reset to the current items after every key while columns
            // exist.
            lastItemIndex = items.length-1;
            lastFocus = 0;
        }
        this.repaint();
    }
    
    public final void updateLayout() {}

    /**
     * Rebuilds the columns only for OddsController notifications and only when a round with
     * fixtures exists. It then selects column 0, row 0, and sends the first column a RIGHT touch
     * if it is not yet selected, so the column starts selected.
     */
    public final void handle(Observable source) {
        if (source instanceof OddsController) {
            this.controller = (OddsController) source;
            if (this.controller.getCurrentRound() != null &&
                    this.controller.getCurrentRound().betParts != null) {
                Fixture[] data = this.controller.getCurrentRound().betParts;
                this.fixtureColumns = new RowNavigator[data.length];
                for (int i=0; i < data.length; ++i) {
                    this.fixtureColumns[i] = new RowNavigator( data[i] );
                }
                this.selectedColumn = 0;
                this.focusIndex = 0;  
                
                this.items = fixtureColumns[this.selectedColumn].getRows();
                setSelectedIndex( focusIndex );
                if (fixtureColumns[this.selectedColumn] != null &&
                        fixtureColumns[this.selectedColumn].selected == false) {
                    fixtureColumns[this.selectedColumn].handleTouch(Canvas.RIGHT,Canvas.RIGHT, true);
                }
            } else {
                this.fixtureColumns = null;
            }
        }
    }
    
}

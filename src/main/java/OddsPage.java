/*
 * Shows the current round's odds in an OddsPanel below the list header, scrolled by a vertical
 * offset that the arrow keys change a page at a time. As an OddsController observer, handle keeps
 * the controller and builds a new panel. Without a round, paint shows a prompt to choose one.
 * focusIndex -1 means the tab header has focus; 0 or more counts how many pages the panel has been
 * scrolled.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class OddsPage extends BaseListScreen implements Observer {
   
   private OddsController controller;
   
   private int offset;
   private OddsPanel rowView;
   
    public OddsPage(CouponScreen screen) {
        this.navigator = screen;
    }
    
    public final String getSelectedLabel() { return "Odds"; }

    public final void updateLayout() {
        this.offset = 0;
        ListScreen.setFocusedTab( indexOfSelectedLabel() );
        this.focusIndex = -1;
    }
    
    public final void paint(Graphics graphics) {
        if (this.controller != null && this.controller.getOddsItems() != null) {
            // The base list gets the number of odds rows, or 10 when there is no data yet.
            rowCount = this.controller.getOddsItems().length;
        } else {                
            rowCount = 10;
        }
        clearBackground( graphics );
        Boundary firstRect = new Boundary( 0, 0, this.getWidth(), this.getHeight() );
        Boundary rect = super.paintContent( graphics, firstRect );

        if (this.controller != null && this.controller.getCurrentRound() != null) {
            Boundary clip = getContentClip();
            clip.yStart = rect.yStart + rect.height + this.offset;

            if (this.rowView == null) {
                this.rowView = new OddsPanel( navigator, controller, false );
            }
            this.rowView.paint( graphics, new Boundary( clip ) );
        } else {
            Boundary clip = getContentClip();
            GraphicsResources.font.setBold( 1 );
            GraphicsResources.font.colorIndex = 2;
            GraphicsResources.font.drawWrappedText( graphics,
                    "Du har inte valt n\u00e5gon omg\u00e5ng. G\u00e5 till \"Spelprogram\"",
                    clip.xStart, clip.yStart, clip.width,
                    Graphics.LEFT );
        }
    }

    public final void handle(Observable observable) {
        if (observable instanceof OddsController) {
            this.controller = (OddsController) observable;
        }
        // The panel is rebuilt on every notification, even when the source is not an
        // OddsController, so it draws fresh data.
        this.rowView = new OddsPanel( navigator, controller, false );
        this.focusIndex = -1;
    }

    /**
     * Worked example: a panel 400 high in a clip 200 high with 10 visible rows gives 20 rows per
     * page. Results of 5 or less are replaced by 20.
     */
    public final int getRowsPerPage() {
        if (rowView != null) {
            int scrollHeight = rowView.getHeight() - getContentClip()
                    .height;
            int rows = scrollHeight / super.visibleRowCount();
            return rows <= 5 ? 20 : rows;
        }
        return 20;
    }

    public final void handleGameAction(int action) {
        switch (action) {
        // UP with the header focused goes to the base list and keeps this page's tab focused.
        case Canvas.UP:
            if (this.focusIndex < 0) {
                super.handleGameAction(action);
                ListScreen.setFocusedTab( indexOfSelectedLabel() );
                this.focusIndex = -1;
                break;
            }
            // inside the list UP scrolls back like LEFT
        case Canvas.LEFT:
            // Scrolls the panel back down a page while focus is above row 0. At row 0 the offset
            // resets and focus drops to -1, which hands the key to the base list below.
            if (this.offset + getRowsPerPage() < getContentClip().yStart) {
                if (this.focusIndex > 0) {
                    this.offset += getRowsPerPage();
                } else {
                    this.offset = 0;
                    this.focusIndex = 0;
                }
                --this.focusIndex;
            } else {
                this.focusIndex = -1;
            }
            
            if (this.focusIndex < 0) {
                super.handleGameAction(action);
                this.focusIndex = -1;
            }
        break;
        case Canvas.DOWN:
            // Entering the list from the header starts at the top, then falls through to scroll
            // like RIGHT.
            if (this.focusIndex < 0) {
                this.focusIndex = 0;
                this.offset = 0;
            }
        case Canvas.RIGHT:
            if (this.focusIndex < 0) {
                super.handleGameAction(action);
            } else {
                if (rowView != null) {
                    // While the panel's bottom lies below the clip, the view moves up a page. Once
                    // it fits, the offset is pinned so the bottom sits 8 pixels above the clip's
                    // lower edge.
                    if (rowView.y + rowView.getHeight() > getContentClip().yStart + getContentClip().height) {
                        this.offset -= this.getRowsPerPage();
                        ++this.focusIndex;
                    } else {
                        this.offset = getContentClip().height - rowView.getHeight() - 8;
                    }
                }
            }
        break;
        case Canvas.FIRE:
            super.handleGameAction(action);
        break;
        }
        // While the list has focus, no header tab is shown as focused.
        if (this.focusIndex >= 0) {
            ListScreen.setFocusedTab( -1 );
        }
        this.repaint();
    }

}

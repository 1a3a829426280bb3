import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameOptionsPage extends BaseListScreen implements Observer {
    
    private OddsController round;
    private int selectedIndex2 = 0;
    private RowNavigator[] items2;
    
    public GameOptionsPage(CouponScreen screen) {
        this.navigator = screen;
    }
    
    public final String getSelectedLabel() { return "Spel-\nalternativ"; }

	public final void paint(Graphics graphics) {
	    if (this.items2 == null) {
	        this.focusIndex = -1;
	        if ( ListScreen.getFocusedTab()==-1 ) {
                ListScreen.setFocusedTab( indexOfSelectedLabel() );
            }
	    }
        clearBackground( graphics );

        Boundary firstRect = new Boundary( 0, 0, this.getWidth(), this.getHeight() );
        int bottomPad = GraphicsResources.fontHeight + 4;
        firstRect.height -= bottomPad;
        if (this.items2 != null && this.round.getCurrentRound() != null) {
            Boundary rect = new Boundary( firstRect );
            rect.yStart = this.getHeight() - GraphicsResources.fontHeight;
            rect.height = GraphicsResources.fontHeight;
            drawCountInfo(graphics, rect);
        }
        Boundary rect = super.paintContent( graphics, firstRect );

        Boundary clip = new Boundary( firstRect );
        clip.yStart = scrollY;
        clip.height = getHeight()-clip.yStart-bottomPad;
        if (this.items2 != null && this.round.getCurrentRound() != null) {
            int padding = 3;
            clip.width = (getWidth() - ScrollBar.barWidth - padding * this.items2.length + 1 ) / this.items2.length;
            clip.xStart++;
            
            for (int i=0; i<this.items2.length; ++i) {
                clip = items2[i].paint( graphics, clip );
                clip.xStart = clip.xStart + clip.width + padding;
            }
        } else {
            clip.yStart += rect.height;
            GraphicsResources.font.setBold( 1 );
            GraphicsResources.font.colorIndex = 2;
            GraphicsResources.font.drawWrappedText( graphics,
                    "Du har inte valt n\u00e5gon omg\u00e5ng. G\u00e5 till \"Spelprogram\"",
                    clip.xStart, clip.yStart, clip.width,
                    4 );
        }
	}

    private Boundary drawCountInfo( Graphics graphics, Boundary bounds ) {
        Boundary inside = new Boundary( bounds );
        graphics.setColor( 0 );
        graphics.fillRect( bounds.xStart, bounds.yStart,
                bounds.width, bounds.height );
        GraphicsResources.font.colorIndex = 0;
        GraphicsResources.font.setBold( 1 );
        ++bounds.xStart;
        boolean open = round.getCurrentRound().isValid();
        GraphicsResources.font.colorIndex = open? 0 : 1;
        String text = "Antal rader = " + round.getCurrentRound().getCombinations();
        GraphicsResources.font.drawText( graphics, text, bounds.xStart, bounds.yStart );
        inside.height = GraphicsResources.fontHeight;
        return inside;
    }

    public final void handleGameAction(int keyCode) {
        if (this.focusIndex == -1) {
            super.handleGameAction( keyCode );
        } else {
            boolean consumed = false;
            consumed = items2[selectedIndex2] == null? false
                    : items2[selectedIndex2].handleTouch(keyCode, keyCode, true);
            if (consumed == false) {
                switch (keyCode) {
                    case Canvas.LEFT:
                        if (selectedIndex2 < 0) {
                            super.handleGameAction( keyCode );
                        } else if (selectedIndex2 != 0) {
                            this.getSelectedItem().activate();
                            items2[selectedIndex2].activate();
                            --selectedIndex2;
                        } else { selectedIndex2=0; return; }
                        
                    break;
                    case Canvas.RIGHT:
                        if (selectedIndex2 < 0) {
                            super.handleGameAction( keyCode );
                        } else if (this.selectedIndex2 < this.round.getCurrentRound().betParts.length-1) {
                            this.getSelectedItem().activate();
                            items2[selectedIndex2].activate();
                            ++this.selectedIndex2;
                        } else { selectedIndex2=this.round.getCurrentRound().betParts.length-1;
                            return; }
                    break;
                    case Canvas.FIRE:
                        this.updateNavigation();
                        try {
                            this.round.notifyObservers();
                        } catch (ChainedException ex) {
                            ex.cause.printStackTrace();
                        }
                    break;
                }
                if (keyCode != Canvas.UP && selectedIndex2 >= 0 
                        && selectedIndex2 < items2.length) {
                    this.items = items2[selectedIndex2].getRows();
                    items2[selectedIndex2].handleTouch(keyCode, keyCode, true);
                    this.focusIndex = items2[selectedIndex2].current.value;
                    setSelectedIndex( this.focusIndex );
                }
            }
            
        }

        if (this.items2 != null) {
            switch (keyCode) {
            case Canvas.UP:
                if (this.focusIndex > 0) {
                    this.focusIndex = items2[selectedIndex2].current.value;
                } else {
                    ListScreen.setFocusedTab( indexOfSelectedLabel() );
                    this.focusIndex = -1;
                    items2[selectedIndex2].activate();
                }
            break;
            case Canvas.DOWN:
                if (this.focusIndex < 0) {
                    ListScreen.setFocusedTab(-1);
                    this.focusIndex = 0;
                    this.items = items2[selectedIndex2].getRows();
                    items2[selectedIndex2].handleTouch(keyCode, keyCode, true);
                    setSelectedIndex( this.focusIndex );
                } else if (this.focusIndex < 10) {
                    this.focusIndex = items2[selectedIndex2].current.value;
                } else {
                    this.focusIndex = 10;
                }
            break;
            }
            setSelectedIndex( this.focusIndex );

            lastItemIndex = items.length-1;
            lastFocus = 0;
        }
        this.repaint();
    }
    
    public final void updateLayout() {}

    public final void handle(Observable source) {
        if (source instanceof OddsController) {
            this.round = (OddsController) source;
            if (this.round.getCurrentRound() != null &&
                    this.round.getCurrentRound().betParts != null) {
                Fixture[] data = this.round.getCurrentRound().betParts;
                this.items2 = new RowNavigator[data.length];
                for (int i=0; i < data.length; ++i) {
                    this.items2[i] = new RowNavigator( data[i] );
                }
                this.selectedIndex2 = 0;
                this.focusIndex = 0;  
                
                this.items = items2[this.selectedIndex2].getRows();
                setSelectedIndex( focusIndex );
                if (items2[this.selectedIndex2] != null &&
                        ((ClickableItem)items2[this.selectedIndex2]).selected == false) {
                    items2[this.selectedIndex2].handleTouch(Canvas.RIGHT,Canvas.RIGHT, true);
                }
            } else {
                this.items2 = null;
            }
        }
    }
    
}

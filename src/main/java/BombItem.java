/*
 * Draws a bomb round as a headline bar followed by one row per bet part, and ties touches to the
 * coupon screen's current round. A first touch only selects the item, FIRE on a selected item
 * opens tab 1, and activate clears the selection.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BombItem extends ClickableItem {
	private BetRound round = null;
	private CouponScreen screen = null;
	
	public final void setFocused( boolean focus ){
		this.selected = focus;
	}
	
	public BombItem( CouponScreen screen, BetRound r ){
		this.screen = screen;
		this.round = r;
	}
	
	public final boolean handleTouch( int keyCode, int gameAction, boolean navigation ){
		// The screen is switched to this round before any selection check, so even the first touch
		// changes the round.
		if( screen.getRoundId() != round.value )
			screen.setRoundId( round.value );
		if( !this.selected ){
			this.selected = true;
			return false;			
		}else{
			if( gameAction == Canvas.FIRE ){
				screen.selectTab( 1 );
			}
			return false;
		}
	}
	
	public final void activate(){
		this.selected = false;
	}
	
	public final Boundary paint( Graphics g, Boundary bounds ){
		Boundary m = new Boundary( bounds );
		m.height = GraphicsResources.fontHeight;
		
		/* Draw the bomb headline */
		g.setColor( this.selected ? 16776960 : 13369344 );
		g.fillRect( m.xStart, m.yStart, m.width, m.height );
		
		GraphicsResources.font.colorIndex = this.selected ? 2 : 0;
		GraphicsResources.font.setBold( 1 );
		GraphicsResources.font.drawText( g, "BOMBEN "+round.betIndex+" (med Miljongaranti)", m.xStart+2, m.yStart );
		
		m.yStart += m.height+1;
		g.setColor( 12632256 );
		GraphicsResources.font.colorIndex = 2;
		GraphicsResources.font.setBold( 1 );
		
		/* Draw all the betparts */
		for( int i = 0; i < round.betParts.length; i++ ){
			g.fillRect( m.xStart, m.yStart, m.width, m.height );
			GraphicsResources.font.drawText( g, round.betParts[i].getShortTitle(), m.xStart+2, m.yStart );
			m.yStart += m.height+1;
		}
		
		// Height covers every drawn row plus one-pixel gaps: with fontHeight 12 and three bet
		// parts, 4 rows of 13 give 52.
		m.height = m.yStart-bounds.yStart;
		Boundary b = new Boundary( bounds );
		b.height = m.height;
		this.setBounds( b );
		
		return b;
	}
}

/*
 * Draws a text label in a bordered box whose fill and border colours change when selected; a touch
 * selects it and activate clears the selection, while handle does nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class LabelItem extends ClickableItem implements Observer {
	
	public String text = "";
	private boolean emphasized = false;
	
	public LabelItem( String text, int width, boolean emphasized ){
		this.text = text;
		this.emphasized = emphasized;
		this.width = width;
	}

	public final Boundary paint( Graphics g, Boundary bounds ){
		Boundary b = new Boundary( bounds );
		b.width = getWidth();
		b.height = getHeight();
		this.setBounds( b );
		
		GraphicsResources.font.colorIndex = 2;
		
		if(emphasized){
			GraphicsResources.font.setBold( 1 );
		}else{
			GraphicsResources.font.setBold( 0 );
		}
		
		g.setColor( this.selected ? 16507875 : 16777215 );
		g.fillRect(b.xStart, b.yStart, b.width, b.height);
		
		g.setColor( this.selected ? 13369344 : 0 );
		// The border is drawn one pixel inside the width and height so it stays within the item's
		// bounds.
		g.drawRect( b.xStart, b.yStart, b.width-1, b.height-1 );
		GraphicsResources.font.drawText( g, this.text, b.xStart+2+1, b.yStart+1-2 );
		
		return b;
	}
	
	public final int getHeight(){
		// Half a font height plus padding: fontHeight 12 gives 6+4+1 = 11 pixels.
		return (GraphicsResources.fontHeight/2)+2*2+1;
	}
	
	public final boolean handleTouch( int keyCode, int gameAction, boolean navigation ){
		if( !this.selected ){
			this.selected = true;
		}
		
		return false;
	}
	
	public final void activate(){
		this.selected = false;
	}
	
	public final void handle(Observable model) {
			
	}
}

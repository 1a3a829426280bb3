/*
 * Shows the details of one wager on a single shared canvas. show() picks a content view by product
 * id, batches the XML requests for it and hands them to ServerGateway with that view as handler.
 * When the view reports success through onResult, this screen is made current and repainted.
 * paint() delegates drawing to the view at the current scroll offset and adds a scroll bar when
 * the view is taller than the screen. The back command returns to the screen shown before.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class DetailScreen extends BaseScreen2 implements CommandListener, Callback {
	public Display display;
	
	private BetTicket content = null;
	private Displayable previous = null;
	private int scrollY = 0;
	
	private static DetailScreen instance = null;
	
	private ScrollBar scrollBar = new ScrollBar();
	private boolean highlight = false;
	
	private DetailScreen(){
		this.addCommand( new Command(  "Tillbaka", Command.SCREEN, 1 ) );
		this.setCommandListener( this );
	}
	
	public final static DetailScreen getInstance(){
		if( instance == null )
			instance = new DetailScreen();
		
		return instance;
	}
	
	/**
	 * Resets scrolling and remembers prev, so both the back command and an error message return
	 * there.
	 */
	public final void show( Display display, Displayable prev, WagerInfo wager, boolean includeResults  ){
		this.scrollY = 0;
		this.display = display;
		this.previous = prev;
		
		switch( wager.getProductId() ){
		case 1:
		case 2:
			this.content = new WinningsTicket( display, this, wager );
			break;
		case 5:
			this.content = new BetResultScreen( display, this, wager );
			break;
		case 8:
		case 22:
			this.content = new LottoResultView( display, this, wager );
			break;
		case 30:
			this.content = new CouponDetailScreen( display, this, wager );
			break;
		case 32:
			this.content = new BetSlipView( display, this, wager );
			break;
		default:
			break;
		}
		
		// The request is a run of sibling elements with no enclosing root; details are always
		// asked for, while results and round info are only asked for with products 1 and 2.
		final StringBuffer requests = new StringBuffer( "<get_midlet_bet_details ver=\"1.0\">" );
		requests.append("<wager_id>");
		requests.append(wager.getWagerId());
		requests.append("</wager_id>");
		requests.append("<history_properties>");
		requests.append(wager.getHistoryProperties());
		requests.append("</history_properties>");
		requests.append("<product_id>");
		requests.append(wager.getProductId());
		requests.append("</product_id>");
		requests.append("</get_midlet_bet_details>");
		
		if( includeResults && ( wager.getProductId() == 1 || wager.getProductId() == 2 ) ){
			requests.append("<get_result ver=\"1.0\"><product_id>").append(wager.getProductId()).append("</product_id><round_id>").append(wager.getRoundId()).append("</round_id></get_result>");
			// A second result request is added only when the wager has an extra product, marked by
			// an id other than -1.
			if(wager.getExtraProductId() != -1)
				requests.append("<get_result ver=\"1.0\"><product_id>").append(wager.getExtraProductId()).append("</product_id><round_id>").append(wager.getExtraRoundId()).append("</round_id></get_result>");   
		}
		
		if(wager.getProductId() == 1 || wager.getProductId() == 2)
			requests.append("<get_round_info ver=\"1.0\"><product_id>").append(wager.getProductId()).append("</product_id><round_id>").append(wager.getRoundId()).append("</round_id></get_round_info>");
		
		ServerGateway.getInstance().sendToHandler( requests.toString(), content );
	}
	
	public final void paint( Graphics g ){
		GraphicsResources.setTextColor( g, 16777215 );
		g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
		
		try{
			this.content.drawContent( g, scrollY, this.highlight );
		}catch( Exception e ){
			// A drawing failure replaces the screen with a message showing the exception text.
			MessageScreen.getInstance().showMessage( display, previous, e.toString(), Command.BACK, null );
		}
		
		g.setClip( 0, 0, this.getWidth(), this.getHeight() );
		
		// Height is rounded up to whole text lines: contentHeight 100, fontHeight 12 and screen
		// height 80 give 108, so (108-80)/12+1 = 3 pages, and scrollY -24 gives position 2.
		if( content.contentHeight > this.getHeight() ){
			int height = content.contentHeight;
			while( height % GraphicsResources.fontHeight > 0 )
				++height;
			
			this.scrollBar.setPageCount( ((height-getHeight())/GraphicsResources.fontHeight)+1 );
			this.scrollBar.setPosition( (scrollY-scrollY*2)/GraphicsResources.fontHeight );
			this.scrollBar.paint( g, 0, this.getHeight(), this.getWidth() );
		}
	}

	public final void commandAction( Command c, Displayable d ){
		//Return to the view we came from.
		this.display.setCurrent( this.previous );
	}
	
	public final void onResult( Object obj, boolean success ){
		if( obj == this.content ){
			if( success ){
				this.display.setCurrent( this );
				this.repaint();
			}
		}else if( obj == MessageScreen.getInstance() ){
			// After the message screen reports back, the previous view is shown again.
			this.display.setCurrent(this.previous);
		}
	}
	
	/**
	 * scrollY is zero or negative and moves one text line per key: UP stops at 0, and DOWN stops
	 * once the content's bottom fits on screen.
	 */
	public final void handleGameAction( final int gameAction ){
		if( gameAction == Canvas.UP ){
			if( scrollY < 0 )
				scrollY+=GraphicsResources.fontHeight;
			
			this.repaint();
		}else if( gameAction == Canvas.DOWN ){
			if( content.contentHeight+scrollY > this.getHeight() )
				scrollY-=GraphicsResources.fontHeight;
			
			this.repaint();
		}
	}
}

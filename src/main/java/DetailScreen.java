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
	
	public final void show( Display display, Displayable prev, WagerInfo s, boolean includeResults  ){
		this.scrollY = 0;
		this.display = display;
		this.previous = prev;
		
		switch( s.getProductId() ){
		case 1:
		case 2:
			this.content = new WinningsTicket( display, this, s );
			break;
		case 5:
			this.content = new BetResultScreen( display, this, s );
			break;
		case 8:
		case 22:
			this.content = new LottoResultView( display, this, s );
			break;
		case 30:
			this.content = new CouponDetailScreen( display, this, s );
			break;
		case 32:
			this.content = new BetSlipView( display, this, s );
			break;
		default:
			break;
		}
		
		final StringBuffer requests = new StringBuffer( "<get_midlet_bet_details ver=\"1.0\">" );
		requests.append("<wager_id>");
		requests.append(s.getWagerId());
		requests.append("</wager_id>");
		requests.append("<history_properties>");
		requests.append(s.getHistoryProperties());
		requests.append("</history_properties>");
		requests.append("<product_id>");
		requests.append(s.getProductId());
		requests.append("</product_id>");
		requests.append("</get_midlet_bet_details>");
		
		if( includeResults && ( s.getProductId() == 1 || s.getProductId() == 2 ) ){
			requests.append("<get_result ver=\"1.0\"><product_id>").append(s.getProductId()).append("</product_id><round_id>").append(s.getRoundId()).append("</round_id></get_result>");
			if(s.getExtraProductId() != -1)
				requests.append("<get_result ver=\"1.0\"><product_id>").append(s.getExtraProductId()).append("</product_id><round_id>").append(s.getExtraRoundId()).append("</round_id></get_result>");   
		}
		
		if(s.getProductId() == 1 || s.getProductId() == 2)
			requests.append("<get_round_info ver=\"1.0\"><product_id>").append(s.getProductId()).append("</product_id><round_id>").append(s.getRoundId()).append("</round_id></get_round_info>");
		
		ServerGateway.getInstance().sendToHandler( requests.toString(), content );
	}
	
	public final void paint( Graphics g ){
		GraphicsResources.setTextColor( g, 16777215 );
		g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
		
		try{
			this.content.drawContent( g, scrollY, this.highlight );
		}catch( Exception e ){
			MessageScreen.getInstance().showMessage( display, previous, e.toString(), Command.BACK, null );
		}
		
		g.setClip( 0, 0, this.getWidth(), this.getHeight() );
		
		if( content.rowCount > this.getHeight() ){
			int l = content.rowCount;
			while( l % GraphicsResources.fontHeight > 0 )
				++l;
			
			this.scrollBar.setPageCount( ((l-getHeight())/GraphicsResources.fontHeight)+1 );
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
			this.display.setCurrent(this.previous);
		}
	}
	
	public final void handleGameAction( final int keyCode ){
		if( keyCode == Canvas.UP ){
			if( scrollY < 0 )
				scrollY+=GraphicsResources.fontHeight;
			
			this.repaint();
		}else if( keyCode == Canvas.DOWN ){
			if( content.rowCount+scrollY > this.getHeight() )
				scrollY-=GraphicsResources.fontHeight;
			
			this.repaint();
		}
	}
}

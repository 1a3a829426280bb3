/*
 * Lays out a scrolling Lotto screen by passing a Boundary from one draw helper to the next; each
 * helper returns the box it used, so the next element is placed after it. Mode 1 shows three price
 * buttons that the arrow keys select and FIRE confirms through the controller; mode 2 lists the
 * bet's rows, joker number and draw day; mode 3 shows only the hint. paint records the content
 * height that keyPressed uses to decide on scrolling, and setGame or setMode clear the scroll and
 * selection.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LottoRowsScreen extends HeaderCanvas {
	/**
	 * Must be set through setGame before painting in mode 2, where it is used without a null
	 * check.
	 */
	public BetBag game;
	private WagerController controller;
	private int selectedRow = 0;
	/**
	 * Filled during paint by drawRowButton with 1, 2 and 3; a 0 means the button has not been
	 * painted yet, and valueAt then returns -1.
	 */
	private int[] rowValues = new int[3];
	
	/**
	 * Screen y at which the last element starts, with scrolling already applied.
	 */
	private int contentHeight = 0;
	private int scrollOffset = 0;
	
	public int mode=1;
	
	public LottoRowsScreen(WagerController controller) {
		this.controller = controller;
		reset();
	}

	public void reset() {
		contentHeight = 0;
		scrollOffset = 0;
		this.selectedRow = 0;
	}
	
	public void paint(Graphics g) {
		paintFrame(g);
		
		int startY = 2 * GraphicsResources.fontHeight;
		// The clip keeps scrolled content out of the two header lines.
		g.setClip(0, startY, getWidth(), getHeight());

		// A larger scrollOffset moves all content upward.
		Boundary cur = new Boundary(0, startY - scrollOffset);
		cur = drawLogo(g, cur);
		cur = drawHint(g, cur, mode);
		if( mode==1 ){
			final int OPTLEFT = Graphics.LEFT | Graphics.TOP;
			cur = drawText("Välj spelbelopp",g,cur,OPTLEFT);
			cur = drawText("Båda dragningarna - med Joker",g,new Boundary(3,cur.yStart+cur.height),OPTLEFT);
			
			cur = new Boundary(3, cur.yStart + cur.height + 3);
			cur = drawRowChoices(g, cur);
		}
		else if( mode==2 ){
			final int OPTLEFT = Graphics.LEFT | Graphics.TOP;
			cur = drawMyRows(g,cur,OPTLEFT);
			cur = new Boundary(3,cur.yStart+cur.height+3);
		}
		
		this.contentHeight = cur.yStart;
		paintStatusBar(g);
	}
	private Boundary drawMyRows(Graphics g,Boundary cur,int align){
		GraphicsResources.font.setBold(1);
		cur = drawText("Dina rader på Lotto:",g,cur,align);
		// drawText returns the box where it started, so the caller moves down by its height plus 3
		// px.
		cur.yStart += cur.height + 3;
		GraphicsResources.font.setBold(0);
		BetSlip[] bets = game.bets;
		Board[] boards = null;
		String joker = "";
		int productId=0;
		for( int i=0; i<bets.length; i++ ){
			// Product 8 or 22 supplies the rows and the draw day, and the last such bet wins. Any
			// other bet supplies the joker from its first board's first number.
			if( bets[i].productId==8 || bets[i].productId==22 ){
				boards = bets[i].boards;
				productId=bets[i].productId;
			}
			else{
				Board board = bets[i].boards[0];
				joker = board.numbers[0];
			}
		}
		for( int i=0; i<boards.length; i++ ){
			cur = drawText("Rad "+(i+1)+": "+joinNumbers(boards[i].numbers),g,cur,align);
			cur.yStart += cur.height + 3;
		}
		
		GraphicsResources.font.setBold(1);
		cur = drawText("Jokernummer:",g,cur,align);
		cur.yStart += cur.height + 3;
		GraphicsResources.font.setBold(0);
		cur = drawText(""+joker,g,cur,align);
		cur.yStart += cur.height + 3;
		// Goes back to the left margin, because drawText keeps the x of the logo column.
		cur.xStart = 3;
		
		GraphicsResources.font.setBold(1);
		cur = drawText("Dragningsdag:",g,cur,align);
		cur.yStart += cur.height + 3;
		GraphicsResources.font.setBold(0);
		StringBuffer buf = new StringBuffer();
		// Product 8 is labelled Saturday and every other product Wednesday.
		buf.append(productId==8?"Lördag ":"Onsdag ");
		try{
			Calendar cal = Calendar.getInstance();
			cal.setTime( game.getRound(productId).closingTime );
			buf.append(cal.get(Calendar.DAY_OF_MONTH));
			buf.append(" ");
			buf.append(AppUtils.monthName(cal.getTime()));
			buf.append(" ");
			buf.append( cal.get(Calendar.YEAR) );
			buf.append(" ");
		}
		catch(NullPointerException np){
			np.printStackTrace();
			// saknas dragningsresultat hoppas datumet över
		}
		buf.append("båda dragningarna.");
		
		cur = drawText(buf.toString(),g,cur,align);
		return cur;
	}
	private Boundary drawHint(Graphics g, Boundary cur,int mode) {
		String msg = null;
		switch(mode){
		case 1:
			msg = "Drömvinsten kan bli din! Med 7 rätt på Lotto och minst 2 rätt på Joker.";
			break;
		case 2:
		case 3:
			
			if( game!=null ){
				String tmp = "Du vill betala XXXX kr för YYYY rader Lotto + Joker med chans på Drömvinsten.";
				// The placeholders are replaced with the bet's price and board count.
				tmp = AppUtils.replaceAll(tmp,"XXXX",game.price);
				tmp = AppUtils.replaceAll(tmp,"YYYY",Integer.toString(game.getNumBoards()) );
				msg = tmp;
			}
			break;
		}
		
		if (msg != null) {
			cur = drawText(msg,g,cur,Graphics.LEFT | Graphics.TOP);
			cur = new Boundary(3, cur.yStart + cur.height + 3);
		}

		return cur;
	}

	private Boundary drawLogo(Graphics g, Boundary cur) {
		Image img = GraphicsResources.getImage(30);
		Boundary n = new Boundary(3, cur.yStart + 3, img.getWidth(), img
				.getHeight());

		g.drawImage(img, n.xStart, n.yStart, Graphics.LEFT | Graphics.TOP);
		// The next x is to the right of the logo with y unchanged, so the hint wraps beside the
		// logo.
		n.xStart = img.getWidth() + 9;
		return n;
	}

	private Boundary drawText(String txt, Graphics g, Boundary cur, int align) {
		int startX = cur.xStart;
		int startY = cur.yStart;
		// Text wraps at the right screen edge; the returned width is the unwrapped text width.
		int wrapWidth = getWidth() - startX;

		int h = GraphicsResources.font.measureHeight(txt, wrapWidth);
		GraphicsResources.font.drawWrappedText(g, txt, startX, startY,wrapWidth,align);
		return new Boundary(startX, startY, GraphicsResources.font.textWidth(txt),
				h);
	}

	private Boundary drawRowChoices(Graphics g, Boundary cur) {
		// The arguments are the slot index and the stored value, so "5 rader" is slot 0 with value
		// 1.
		cur = drawRowButton(g, GraphicsResources.getImage(32), "5 rader", cur,0,1);
		cur = drawRowButton(g, GraphicsResources.getImage(33), "10 rader", cur,1,2);
		cur = drawRowButton(g, GraphicsResources.getImage(34), "15 rader", cur,2,3);
		return cur;
	}

	private String joinNumbers(String[] numbers) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < numbers.length; i++) {
			int iv = Integer.parseInt(numbers[i]);
			// Single digits get a leading zero unless they already start with 0, so "7" becomes
			// "07".
			if (0 < iv && iv < 10 && numbers[i].indexOf("0") != 0) {
				buf.append("0");
			}
			buf.append(numbers[i]);
			// Separators follow only the first six numbers, so a seven-number row has no trailing
			// comma.
			if (i < 6) {
				buf.append(", ");
			}
		}
		return buf.toString();
	}
	public void setGame(BetBag bb,int mode) {
		this.game = bb;
		this.setMode(mode);
	}
	public void setMode(int i) {
		this.mode = i;
		reset();
		this.repaint();
	}
	private Boundary drawRowButton(Graphics g, Image img, String alt, Boundary cur, int index, int val) {
		if( img==null ){
			return null;
		}
		int startX = cur.xStart;
		int startY = cur.yStart;
		int w = getWidth() - 6;
			// COUNT is the number of buttons per line. Width 176 with 50 px images gives w 170,
			// COUNT 3 and 56 px slots; the first button sits at 3+28-25 = 6 and the next at 62.
			final int COUNT = w/(img.getWidth()+3);
		// When the button would pass the right edge, it wraps to the first slot of a new line
		// below the image and its label.
		if( startX+img.getWidth()>3+w ){
			startX = 3 + w / COUNT / 2-img.getWidth()/2;
			startY += img.getHeight() + 3 + GraphicsResources.fontHeight;
		}
		else if( startX< 3 + w/COUNT-img.getWidth()/2 ){
			startX = 3 + w / COUNT / 2-img.getWidth()/2;
		}
		cur.xStart = startX;
		cur.yStart = startY;
		cur.width = img.getWidth();
		cur.height = img.getHeight();
		g.drawImage(img, cur.xStart, cur.yStart, Graphics.LEFT | Graphics.TOP);
		
		GraphicsResources.font.drawText(g,alt,cur.xStart+cur.width/2-GraphicsResources.font.textWidth(alt)/2,cur.yStart+cur.height);
		if( index!=-1 && index==selectedRow ){
			drawSelectionBorder(g,cur);	
		}
		if( val!=-1 )
			rowValues[index] = val;
		startX = startX + w/COUNT;
		
		// Images wider than a slot get an extra 3 px gap.
		if( img.getWidth()+3>w/COUNT ){
			startX += 3;
		}
		cur = new Boundary(startX, startY, img.getWidth(), img
				.getHeight());
		return cur;
	}
	
	/**
	 * Only mode 1 has a choice to confirm.
	 */
	public void fireNotify(){
		if( mode==1 ) 
			controller.commandAction(GraphicsResources.cmdSelect,this);
	}
	
	public void keyPressed(int keycode) {		
		final int action = getGameAction(keycode);
		switch (action) {
		case Canvas.DOWN:
		case Canvas.RIGHT: // Fall through
			if (selectedRow < 2) {
				++selectedRow;
			}
			// Selection stops at the third button, and the view scrolls one text line while
			// content still reaches past the screen height minus one line.
			if (this.contentHeight > getHeight() - GraphicsResources.fontHeight) {
				this.scrollOffset += GraphicsResources.fontHeight;
				this.repaint();
			}
			break;
		case Canvas.UP:
		case Canvas.LEFT: // Fall through
			if (selectedRow > 0) {
				--selectedRow;
			}
			// Scrolls back by one line until the top is reached.
			if (this.scrollOffset > 0) {
				scrollOffset -= GraphicsResources.fontHeight;
				this.repaint();
			}
			break;
		case Canvas.FIRE:
			fireNotify();
			break;
		default:
			break;
		}
		this.repaint();
	}

	public int getSelectedValue(){
		return valueAt(selectedRow);
	}

	private int valueAt(int p) {
		if( rowValues.length>p && rowValues[p]!=0 )
			return rowValues[p];
		else
			return -1;
	}
	/**
	 * Rita en dubbel ram runt det valda alternativet.
	 */
	private void drawSelectionBorder(Graphics g, Boundary cur) {
		int x = cur.xStart;
		int y = cur.yStart;
		int w = cur.width;
		int h = cur.height;
		GraphicsResources.drawRectColored(g, cur.xStart, cur.yStart, w, h, 0xCC0000);
		// The second red rectangle sits one pixel outside the first, which makes a double frame.
		GraphicsResources.drawRectColored(g, x-1, y-1, w+2, h+2, 0xCC0000);
	}
}

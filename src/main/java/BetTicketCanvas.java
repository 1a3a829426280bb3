/*
 * Draws a ticket of ten reels over a background of filled triangles and moves a sprite along a
 * path across them. The constructor picks one of two layouts by screen size, places the reels at
 * layout positions, links them into a grid and registers them as points. It then starts the move
 * at the first reel and builds two images in advance: the ticket face in buffer and the revealed
 * face in backdrop. When the path ends, onPathEnd replaces buffer with a revealed face that
 * highlights the ticket's draw index.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BetTicketCanvas extends SpriteAnimator{
	private ScratchGameInfo gameInfo;
	private int layoutIndex;
	/**
	 * Move the fixed x coordinates of the large and small layouts by about half of the panel width
	 * beyond 152 or 126 pixels, with a small extra correction, so each layout is centered on the
	 * panel.
	 */
	private int largeOffset=(GraphicsResources.panelWidth-152)/2-12;
	private int smallOffset=(GraphicsResources.panelWidth-126)/2-1;
	/**
	 * Each layout is a list of {x, y} pairs. Entry 0 places images[0], entry 1 places the panel
	 * image (images[5] or images[4]), entry 2 places images[7], and entries 3..12 place the ten
	 * reels.
	 */
	private final int[][][]layout={
		{
			{2,2},
			{1+smallOffset,22},
			{64+smallOffset,48},
			{43+smallOffset,35},
			{83+smallOffset,35},
			{24+smallOffset,52},
			{63+smallOffset,52},
			{102+smallOffset,52},
			{24+smallOffset,69},
			{63+smallOffset,69},
			{102+smallOffset,69},
			{43+smallOffset,86},
			{83+smallOffset,86}
		},
		{
			{4,3},
			{12+largeOffset,20},
			{88+largeOffset,86},
			{64+largeOffset,40},
			{112+largeOffset,40},
			{40+largeOffset,62},
			{88+largeOffset,62},
			{136+largeOffset,62},
			{40+largeOffset,84},
			{88+largeOffset,84},
			{136+largeOffset,84},
			{64+largeOffset,106},
			{112+largeOffset,106}
		}
	};
	/**
	 * Two rows for each layout, passed to setPath. Within a layout both rows have the same length:
	 * 20 values for the small layout and 24 for the large one.
	 */
	private final short[][][]pathPoints={
		{
			{-16,-18,-12,-17,-7,-16,-3,-12,1,-8,4,-4,8,1,12,5,16,10,17,15},
			{-7,-3,-6,3,-7,7,-6,7,-7,6,-6,7,-7,6,-6,7,-7,6,-3,7}
		},
		{
			{-20,-23,-16,-22,-11,-22,-7,-17,-2,-12,2,-7,7,-2,11,3,15,8,19,13,22,17,22,21},
			{-10,-5,-9,2,-10,8,-9,9,-10,8,-9,9,-10,8,-10,9,-10,8,-9,8,-6,8,1,8}
		}
	};
	/**
	 * Each row is one triangle given as three x,y vertex pairs. drawPaths passes them to
	 * fillTriangle, and there is one table per layout index.
	 */
	public static final int[][][]palette={
		{
			{160,167,209, 175,160,123},
			{164,147,205,129,167,194},
			{177,141,180, 172,136,159},
			{140,50,175, 56,140,18},
			{143,35,171, 23,144,69},
			{154,53,152, 32,123,45},
			{12,146,113, 164,12,58},
			{28,206,102, 69,16,107},
			{47,93,52, 157,-36,131}
		},
		{
			{160,167,209, 175,160,123},
			{164,147,205, 129,167,194},
			{177,141,180, 172,136,159},
			{140,50,175, 56,140,18},
			{143,35,171, 23,144,69},
			{154,53,152, 32,123,45},
			{12,146,113, 164,12,58},
			{28,206,102, 69,16,107},
			{47,93,52, 157,-36,131}
		}
	};
	private Image[] images;
	private final BitmapFont textRenderer=GraphicsResources.font;

	public BetTicketCanvas(int wd, int hd, DrawInfo info, ScratchGameInfo gameInfo, Image[] sprites){
		super(wd, hd, info);
		this.gameInfo=gameInfo;
		images=sprites;
		// Both dimensions must reach the limits, so a 176x144 screen still gets layout 0.
		if(wd>=176&&hd>=160){
			layoutIndex=1;
		}
		else{
			layoutIndex=0;
		}
		setPath(pathPoints[layoutIndex], wd/25, 3);
		// All reels share the same sprites and the same symbol and label counts. They differ only
		// in position and in the draw id and number at their own index, so info.drawIds and
		// drawNumbers need at least ten entries.
		int symbolCount=gameInfo.symbolIds.length;
		int labelCount=gameInfo.symbolLabels.length;
		int[]ids=info.drawIds;
		int[]numbers=info.drawNumbers;
		Reel reel0=new Reel(layout[layoutIndex][3][0], layout[layoutIndex][3][1], sprites[10], sprites[11], sprites[9], 1, symbolCount, labelCount, 0, ids[0], numbers[0]);
		Reel reel1=new Reel(layout[layoutIndex][4][0], layout[layoutIndex][4][1], sprites[10], sprites[11], sprites[9], 1, symbolCount, labelCount, 0, ids[1], numbers[1]);
		Reel reel2=new Reel(layout[layoutIndex][5][0], layout[layoutIndex][5][1], sprites[10], sprites[11], sprites[9], 1, symbolCount, labelCount, 0, ids[2], numbers[2]);
		Reel reel3=new Reel(layout[layoutIndex][6][0], layout[layoutIndex][6][1], sprites[10], sprites[11], sprites[9], 1, symbolCount, labelCount, 0, ids[3], numbers[3]);
		Reel reel4=new Reel(layout[layoutIndex][7][0], layout[layoutIndex][7][1], sprites[10], sprites[11], sprites[9], 1, symbolCount, labelCount, 0, ids[4], numbers[4]);
		Reel reel5=new Reel(layout[layoutIndex][8][0], layout[layoutIndex][8][1], sprites[10], sprites[11], sprites[9], 1, symbolCount, labelCount, 0, ids[5], numbers[5]);
		Reel reel6=new Reel(layout[layoutIndex][9][0], layout[layoutIndex][9][1], sprites[10], sprites[11], sprites[9], 1, symbolCount, labelCount, 0, ids[6], numbers[6]);
		Reel reel7=new Reel(layout[layoutIndex][10][0], layout[layoutIndex][10][1], sprites[10], sprites[11], sprites[9], 1, symbolCount, labelCount, 0, ids[7], numbers[7]);
		Reel reel8=new Reel(layout[layoutIndex][11][0], layout[layoutIndex][11][1], sprites[10], sprites[11], sprites[9], 1, symbolCount, labelCount, 0, ids[8], numbers[8]);
		Reel reel9=new Reel(layout[layoutIndex][12][0], layout[layoutIndex][12][1], sprites[10], sprites[11], sprites[9], 1, symbolCount, labelCount, 0, ids[9], numbers[9]);
		// By the layout coordinates, the rows are reels 0-1, 2-4, 5-7 and 8-9. Slots 0 and 1 link
		// a reel to its left and right neighbour in the same row. Slots 2 and 3 link it to a reel
		// in the row above and the row below. Edge reels get no link on their open side here.
		reel0.setChild(1, reel1);
		reel1.setChild(0, reel0);
		reel2.setChild(1, reel3);
		reel3.setChild(0, reel2);
		reel3.setChild(1, reel4);
		reel4.setChild(0, reel3);
		reel5.setChild(1, reel6);
		reel6.setChild(0, reel5);
		reel6.setChild(1, reel7);
		reel7.setChild(0, reel6);
		reel8.setChild(1, reel9);
		reel9.setChild(0, reel8);
		reel0.setChild(3, reel3);
		reel1.setChild(3, reel3);
		reel2.setChild(2, reel0);
		reel3.setChild(2, reel0);
		reel4.setChild(2, reel1);
		reel2.setChild(3, reel5);
		reel3.setChild(3, reel6);
		reel4.setChild(3, reel7);
		reel5.setChild(2, reel2);
		reel6.setChild(2, reel3);
		reel7.setChild(2, reel4);
		reel5.setChild(3, reel8);
		reel6.setChild(3, reel8);
		reel7.setChild(3, reel9);
		reel8.setChild(2, reel6);
		reel9.setChild(2, reel6);
		addPoint(reel0);
		addPoint(reel1);
		addPoint(reel2);
		addPoint(reel3);
		addPoint(reel4);
		addPoint(reel5);
		addPoint(reel6);
		addPoint(reel7);
		addPoint(reel8);
		addPoint(reel9);
		beginMove(sprites[8], reel0);
		super.buffer=renderTicket();
		// Passes -1 instead of a draw index. renderHighlight draws images[12] only behind a reel
		// whose middleIndex equals its argument.
		super.backdrop=renderHighlight(-1);
		return;
	}

	public final void onPathEnd(){
		// The old image is released and collected before the next full-size image is allocated,
		// which keeps peak memory lower.
		super.buffer=null;
		System.gc();
		super.buffer=renderHighlight(super.ticket.drawIndex);
		return;
	}

	private final Image createBaseImage(){
		Image image;
		Graphics g;
		image=Image.createImage(width, height);
		g=image.getGraphics();
		int background=super.ticket.rgb[0];
		g.setColor(background);
		g.fillRect(0, 0, width, height);
		// The path color mixes white with the red, green and blue parts of the background, which
		// are extracted by masking and shifting.
		g.setColor(blendColor(255, 255, 255, (background&0xff0000)>>16, (background&0xff00)>>8, background&0xff, 100, 70));
		drawPaths(g, palette[layoutIndex]);
		// Anchor 20 is Graphics.TOP|Graphics.LEFT, so the layout coordinates are top-left corners.
		g.drawImage(images[0], layout[layoutIndex][0][0], layout[layoutIndex][0][1], 20);
		drawStatus(g);
		return image;
	}

	private final Image renderTicket(){
		Image image;
		Graphics g;
		image=createBaseImage();
		g=image.getGraphics();
		g.drawImage(images[5], layout[layoutIndex][1][0], layout[layoutIndex][1][1], 20);
		Enumeration e=points.elements();
		Reel reel=null;
		while(e.hasMoreElements()){
			reel=(Reel)e.nextElement();
			reel.paintTop(g);
		}
		if(super.ticket.isDefault){
			g.drawImage(images[7], layout[layoutIndex][2][0], layout[layoutIndex][2][1], 20);
			g.setColor(16777215);
			g.fillRect(5, height/2-9, width-10, 18);
			g.setColor(12303291);
			g.drawLine(5, height/2-9, width-6, height/2-9);
			g.drawLine(5, height/2+9, width-6, height/2+9);
			textRenderer.colorIndex=1;
			textRenderer.drawTextAligned(g, "LOTTEN ÄR EJ BETALD", width/2, height/2-textRenderer.glyphHeight('A')/2, Graphics.HCENTER);
			if(GraphicsResources.isDarkColor(super.ticket.rgb[0])){
				textRenderer.colorIndex=0;
			}
			else{
				textRenderer.colorIndex=2;
			}
			int textY;
			// Move the price text below the banner, then back inside the image
			if(((textY=(layout[layoutIndex][1][1]+images[5].getHeight())+14)+GraphicsResources.fontHeight)>height/2-10&&textY<height/2+10){
				while(textY<height/2+10){
					textY++;
				}
			}
			// Screens 128 pixels or taller keep two font lines free at the bottom, and smaller
			// ones keep one.
			while(textY>height-GraphicsResources.fontHeight*((height>=128)?2:1)-2){
				textY--;
			}
			textRenderer.drawText(g, "Pris 10 kr", layout[layoutIndex][1][0]+4, textY);
		}
		return image;
	}

	private final Image renderHighlight(int index){
		Image image;
		Graphics g;
		image=createBaseImage();
		g=image.getGraphics();
		g.drawImage(images[4], layout[layoutIndex][1][0], layout[layoutIndex][1][1], 20);
		Enumeration e=points.elements();
		Reel reel=null;
		while(e.hasMoreElements()){
			reel=(Reel)e.nextElement();
			// Anchor 3 is HCENTER|VCENTER, so images[12] is centered on the reel. It is drawn
			// before the reel's bottom and middle layers, which paint over it.
			if(reel.middleIndex==index){
				g.drawImage(images[12], reel.centerX, reel.centerY, 3);
			}
			reel.paintBottom(g);
			reel.paintMiddle(g);
		}
		return image;
	}

	/**
	 * While visible, draws an outline around the target reel's center, sized to its top layer, and
	 * then the sprite itself.
	 */
	public final void paintSprite(Graphics g){
		if(!visible){
			return;
		}
		g.setColor(16711680);
		int wd=target.getTopWidth();
		int hd=target.getTopHeight();
		g.drawRect(target.centerX-wd/2, target.centerY-hd/2, wd, hd);
		super.paintSprite(g);
		return;
	}

	private final void drawStatus(Graphics g){
		if(GraphicsResources.isDarkColor(super.ticket.rgb[0])){
			textRenderer.colorIndex=0;
		}
		else{
			textRenderer.colorIndex=2;
		}
		int x=layout[layoutIndex][0][0]+images[0].getWidth()+5;
		int y=layout[layoutIndex][0][1]+2;
		textRenderer.drawText(g, gameInfo.promoText, x, y);
		return;
	}

	/**
	 * Every row of lines needs at least six ints. All triangles use the color the caller set last.
	 */
	public static final void drawPaths(Graphics g, int[][]lines){
		int i=0;
		while(i<lines.length){
			GraphicsResources.fillTriangle(g, lines[i][0], lines[i][1], lines[i][2], lines[i][3], lines[i][4], lines[i][5]);
			i++;
		}
		return;
	}
}

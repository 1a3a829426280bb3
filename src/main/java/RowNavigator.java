/*
 * Moves focus through eleven outcome cells of one fixture and draws them below a header and the
 * team names. The constructor creates cells 0..10 and stores them on the fixture, so the fixture
 * and the navigator share one array. handleTouch keeps current pointing at the focused cell. The
 * first call focuses cell 0, and later calls move between cells or pass the action on to the
 * focused cell.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class RowNavigator extends ClickableItem{
	private Fixture match;
	public OutcomeCell current;
	public boolean onSecondCell=false;

	public RowNavigator(Fixture fixture){
		OutcomeCell[] cells;
		match=fixture;
		cells=new OutcomeCell[11];
		int i=0;
		while(i<cells.length){
			cells[i]=new OutcomeCell(this, i);
			i++;
		}
		match.cells=cells;
		return;
	}

	public final boolean handleTouch(int keyCode, int gameAction, boolean navigation){
		if(!selected){
			selected=true;
			current=match.cells[0];
			current.handleTouch(gameAction, gameAction, navigation);
		}
		else if(current==null){
			return selected;
		}
		else{
			// Records current.isSecondSelected() before this key changes anything.
			onSecondCell=current.isSecondSelected();
			int i;

			// Returning false gives the key back to the caller. This happens for LEFT or RIGHT
			// when the cell does not take the key, and for UP on cell 0, which leaves the
			// navigator.
			switch(gameAction){
			case Canvas.LEFT:
			case Canvas.RIGHT:
				if(!current.handleTouch(gameAction, gameAction, navigation)){
					return false;
				}
				current.handleTouch(gameAction, gameAction, navigation);
				break;

			case Canvas.DOWN:
				// current.value serves as the cell index. DOWN from 3 activates cell 3 and focuses
				// cell 4, and on cell 10 DOWN does nothing.
				if(current.value<10){
					i=current.value+1;
					current.activate();
					current=match.cells[i];
					current.handleTouch(gameAction, gameAction, navigation);
				}
				break;

			case Canvas.UP:
				if(current.value==0){
					current.activate();
					return false;
				}
				else if(current.value<=10){
					i=current.value-1;
					current.activate();
					current=match.cells[i];
					current.handleTouch(gameAction, gameAction, navigation);
				}
				break;

			default:
				current.handleTouch(gameAction, gameAction, navigation);
				break;
			}
		}
		return selected;
	}

	public final void activate(){
		selected=false;
		return;
	}

	public final Boundary paint(Graphics g, Boundary r){
		setBounds(r);
		GraphicsState state=new GraphicsState(g);
		Boundary result=new Boundary(r);
		Boundary offset=drawHeader(g, result);
		Boundary titleRect;
		// The body starts 4 pixels below the header strip, and cells are stacked 4 pixels apart
		// below the two title lines.
		result.yStart=result.yStart+offset.height+4;
		result.height-=offset.height;
		titleRect=fillBackground(g, result);
		Boundary r1;
		offset=drawTitle(g, titleRect);
		r1=titleRect;
		r1.yStart+=offset.height;
		r1.height-=offset.height;
		// Centers the cells. For example, width 120 and totalWidth 80 shift xStart by 20.
		r1.xStart=r1.xStart+r1.width/2-OutcomeCell.totalWidth/2;
		int i=0;
		while(i<match.cells.length){
			r1=match.cells[i].paint(g, r1);
			r1.yStart=r1.yStart+r1.height+4;
			i++;
		}
		state.restore(g);
		// Returns the caller's r unchanged, not the area used.
		return r;
	}

	private Boundary drawTitle(Graphics g, Boundary r){
		Boundary r2=new Boundary(r);
		int x=r2.xStart+r2.width/2;
		GraphicsResources.font.colorIndex=2;
		GraphicsResources.font.setBold(0);
		GraphicsResources.font.drawWrappedText(g, match.homeShortName+" -", x, r2.yStart, r2.width, Graphics.HCENTER);
		r2.yStart+=GraphicsResources.fontHeight;
		GraphicsResources.font.drawWrappedText(g, match.awayShortName, x, r2.yStart, r2.width, Graphics.HCENTER);
		r2.height=GraphicsResources.fontHeight*2;
		return r2;
	}

	private Boundary fillBackground(Graphics g, Boundary r){
		Boundary canvasRect=new Boundary(r);
		g.setColor(12632256);
		g.fillRect(canvasRect.xStart, canvasRect.yStart, canvasRect.width, canvasRect.height);
		return canvasRect;
	}

	private Boundary drawHeader(Graphics g, Boundary r){
		Boundary r2=new Boundary(r);
		r2.height=GraphicsResources.fontHeight;
		g.setColor(13369344);
		g.fillRect(r2.xStart, r2.yStart, r2.width, r2.height);
		int x=r2.xStart+r2.width/2;
		GraphicsResources.font.colorIndex=0;
		GraphicsResources.font.setBold(1);
		GraphicsResources.font.drawWrappedText(g, match.label, x, r2.yStart, r2.width, Graphics.HCENTER);
		return r2;
	}

	public final OutcomeCell[] getRows(){
		return match.cells;
	}
}

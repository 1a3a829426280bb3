/*
 * Holds one match row of a 1-X-2 betting list and draws it in a three-column grid. The row keeps
 * three odds strings, the selected option and an optional close-date line. initColumns sets the
 * static column geometry from the screen width. It must run before drawRow or paintHeader, because
 * both index columnX. getRowHeight has to match how far drawRow moves y, so that the list can lay
 * out rows before drawing them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BetRow extends BoardRow{
	/**
	 * Odds text for each column, using the same index as OPTION_LABELS: 0 is "1", 1 is "X" and 2
	 * is "2".
	 */
	public String[]options=new String[3];
	public static final String[]OPTION_LABELS={"1", "X", "2"};
	private static int[]columnX;
	private static int columnWidth;
	public boolean newCloseDate=false;
	public boolean newCloseTime=false;
	public String homeTeam="";
	public String awayTeam="";
	public String objectChecksum;
	public static boolean useCustomHeight=true;

	public final void setSelectedOdds(String odds){
		options[selectedOption]=odds;
		return;
	}

	public final String getSelectedOdds(){
		return options[selectedOption];
	}

	/**
	 * Turns the 0-based selectedOption into a 1-based alternative, so 0 gives 1 and 2 gives 3.
	 */
	public final int getAlternative(){
		return selectedOption+1;
	}

	/**
	 * Matches drawRow: the title line and the options line each take fontHeight+2, which gives
	 * 2*fontHeight+4, and either close flag adds one more line. With fontHeight 10 that is 24, or
	 * 34 with the close line.
	 */
	public final int getRowHeight(){
		if(useCustomHeight){
			int res;
			res=GraphicsResources.fontHeight*2+4;
			if(newCloseDate||newCloseTime){
				res+=GraphicsResources.fontHeight;
			}
			return res;
		}
		return super.getRowHeight();
	}

	public final int drawRow(Graphics g, boolean selected, int y, int column){
		int rowHeight=GraphicsResources.fontHeight;
		if(newCloseDate){
			String start=AppUtils.weekdayDayMonth(closeDate);
			GraphicsResources.font.drawText(g, start, MARGIN, y+1);
			int x=MARGIN+GraphicsResources.font.textWidth(start);
			GraphicsResources.font.drawText(g, " kl. ", x, y+1);
			x+=GraphicsResources.font.textWidth(" kl. ");
			GraphicsResources.font.drawText(g, closeTime, x, y+1);
			y+=rowHeight;
		}
		else if(newCloseTime){
			String finish=AppUtils.weekdayDayMonth(closeDate);
			GraphicsResources.font.drawText(g, finish, MARGIN, y+1);
			int x=MARGIN+GraphicsResources.font.textWidth(finish);
			GraphicsResources.font.drawText(g, " kl. ", x, y+1);
			x+=GraphicsResources.font.textWidth(" kl. ");
			GraphicsResources.font.drawText(g, closeTime, x, y+1);
			y+=rowHeight;
		}
		int rowCenter=y+rowHeight/2;
		if(super.kind==1){
			g.drawImage(GraphicsResources.getImage(12), screenWidth-1, rowCenter, Graphics.VCENTER | Graphics.RIGHT);
		}
		else if(super.kind==2){
			g.drawImage(GraphicsResources.getImage(13), screenWidth-1, rowCenter, Graphics.VCENTER | Graphics.RIGHT);
		}
		// The title is built once and cached, so later changes to homeTeam or awayTeam are not
		// drawn while title is non-null.
		if(title==null){
			title=objectNumber+". "+""+homeTeam+"-"+awayTeam;
		}
		GraphicsResources.font.drawText(g, title, 3, y);
		y+=rowHeight+2;
		GraphicsResources.setTextColor(g, 12632256);
		int i=0;
		while(i<3){
			if(selectedOption==i){
				GraphicsResources.setTextColor(g, 16776960);
			}
			g.fillRect(columnX[i]+MARGIN, y, columnWidth, rowHeight);
			GraphicsResources.font.drawTextAligned(g, options[i], columnX[i]+columnWidth/2, y, Graphics.HCENTER);
			GraphicsResources.setTextColor(g, 12632256);
			i++;
		}
		// column picks the cell that gets the focus outline and must be 0..2.
		if(selected){
			g.setColor(0);
			g.drawRect(columnX[column]+MARGIN, y, columnWidth-1, rowHeight);
		}
		y+=rowHeight+2;
		return y;
	}

	public final int drawSummary(Graphics g, int y){
		int height=GraphicsResources.fontHeight;
		Image icon=GraphicsResources.getImage(super.kind==1?12:13);
		if(super.kind>0&&super.kind<3){
			int centerY=y+height/2;
			g.drawImage(icon, screenWidth-icon.getWidth(), centerY, Graphics.VCENTER | Graphics.LEFT);
		}
		return drawOpenedRow(g, y, options[selectedOption], OPTION_LABELS[selectedOption]);
	}

	public final int getSummaryHeight(){
		return measureRow(OPTION_LABELS[selectedOption]);
	}

	public final int drawDetails(Graphics g, int y){
		return y;
	}

	/**
	 * Example for wd 176: columnWidth is 176/3-2 = 56. The third column is drawn at 2*gap+MARGIN,
	 * which equals wd-columnWidth when xLimit is even, so it ends at the screen edge. The middle
	 * column sits halfway between.
	 */
	public static final void initColumns(int wd){
		columnX=new int[3];
		int xLimit=0;
		screenWidth=wd;
		columnWidth=screenWidth/3-2;
		xLimit=screenWidth-columnWidth-MARGIN;
		int gap=xLimit/2;
		int i=0;
		while(i<3){
			columnX[i]=i*gap;
			i++;
		}
		return;
	}

	public final int nextIndex(int index){
		return (index+1)%3;
	}

	/**
	 * Wraps downward, so 0 becomes 2. nextIndex wraps 2 back to 0.
	 */
	public final int previousIndex(int index){
		index--;
		if(index<0){
			index=2;
		}
		return index;
	}

	public final int wrapIndex(int index){
		return index%3;
	}

	/**
	 * Returns the height it used, one font line plus 2 pixels, which is the same spacing drawRow
	 * leaves after each line.
	 */
	public final int paintHeader(Graphics g, int curY){
		int optionHeight=GraphicsResources.fontHeight;
		GraphicsResources.setTextColor(g, 13369344);
		int i=0;
		while(i<3){
			g.fillRect(columnX[i]+MARGIN, curY, columnWidth, optionHeight);
			GraphicsResources.font.drawTextAligned(g, OPTION_LABELS[i], columnX[i]+columnWidth/2, curY, Graphics.HCENTER);
			i++;
		}
		return optionHeight+2;
	}
}

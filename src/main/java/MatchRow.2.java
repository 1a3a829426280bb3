import javax.microedition.lcdui.Graphics;

/** A row containing one match*/
public final class MatchRow {

	public String title;
	public int awayGoals;
	public int homeGoals;
	public String scoreText;
	public String statusText;
	private final SportsStandingsScreen owner;

	// MatchRow
	//-------------------------------------------------------
	public MatchRow(SportsStandingsScreen thisArg, String home, String away, int hg, int ag, int st, String gt, int gf) 
	{
		this.owner = thisArg;
		this.title = home + " - " + away;
		this.homeGoals = hg;
		this.awayGoals = ag;
		if( st != 4 ) {
			this.statusText = gt == null ? "" : gt;
		} else {
			this.statusText = "(slut)";
		}
		this.scoreText = "";
		if( gf == 1 || gf == 3 )
			this.scoreText += "<RED>"; 
		this.scoreText += hg;
		if( gf == 1 || gf == 3 )
			scoreText += "</RED>";
		this.scoreText += "-";
		if( gf == 2 || gf == 3 )
			scoreText += "<RED>"; 
		this.scoreText += ag;
		if( gf == 2 || gf == 3 )
			scoreText += "</RED>";
	}
	
	// drawRow
	//-------------------------------------------------------
	// Renders the row on the screen at specified y-position.
	// Returns the row height, for placing the next row.
	/**
	 * Draws this row
	 * @param g the graphics context to render on.
	 * @param yPos the y-position of the top of the row.
	 */
	public final int drawRow(Graphics  g, int  yPos)
	{
		int width = owner.getContentWidth() - SportsStandingsScreen.getPadding();
		int height = UiKit.fontHeight;
		int x = SportsStandingsScreen.getInnerPadding() + 2;
		UiKit.setTextColor(g, 0xC0C0C0);
		g.fillRect(SportsStandingsScreen.getOuterPadding(), yPos, width, height);
		if(DeviceInfo.screenType > 130) {
			x += UiKit.font.stringWidth("00:00  ");
			UiKit.font.drawString(g, statusText + "  ", x, yPos, Graphics.RIGHT);
		}
		UiKit.font.drawString(g, title, x, yPos, Graphics.LEFT);
		int goalsWidth = UiKit.font.stringWidth(homeGoals + "-" + awayGoals);
		UiKit.font.drawString(g, scoreText, width - goalsWidth, yPos, Graphics.LEFT);
		return height;
	}
	//=======================================================

}

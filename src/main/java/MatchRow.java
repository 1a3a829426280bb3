import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Holds information about one match row.
 *
 */

public final class MatchRow extends Observable
{
  /** Id of this row. */
  public int rowId;

  /** Short name of the home team. */
  public String homeShort;

  /** Short name of the away team. */
  public String awayShort;

  /** The name of the home team. */
  public String home;

  /** The name of the away team. */
  public String away;

  /** true if this row is flagged. */
  public boolean flagged = false;

  /** The guard flags for the three positions. */
  private boolean[] guards = new boolean[3];

	/**
	 * -1 means no mark. setGuard stores indices of 3 and above here, and isGuarded compares
	 * against it.
	 */
	public int guardMark=-1;

  /**
   * Create a MatchRow from the current set of xml data.
   *
   * @param reader the XML data
   *
   * @throws IOException if problems with the XML data
   */
  public MatchRow(XmlReader reader) throws IOException
  {
    // Attributes are read only when the reader stands on a row tag; otherwise every field keeps
    // its default.
    if (reader.isTag("row"))
    {
      this.rowId      = reader.getIntAttribute("id");
      reader.getAttribute("match_id");
      this.homeShort  = reader.getAttribute("home_short");
      this.awayShort  = reader.getAttribute("away_short");
      this.home       = reader.getAttribute("home");
      this.away       = reader.getAttribute("away");
    }
  }
	
	/**
	 * Clears all three guards and the mark together.
	 */
	public final void reset(){
		this.guards = new boolean[3];
		this.guardMark=-1;
	}
	
	public final boolean hasGuardOne() {
		return guards[0];
	}

	public final boolean hasGuardTwo() {
		return guards[1];
	}

	public final boolean hasGuardThree() {
		return guards[2];
	}

	public final boolean isMarkedAtThree() {
		return (guardMark==3);
	}
	
	/**
	 * Counts only positions 0 to 2; the mark is not counted.
	 */
	public final boolean hasTwoOrMoreGuards(){
		int i=0;
		
		i+=isGuarded(0)?1:0;
		i+=isGuarded(1)?1:0;
		i+=isGuarded(2)?1:0;
		
		return (i>1);
	}
	
	public final void toggleGuard(int i){
		setGuard(i,!isGuarded(i));
	}
	
	/**
	 * Indices below 3 set a guard flag. Clearing guard i also drops a mark equal to i+4, and the
	 * mark is dropped whenever fewer than two guards remain.
	 */
	public final void setGuard(int i, boolean b){
		if(i<3){
			guards[i] = b;
			if(!b && i+4==guardMark) setGuardMark(-1);
			if(!hasTwoOrMoreGuards())setGuardMark(-1);
		}else{
			setGuardMark(i);
		}
	}
	
	/**
	 * 
	 * @param mark The position of the guard in matchrow column
	 *
	 */
	private void setGuardMark(int mark){
		if(mark==-1){
			 guardMark = -1;
		}
		if(!(mark<0 || mark >2))throw new IllegalStateException("Illegal Guard Mark position: "+ mark);
		
		if(!hasTwoOrMoreGuards()){
			guardMark = -1;			
			return;
		}
		//Toggle
		if(mark!=guardMark){
			if(mark==3 || isGuarded(mark-4))
				guardMark = mark;
		}else{
			guardMark=-1;
		}
		
	}
	
	/**
	 * Indices 0 to 2 read the guard flags. Higher indices are true only when they equal guardMark.
	 */
	public final boolean isGuarded(int i){
		if(i<3){
			return guards[i];
		}else{
			return (guardMark==i);
		}
	}

	// Row of the latest goals list (SportsStandingsScreen)
	public String title;
	public int awayGoals;
	public int homeGoals;
	public String scoreText;
	public String statusText;
	private SportsStandingsScreen owner;

	// MatchRow
	//-------------------------------------------------------
	public MatchRow(SportsStandingsScreen owner, String home, String away, int homeGoals, int awayGoals, int status, String gameTime, int goalFlags) 
	{
		this.owner = owner;
		this.title = home + " - " + away;
		this.homeGoals = homeGoals;
		this.awayGoals = awayGoals;
		// Status 4 shows "(slut)". Any other status shows the game time, or an empty string when
		// it is null.
		if( status != 4 ) {
			this.statusText = gameTime == null ? "" : gameTime;
		} else {
			this.statusText = "(slut)";
		}
		this.scoreText = "";
		// goalFlags 1 marks the home score, 2 the away score, and 3 both. For example, 2, 1 and
		// flags 2 give "2-<RED>1</RED>".
		if( goalFlags == 1 || goalFlags == 3 )
			this.scoreText += "<RED>"; 
		this.scoreText += homeGoals;
		if( goalFlags == 1 || goalFlags == 3 )
			scoreText += "</RED>";
		this.scoreText += "-";
		if( goalFlags == 2 || goalFlags == 3 )
			scoreText += "<RED>"; 
		this.scoreText += awayGoals;
		if( goalFlags == 2 || goalFlags == 3 )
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
		int width = owner.getContentWidth() - HeaderCanvas.margin;
		int height = GraphicsResources.fontHeight;
		int x = HeaderCanvas.margin + 2;
		GraphicsResources.setTextColor(g, 0xC0C0C0);
		g.fillRect(HeaderCanvas.margin, yPos, width, height);
		// The status column appears only on screens wider than 130 pixels. It is right-aligned to
		// end where the title begins.
		if(PaymentScreen.screenWidth > 130) {
			x += GraphicsResources.font.textWidth("00:00  ");
			GraphicsResources.font.drawTextAligned(g, statusText + "  ", x, yPos, Graphics.RIGHT);
		}
		GraphicsResources.font.drawTextAligned(g, title, x, yPos, Graphics.LEFT);
		// Measured on the score without RED tags, so the score ends at the right edge of the row.
		int goalsWidth = GraphicsResources.font.textWidth(homeGoals + "-" + awayGoals);
		GraphicsResources.font.drawTextAligned(g, scoreText, width - goalsWidth, yPos, Graphics.LEFT);
		return height;
	}
	//=======================================================

} // class MatchRow

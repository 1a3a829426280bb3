import java.io.IOException;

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
    if (reader.isTag("row"))
    {
      this.rowId      = reader.readInt("id");
      reader.readString("match_id");
      this.homeShort  = reader.readString("home_short");
      this.awayShort  = reader.readString("away_short");
      this.home       = reader.readString("home");
      this.away       = reader.readString("away");
    }
  }
	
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
	
	public final boolean isGuarded(int i){
		if(i<3){
			return guards[i];
		}else{
			return (guardMark==i);
		}
	}

} // class MatchRow

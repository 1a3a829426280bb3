/*
 * Builds one bet line from the current element of an XmlReader. Header fields come from
 * attributes, and then child events are consumed to extend the comment and collect alternatives.
 * Live lines read their name, round id, status and first/issued flags from the element. Other
 * lines take name, round id and moreRows from the caller and read value limits, category,
 * multiplier and stop time instead. Alternatives are kept as strings in document order.
 */
import java.io.IOException;
import java.util.Vector;

/**
 * Represents a bet line for games where a game name and its 
 * alternatives is valid.
 */
public final class BetLine {

	public boolean isLive = false;
	public boolean issued = false;
	public boolean first = false;

	public int rId = 0;
	public int rowId = 0;

	public short typeId = 0;
	public short status = 2;
	public short minValue = 1;
	public short maxValue = 1;
	public short category = 1;
	public short multiplier = 0;
	public short moreRows = 0;

	public String typeName = "";
	public String name = "";
	public String comment = "";
	public String checksum = "";
	public String typeShortName = "";
	public String stopTime = "";
	public String stopDate = "";

	public Vector alternatives = null;

	public BetLine( XmlReader r, boolean isLive, int rId, short moreRows, String name ) throws IOException {
		this.isLive = isLive;
		this.typeId = (short) r.getIntAttribute( "tp_id" );
		if( typeId == 6 ){
			r.getAttribute( "hcp" );
		}

		this.typeShortName = r.getAttribute( "tp_n_s" );
		this.rowId = r.getIntAttribute( "row_id" );
		this.typeName = r.getAttribute( "tp_n" );
		this.checksum = r.getAttribute( "csum" );


		if( isLive ){
			this.name = r.getAttribute( "n" );
			this.rId = r.getIntAttribute( "r_id" );
			this.status = (short) r.getIntAttribute( "status" );

			// Status 12 is folded into 1, so later code sees a single value for both.
			if( this.status == 12 )
				this.status = 1;

			this.typeName = r.getAttribute( "row_c" );

			this.comment = "";
			String et = r.getAttribute( "et" );
			if( et.length() > 0 )
				this.comment = "("+et+")";

			this.first = r.getIntAttribute( "fst" ) != 0;
			this.issued = r.getIntAttribute( "iss" ) != 0;
		}else{
			this.name = name;
			this.rId = rId;
			this.moreRows = moreRows;
			this.minValue = (short) r.getIntAttribute( "min" );
			this.maxValue = (short) r.getIntAttribute( "max" );
			this.category = (short) r.getIntAttribute( "cat" );
			this.multiplier = (short) r.getIntAttribute( "mult" );

			// The stop attribute must be at least 16 characters long: characters 11-15 become
			// stopTime and 0-9 become stopDate, otherwise substring throws.
			this.stopTime = r.getAttribute( "stop" ).substring( 11, 16 );
			this.stopDate = r.getAttribute( "stop" ).substring( 0, 10 );
			this.comment = r.getAttribute( "row_c" );
		}

		this.alternatives = new Vector();
		// Reads until next() returns 1 or a closing alts tag is met; event type 2 is checked for
		// et and alt tags, and type 3 for the closing alts.
		while( r.next() != 1 ){
			if( r.eventType == 2 ){
				if( r.isTag( "et" ) ){
					// Each nested et adds a line break when a comment already exists, even if its
					// own text turns out empty.
					if( comment.length() > 0 )
						comment += "\n";

					String txt = r.getText();
					if( txt.length() > 0 )
						comment += "("+txt+")";

				}else if( r.isTag( "alt" ) ){
					String ratio = r.getAttribute( "n" );
					String alt = r.getAttribute( "a" );
					if( ratio != null ){
						// Inserts the n ratio after the first semicolon, so a = "X;Y" with n =
						// "2.5" becomes "X;2.5 ;Y"; a must contain a semicolon.
						alt = alt.substring( 0, alt.indexOf( ";" ) )+";"+ratio+" "+alt.substring( alt.indexOf( ";" ) );
					}
					this.alternatives.addElement( alt );
				}
			}else if( r.eventType == 3 ){
				if( r.isTag( "alts" ) )
					return;
			}
		}
	}
}

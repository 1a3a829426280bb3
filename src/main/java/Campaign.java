/**
 * Holds a campaign's ids, time strings and texts; description and preamble are stored after
 * XmlText.unescape, and step starts at -1.
 */
public final class Campaign {
	public int id = 0;
	public int productId = 0;
	public int step = -1;
	public String preamble = "";
	public String description = "";
	public String startTime = "";
	public String stopTime = "";
	
	public final void setDescription( String t ){
		this.description = XmlText.unescape(t);
	}

	public final void checkValue( String v ){
		XmlText.unescape(v);
	}

	public final void setPreamble( String l ){
		this.preamble = XmlText.unescape(l);;
	}
}

public final class Campaign {
	public int start = 0;
	public int end = 0;
	public int selected = -1;
	public String subtitle = "";
	public String title = "";
	public String extra = "";
	public String label = "";
	
	public final void setTitle( String t ){
		this.title = XmlText.decode(t);
	}

	public final void checkValue( String v ){
		XmlText.decode(v);
	}

	public final void setSubtitle( String l ){
		this.subtitle = XmlText.decode(l);;
	}
}

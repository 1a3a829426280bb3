/**
 * Holds four integer key parts and a value. toXml writes them as attributes m, m1, m2, m3 and v of
 * one self-closing key element, for example <key m="1" m1="2" m2="3" m3="4" v="5" />. matches
 * compares only the four key parts and ignores the value.
 */
public final class KeyEntry {
	public int keyM;
	public int keyM1;
	public int roundId;
	public int eventId;
	public int value;

	public KeyEntry(int m, int m1, int m2, int m3, int value) {
		this.keyM = m;
		this.keyM1 = m1;
		this.roundId = m2;
		this.eventId = m3;
		this.value = value;
	}

	public final String toXml() {
		StringBuffer xml;
		(xml = new StringBuffer("<key")).append(" m=\"" + this.keyM + "\"");
		xml.append(" m1=\"" + this.keyM1 + "\"");
		xml.append(" m2=\"" + this.roundId + "\"");
		xml.append(" m3=\"" + this.eventId + "\"");
		xml.append(" v=\"" + this.value + "\"");
		xml.append(" />");
		return xml.toString();
	}

	public final boolean matches(int m, int m1, int m2, int m3) {
		return this.keyM == m && this.keyM1 == m1 && this.roundId == m2
				&& this.eventId == m3;
	}
}

/**
 * Splits a text on a one-character delimiter. Unlike StringTokenizer it returns empty
 * tokens, so "a,,b" gives "a", "" and "b".
 */
public final class DelimitedTokenizer {
	private final String text;
	private final String delim;
	private int pos;

	public DelimitedTokenizer(String text, String delim) {
		this(text, delim, 0);
	}

	/** Starts splitting at index start of text. */
	public DelimitedTokenizer(String text, String delim, int start) {
		this.text = text;
		this.delim = delim;
		this.pos = start;
	}

	public final boolean hasMoreTokens() {
		return pos <= text.length();
	}

	public final String nextToken() {
		int end = text.indexOf(delim, pos);
		if (end < 0) {
			end = text.length();
		}
		String token = text.substring(pos, end);
		pos = end + 1;
		return token;
	}

	/** With skipEmpty, empty tokens are passed over ("" if only empty ones are left). */
	public final String nextToken(boolean skipEmpty) {
		String token = nextToken();
		while (skipEmpty && token.length() == 0 && hasMoreTokens()) {
			token = nextToken();
		}
		return token;
	}

	public final void skipToken() {
		nextToken();
	}
}

/**
 * Static string helpers: countChar counts how often c occurs in s, and substring copies len
 * characters from offset, so ("hello", 1, 3) gives "ell".
 */
public final class StringUtils {
	private static final StringBuffer sbTxtCls = new StringBuffer(30);
	private static final StringBuffer sbImgCls = new StringBuffer(30);

	public static final int countChar(String s, char c) {
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	public static final String substring(String src, int offset, int len) {
		char[] buf = new char[len];
		src.getChars(offset, offset + len, buf, 0);
		return new String(buf);
	}
}

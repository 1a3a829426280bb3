/*
 * Parses key=value pairs from bytes into a Hashtable, which getProperty then reads. The bytes are
 * URL-decoded first when asked. Any character in separators ends a pair. Only the first '=' in a
 * pair splits key from value, so later '=' characters stay in the value.
 */
import java.util.Hashtable;

public final class PropertyFile {
	private String separators;
	private Hashtable properties = new Hashtable();

	public PropertyFile(boolean urlEncoded, String separators, byte[] text) {
		super();

		this.separators = separators;

		byte[] propsData = text;
		if (urlEncoded)
			propsData = UrlDecoder.decode(text);

		parseProperties(propsData);
	}

	public String getProperty(String name) {
		return (String) properties.get(name);
	}

	private void parseProperties(byte[] propertiesData) {
		String key = null;
		String value = null;
		int equalPos = -1;
		int keyStart = 0;
		for (int i = 0; i < propertiesData.length; i++) {
			if (propertiesData[i] == '=' && equalPos == -1) {
				equalPos = i;
			} else if (isSeparator(propertiesData, i)) {
				// A separator before any '=' drops the text so far. After a pair, a run of
				// separators is skipped, so "a=1;;b=2" with separator ";" gives a="1" and b="2".
				if (equalPos != -1) {
					key = new String(propertiesData, keyStart, equalPos
							- keyStart);
					value = new String(propertiesData, equalPos + 1, i
							- equalPos - 1);
					equalPos = -1;
					Log.debug("Putting property " + key + "=" + value);
					// With a repeated key, the later value replaces the earlier one.
					properties.put(key, value);
					while (i < propertiesData.length && isSeparator(propertiesData, i)) {
						i++;
					}
					keyStart = i;
				} else {
					keyStart = i + 1;
				}
			}
		}
		// The last pair is stored even with no separator after it.
		if (equalPos != -1) {
			key = new String(propertiesData, keyStart, equalPos
					- keyStart);
			value = new String(propertiesData, equalPos + 1,
					propertiesData.length - equalPos - 1);
			Log.debug("Putting property " + key + "=" + value);
			properties.put(key, value);
		}
	}

	private boolean isSeparator(byte[] data, int position) {
		return (separators.indexOf((char)data[position]) != -1) ? true : false;
	}
}

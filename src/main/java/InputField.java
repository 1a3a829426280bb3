/*
 * Holds a short text entry box whose text grows with appendDigit up to maxLength and shrinks with
 * backspace. toImage renders it into an immutable image. The frame is solid red when selected and
 * dotted black otherwise, and the text is replaced by asterisks when mode has the Graphics.DOTTED
 * bit. The width is fixed at construction from the width of one sample character times the maximum
 * length, plus padding.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InputField {
	public String text = "";
	public boolean selected = false;
	public int width;
	private int height;
	private int maxLength;
	public int y;
	public int mode;
	public InputField(String initialValue, int length, int mode, boolean highlighted, int y) {
		this.text = initialValue;
		// Mode bit 1 shows the text masked with asterisks
		if ( (mode & Graphics.DOTTED) > 0)
			this.width = GraphicsResources.font.textWidth( "*") * length + 6;
		else
			this.width = GraphicsResources.font.textWidth( "4") * length + 4;

        // Two pixels of padding above and below the text.
        this.height = GraphicsResources.fontHeight + 4;
		this.maxLength = length;
		this.mode = mode;
		this.selected = highlighted;
		this.y = y;
	}
	public InputField(String initialValue, int length, int mode, boolean highlighted) {
		this( initialValue, length, mode, highlighted, 0);
	}
	/**
	 * The int is appended as its decimal text, and the length is checked before appending.
	 */
	public final String appendDigit(int digit) {
		if (text.length() < maxLength)
			text = text + digit;
		return text;
	}
	public final String backspace() {
		if (text.length() > 0)
			text = text.substring(0, text.length() - 1);
		return text;
	}
	public final int length() {
		return text.length();
	}
	public final Image toImage() {
        Image result;
        Graphics g;

        // drawRect(0, 0, width, height) covers width + 1 by height + 1 pixels, so the image is one
        // pixel larger in each direction.
        result = Image.createImage(width + 1, height + 1);
        g = result.getGraphics();
		int savedColor = GraphicsResources.font.colorIndex;
		GraphicsResources.setTextColor( g, 0xffffff);

		if (selected) {
			g.setColor( 0xff0000);
			// Stroke style 0 is Graphics.SOLID and 1 is Graphics.DOTTED.
			g.setStrokeStyle( 0);
		} else {
			g.setColor( 0);
			g.setStrokeStyle( 1);
		}
		g.drawRect(0, 0, width, height);
		String s = "";
		// One asterisk per character, so the masked text has the same length as the real text.
		if( (mode & Graphics.DOTTED) > 0) {
			int i = 0;
			while( i < text.length()) {
				s = s + "*";
				i++;
			}
			GraphicsResources.font.drawText(g, s, 1 + 2, 2);
		} else {
			GraphicsResources.font.drawText(g, text, 1 + 2, 2);
		}
        // Makes an immutable copy of the mutable drawing image.
        result = Image.createImage( result);

        // The shared font's color index is set back to its value before drawing, and the font is
        // left non-bold.
        GraphicsResources.font.colorIndex = savedColor;
		GraphicsResources.font.setBold(1);
		GraphicsResources.font.colorIndex = savedColor;
		GraphicsResources.font.setBold(0);
		return result;
	}
}

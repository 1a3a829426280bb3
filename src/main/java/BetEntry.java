/*
 * Represents one bet as a list row: it holds the bet's fields, builds a tagged text from title,
 * summary, optional jackpot and stake, and draws it wrapped beside an icon with a count label
 * under the icon. setMaxWidth must run before measureHeight or paint, because both wrap the text
 * to textWidth, which stays 0 until then.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BetEntry
{
	public String jackpot, wagerPrice, title, balance, summary, drawName, totalPaid, stake, bonusAmount;

    public BingoCard[] cards;
    public short jackpotDraws;
	
	public long deadline;
	public String refundBalance, winAmount;
	public int players, pace;
	public Image icon, badge;
	private int textWidth = 0, iconSpace = 0;
	public int count;
	public int gameId;
	
	public RoundRecord draw;

	/**
	 * Runs only once, since later calls are ignored while textWidth is non-zero; with width 200
	 * and a 40-pixel icon, iconSpace is 45 and textWidth 155. icon must be non-null here.
	 */
	public void setMaxWidth(int width) {
		if (textWidth == 0) {
			iconSpace = icon.getWidth() + 5;
			textWidth = width - iconSpace;
		}
	}
	
	public long getDrawId() {
		if (draw == null)
			return 0;
		
		return draw.drawId;
	}
	
	/**
	 * Wrapped text height plus a 14-pixel gap, never less than five font lines: with fontHeight 12
	 * and 40 pixels of text, 54 is raised to 60.
	 */
	public int measureHeight() {
		int height = GraphicsResources.font.measureHeight(buildText(), textWidth);
		
		height += 14;
		
		if (height < (GraphicsResources.fontHeight * 5))
			height = (GraphicsResources.fontHeight * 5);
				
		return height;
	}
	
	/**
	 * Returns the y just below the wrapped text plus the 14-pixel gap, where the next row can
	 * start.
	 */
	public int paint(Graphics g, Canvas target, int left, int top, boolean highlight) {
		
		Image tempImage = icon;
		
		paintIcon(g, target, tempImage, left, top, Graphics.TOP+Graphics.LEFT, highlight);
	    		    	
		GraphicsResources.setTextColor(g, 0xFFFFFF);
	    String temp = "(" + count + " st)";
	    GraphicsResources.font.drawTextAligned(g, temp, left+5, top + tempImage.getHeight()+2, Graphics.TOP);
		
			temp = buildText();
			
		    GraphicsResources.font.drawWrappedText(g, temp, left + tempImage.getWidth() + 5, top, textWidth, Graphics.TOP);
		    top += GraphicsResources.font.measureHeight(temp, textWidth);
		
		top += 14;
		
		return top;
	}
	
	/**
	 * The jackpot line appears only when jackpot is non-null; the bold and red tags travel inside
	 * the text to the font's wrapping and measuring calls.
	 */
	private String buildText() {
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("<b>").append(title).append("</b>\n");
		buffer.append(summary).append("\n");
		
		if (jackpot != null)
			buffer.append("Jackpot: <b><red>").append(AppUtils.formatKronor(jackpot)).append("</red></b>\n");
		
		buffer.append("<b>Insats: ").append(stake).append(" kr</b>");
		
		return buffer.toString();
	}

	private int paintIcon(Graphics g, Canvas target, Image image, int left, int top, int align, boolean highlight) {

		if (image != null) {

			g.drawImage(image, left, top, align);
			
			if (highlight) {
				paintFrame(g, left, top, iconSpace + textWidth - 4, measureHeight() - 14);
			}
		}

	    return top;
	}
	
	/**
	 * Two nested rectangles, the second one pixel larger on every side, give a two-pixel frame.
	 */
	private void paintFrame(Graphics g, int left, int top, int width, int height) {
	    GraphicsResources.drawRectColored(g, left, top, width, height, 0xCC0000);
	    GraphicsResources.drawRectColored(g, left-1, top-1, width+2, height+2, 0xCC0000);
	}
}

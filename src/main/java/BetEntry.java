import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BetEntry
{
	public String jackpot, label, title, subtitle, summary, details, note, stake, category;

    public BingoCard[] rows;
    public short priority;
	
	public long deadline;
	public String name, code;
	public int y, index;
	public Image icon, badge;
	private int textWidth = 0, iconSpace = 0;
	public int count;
	public int weight;
	
	public RoundRecord result;

	public void setMaxWidth(int width) {
		if (textWidth == 0) {
			iconSpace = icon.getWidth() + 5;
			textWidth = width - iconSpace;
		}
	}
	
	public long getWinnings() {
		if (result == null)
			return 0;
		
		return result.timestamp;
	}
	
	public int measureHeight() {
		String temp = buildText();
		
		int height = GraphicsResources.font.measureHeight(temp.toString(), textWidth);
		
		height += 14;
		
		if (height < (GraphicsResources.fontHeight * 5))
			height = (GraphicsResources.fontHeight * 5);
				
		return height;
	}
	
	public int paint(Graphics g, Canvas target, int rowTop, int rowLeft, boolean highlight) {
		
		Image tempImage = icon;
		
		paintIcon(g, target, tempImage, rowTop, rowLeft, Graphics.TOP+Graphics.LEFT, highlight);
	    		    	
		GraphicsResources.setTextColor(g, 0xFFFFFF);
	    String temp = "(" + count + " st)";
	    GraphicsResources.font.drawTextAligned(g, temp, rowTop+5, rowLeft + tempImage.getHeight()+2, Graphics.TOP);
		
			temp = buildText();
			
		    GraphicsResources.font.drawWrappedText(g, temp, rowTop + tempImage.getWidth() + 5, rowLeft, textWidth, Graphics.TOP);
		    rowLeft += GraphicsResources.font.measureHeight(temp.toString(), textWidth);
		
		rowLeft += 14;
		
		return rowLeft;
	}
	
	private String buildText() {
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("<b>").append(title).append("</b>\n");
		buffer.append(summary).append("\n");
		
		if (jackpot != null)
			buffer.append("Jackpot: <b><red>").append(AppUtils.formatKronor(jackpot)).append("</red></b>\n");
		
		buffer.append("<b>Insats: ").append(stake).append(" kr</b>");
		
		return buffer.toString();
	}

	private int paintIcon(Graphics g, Canvas img, Image temp, int rowTop, int rowLeft, int align, boolean highlight) {

		if (temp != null) {

			g.drawImage(temp, rowTop, rowLeft, align);
			
			if (highlight) {
				paintFrame(g, rowTop, rowLeft, iconSpace + textWidth - 4, measureHeight() - 14);
			}
		}

	    return rowLeft;
	}
	
	private void paintFrame(Graphics g, int rowTop, int rowLeft, int width, int height) {
	    GraphicsResources.drawRectColored(g, rowTop, rowLeft, width, height, 0xCC0000);
	    GraphicsResources.drawRectColored(g, rowTop-1, rowLeft-1, width+2, height+2, 0xCC0000);
	}
}

import javax.microedition.lcdui.Graphics;

public final class MatchTimeItem extends TreeNode
{
    public int sortKey;
    public int round;
    public String kind;
    public String result;
    public String detail;
    public String label2;
    public boolean visible;
    private byte minutesPart;
    private byte secondsPart;
    
    public MatchTimeItem() {
        this.sortKey = 0;
        this.round = 0;
        this.kind = "g";
        this.result = "";
        this.detail = "";
        this.label2 = "";
        this.visible = true;
        this.minutesPart = 0;
        this.secondsPart = 0;
    }
    
    @Override
    public final Counter paintContent(final Graphics graphics, final int n, final int n2, final Counter counter) {
        final int n3 = this.spacing * 5 + n2 * 2;
        final StringBuffer sb = new StringBuffer();
        sb.append(this.getTimeText()).append(" ");
        sb.append(this.getLabel(n < 200));
        if (!this.kind.equals("g")) {
            sb.append(" ");
            sb.append(this.detail);
        }
        if (this.kind.equals("header")) {
            GraphicsResources.font.setBold(1);
        }
        GraphicsResources.font.drawWrappedText(graphics, sb.toString().trim(), n3, this.index, n - this.spacing, 5);
        GraphicsResources.font.setBold(0);
        String s;
        if (this.kind.equals("start")) {
            s = "";
        }
        else if (this.kind.equals("res")) {
            s = this.result;
        }
        else if (this.kind.equals("header")) {
            s = "";
        }
        else {
            s = new StringBuffer().append(this.result).append(" min").toString();
        }
        final int n4 = n - GraphicsResources.font.textWidth(s);
        graphics.setColor(TreeNode.shadowColor);
        graphics.fillRect(n4 - 2, this.index, n - n4 + 2, GraphicsResources.fontHeight);
        GraphicsResources.font.drawWrappedText(graphics, s, n4, this.index, n - this.spacing, 5);
        this.index += GraphicsResources.fontHeight + 2;
        if (counter.count == counter.maxCount) {
            GraphicsResources.drawBorder(graphics, this.spacing, counter.startIndex - 1, n, this.padding);
        }
        counter.increment();
        counter.startIndex = this.index;
        return counter;
    }
    
    @Override
    public final int getOffset() {
        return this.sortKey;
    }
    
    public final String getLabel(final boolean b) {
        String s = this.label2;
        if (b && (this.kind == "start" || this.kind == "res")) {
            s = s.substring(0, 1) + s.substring(s.indexOf(" "));
        }
        return s;
    }
    
    public final String getTimeText() {
        if (this.kind.equals("g")) {
            return new StringBuffer().append(this.minutesPart).append("-").append(this.secondsPart).toString();
        }
        if (this.kind.equals("y")) {
            return "Varn";
        }
        if (this.kind.equals("r")) {
            return "Utv";
        }
        if (this.kind.equals("start")) {
            return new StringBuffer().append(this.round).append(".").toString();
        }
        if (this.kind.equals("res")) {
            return new StringBuffer().append(this.round).append(".").toString();
        }
        return "";
    }
    
    public final void setTime(final byte minutesPart, final byte secondsPart) {
        this.minutesPart = minutesPart;
        this.secondsPart = secondsPart;
    }
    
    @Override
    public final int measure() {
        return GraphicsResources.fontHeight;
    }
}

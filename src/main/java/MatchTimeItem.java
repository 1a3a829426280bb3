/*
 * Draws one line of a match event list inside the tree: left text made of a time or score prefix,
 * a name and an optional detail, plus a right-aligned value on a shaded background. kind decides
 * both parts: "g" shows the score from setScore, "y" and "r" show fixed words, those three end the
 * right part with " min", "start" and "res" show the round number, and "header" is bold with an
 * empty right part. paintContent advances top and the shared Counter so the next node draws below.
 */
import javax.microedition.lcdui.Graphics;

public final class MatchTimeItem extends TreeNode
{
    /**
     * Returned by getId as this node's id.
     */
    public int sortKey;
    public int round;
    public String kind;
    public String result;
    public String detail;
    public String name;
    public boolean homeTeam;
    private byte homeGoals;
    private byte awayGoals;
    
    public MatchTimeItem() {
        this.sortKey = 0;
        this.round = 0;
        this.kind = "g";
        this.result = "";
        this.detail = "";
        this.name = "";
        this.homeTeam = true;
        this.homeGoals = 0;
        this.awayGoals = 0;
    }
    
    @Override
    public final Counter paintContent(final Graphics graphics, final int width, final int depth, final Counter counter) {
        // Indent grows with nesting: spacing 2 at depth 1 gives x = 12.
        final int x = this.spacing * 5 + depth * 2;
        final StringBuffer sb = new StringBuffer();
        sb.append(this.getTimeText()).append(" ");
        sb.append(this.getLabel(width < 200));
        if (!this.kind.equals("g")) {
            sb.append(" ");
            sb.append(this.detail);
        }
        if (this.kind.equals("header")) {
            GraphicsResources.font.setBold(1);
        }
        GraphicsResources.font.drawWrappedText(graphics, sb.toString().trim(), x, this.top, width - this.spacing, 5);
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
        // The shaded box starts 2 pixels left of the right-aligned text and runs to the right
        // edge, one font height tall.
        final int resultX = width - GraphicsResources.font.textWidth(s);
        graphics.setColor(TreeNode.shadowColor);
        graphics.fillRect(resultX - 2, this.top, width - resultX + 2, GraphicsResources.fontHeight);
        GraphicsResources.font.drawWrappedText(graphics, s, resultX, this.top, width - this.spacing, 5);
        this.top += GraphicsResources.fontHeight + 2;
        // The focus border uses counter.y from before this node, so it frames this row.
        if (counter.count == counter.focusIndex) {
            GraphicsResources.drawBorder(graphics, this.spacing, counter.y - 1, width, this.rowHeight);
        }
        counter.increment();
        counter.y = this.top;
        return counter;
    }
    
    @Override
    public final int getId() {
        return this.sortKey;
    }
    
    /**
     * For start and res on narrow screens the first word is cut to its initial, e.g. "Home Team"
     * becomes "H Team"; the name must then contain a space.
     */
    public final String getLabel(final boolean narrow) {
        String s = this.name;
        if (narrow && (this.kind == "start" || this.kind == "res")) {
            s = s.substring(0, 1) + s.substring(s.indexOf(" "));
        }
        return s;
    }
    
    public final String getTimeText() {
        if (this.kind.equals("g")) {
            // Scores 2 and 1 give "2-1".
            return new StringBuffer().append(this.homeGoals).append("-").append(this.awayGoals).toString();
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
    
    public final void setScore(final byte homeGoals, final byte awayGoals) {
        this.homeGoals = homeGoals;
        this.awayGoals = awayGoals;
    }
    
    @Override
    public final int measure() {
        return GraphicsResources.fontHeight;
    }
}

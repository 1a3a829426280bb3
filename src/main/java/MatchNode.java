import javax.microedition.lcdui.Graphics;

/**
 * A tree node showing a match.
 */
public final
class MatchNode
    extends TreeNode
{
    // Fields describing the row.
    public int count = 0;
    public String suffix = "";
    public String selection = "";

    // The text under this blade.
    private String startText = "";

    // The corresponding game.
    public MatchState match = null;

    /**
     * Our constructor.
     * @param is a game to remember.
     */
    public
    MatchNode
        (
        MatchState is
        )
    { this.match = is; }


    /** Paint the node onto a canvas. */
    public
    final
    Counter
    paintContent
        (
        Graphics buffer,
        int agentId,
        int depth,
        Counter canvas
        )
    {
        // Draw the background highlight first.
        drawBackground(buffer, canvas, this.rowEnd);

        // Generate some additional information for a game.
        if ( TreeNode.depth == 1
          && match.open == false && match.closed == false )
        {this.startText = "Startar " + this.match.name;}
        else {this.startText = "";}

        // Draw the tree template for this row.
        drawRow(buffer, depth, canvas);
        canvas.increment();

        // Pass the counter state to the match.
        match.setBlinking( canvas.active );

        // Move past the row.
        canvas.startIndex += this.padding;

        // Show detailed timing information for the match.
        if ( match.items != null && expanded )
            {
            // Draw all the timing items for the match.
            byte total = 0; byte goals = 0;
            for ( int i = 0;
                i < match.items.size(); i++ )
                {
                // Get the current item.
                MatchTimeItem g =
                    (MatchTimeItem) match.items.elementAt(i);

                // Count goals for the team.
                if ( g.kind.equals("g") )
                    { if ( g.visible ) { total++;} else { goals++;} }
                g.setTime(total, goals);

                // Show it.
                canvas = g.render(buffer, agentId, depth, canvas);
                this.padding += GraphicsResources.fontHeight + 2;
                }
            }

        // Draw indented contents of the node.
        if ( children != null && expanded )
            {
            depth++;
            for ( int index = 0; index < children.size(); index++ )
                {
                // Get the next visible child.
                TreeNode child =
                    (TreeNode) children.elementAt(index);
                child.parent = this;

                // Make sure it is still visible.
                if ( canvas.marker + this.padding
                    + (GraphicsResources.fontHeight + 2)*3 < canvas.startIndex )
                    { return canvas;}

                // Show the next node.
                canvas =
                    child.render(buffer, agentId, depth, canvas);
                }
            return canvas;
            }

        return canvas;
    } // paintContent


    // Show a row in its proper indented style.
    private
    void
    drawRow
        (
        Graphics buffer,
        int depth,
        Counter canvas
        )
    {
        // Calculate the indent level.
        int indent =
            spacing + (depth * 2) + 1;

        // Create the main label for the match.
        String label = buildLabel();

        // Check the correct colors to show.
        int ink = super.backgroundColor;
        int paper = expanded
            ? shadowColor
            : lightColor;

        // Highlight the selected row.
        if ( canvas.count == canvas.maxCount )
            {
            paper = 0xffff00;
            GraphicsResources.setTextColor(buffer,  0xffff00);
            buffer.fillRect
                (
                spacing,  canvas.startIndex,
                super.level,  this.padding
                );
            // Draw a border around it.
            GraphicsResources.drawBorder
                (
                buffer,  spacing,  canvas.startIndex - 1,
                    super.level,  this.padding
                );
            }

        // Paint the expand icon.
        if ( this.match.items != null
          || startText.equals("") == false )
            {
            // Draw the icon box and show the text in white.
            buffer.setColor( 0x000000 );
            ink = 0xffffff;
            buffer.drawRect
                (
                indent, canvas.startIndex + 2,
                8, 8
                );
            // Draw the minus, and conditionally add the plus.
            buffer.drawLine
                (
                indent + 2, canvas.startIndex + 6,
                indent + 6, canvas.startIndex + 6
                );
            if ( expanded == false ) {
                buffer.drawLine
                    (
                    indent + 4, canvas.startIndex + 4,
                    indent + 4, canvas.startIndex + 8
                    );
                }
            // Indent the text if it is drawn around the icon.
            indent += 12;
            }

        // Truncate the label, then append the suffix.
        String prime =
            GraphicsResources.font.truncateToWidth
                ( label, super.level - indent );
        label = prime + this.suffix;

        // Draw the main label with the calculated indent.
        GraphicsResources.setTextColor(buffer,  ink );
        GraphicsResources.font.drawWrappedText
            (
            buffer, label, indent,
            canvas.startIndex, super.level - spacing,
            5
            );

        // Draw the score if necessary.
        if ( match.dirty == false )
            {
            // Calculate the position of the score.
            int gutter =
                GraphicsResources.font.textWidth
                    (
                    match.scoreHome + "-" +
                    match.scoreAway);
            int scoreX = super.level - gutter;

            // Paint a background for the text.
            buffer.setColor( paper );

            buffer.fillRect
                (
                scoreX - 2, canvas.startIndex,
                super.level - scoreX,
                GraphicsResources.fontHeight
                );

            // Show the score.
            GraphicsResources.font.drawText
                (
                buffer, match.getScoreText(),
                scoreX, canvas.startIndex
                );
            }

         // Draw contextual information around the main label.
         int height = 0;

        // Draw the start time on topic.
        if ( startText.equals("") == false
            && expanded == true )
            {
            height += GraphicsResources.fontHeight + 2;
            GraphicsResources.font.drawText
                (
                buffer, startText, indent,
                (canvas.startIndex + height)
                );
            }

        // Draw current selection on the subtopic level.
        if ( selection.equals("") == false
          && selection.equals("*") == false
            && TreeNode.depth == 3 )
            {
            // Include label as necessary.
            String prefix =
                this.level > 128 ? "Mitt val: " : "";

            height += GraphicsResources.fontHeight + 2;
            GraphicsResources.font.drawText
                (
                buffer, prefix + selection, indent,
                (canvas.startIndex + height)
                );
            }

        // Increase the canvas padding.
        this.padding += height;
    } // drawRow


    /** Get the height of the node. */
    public
    final
    int
    measure()
    {
        // Show the base height of the node.
        int height =
            GraphicsResources.fontHeight + 2;

        // Add extra lines for start time on events.
        if ( startText.equals("") == false
            && expanded == true )
            {
            height += GraphicsResources.fontHeight + 2;
            }

        // Add another line for selections on games.
        if ( depth == 3 && selection.equals("") == false )
            { height += GraphicsResources.fontHeight + 2;}

        // Add the heights of the visible children.
    if ( children != null && expanded == true )
        for ( int c = 0; c < children.size(); c++ )
            {
            // Get the next child.
            TreeNode aft =
                (TreeNode) children.elementAt(c);
            height = height + aft.measure();
            }

    // Show all timing items for an expanded match.
    if ( match.items != null && expanded == true )
        {
        for ( int r = 0; r < match.items.size(); r++ )
            {
            // Add the height of a timing item each.
            height = height
                + (GraphicsResources.fontHeight + 2);
            }
        }

        // Return with the result of the calculation.
        return height;
    } // measure

    /** Get the text for a match. */
  public
  final
  String
  getLabel()
    { return buildLabel();}


    // Build the label text.
    private
    String
    buildLabel()
    {
        String text = this.match.statusText;

        // Blend the match name and status if necessary.
        if ( depth == 0 )
            {
            if ( this.match.closed )
                { text = "(slut) " + text;}
            else { text = (this.match.name + " " + text).trim();}
            }

        // Prefix the count if it is set.
        else if ( this.count != 0 )
        { text = this.count + " " + text;}

        return text;
    } // buildLabel


    // Paint the background, covering subtopics.
    private
    void
    drawBackground
        (
        Graphics buffer,
        Counter canvas,
        int indent
        )
    {
        // Get the ideal paint color.
        int ink = lightColor;
        buffer.setColor( ink );

        // Construct a standard rectangle.
        int width = GraphicsResources.fontHeight + 2;
        int items = this.isExpanded() ? 5 : 1;
        int height = width * items;

        // Draw the box, which cosmetically corresponds to a label.
        buffer.fillRect
            ( spacing, canvas.startIndex, this.level, height );

        // Extend the box over subtopics.
        if ( this.expanded == true )
        {
            // Add a line for the start text.
            if ( this.startText.equals("") == false )
            { items++;}

          // Check for any extra details.
          if ( this.match.items != null )
              { items = items + this.match.items.size();}

            // Draw the background.
            items = items * (GraphicsResources.fontHeight + 2);
            buffer.fillRect
                ( spacing, canvas.startIndex, this.level, items );

            // Leave out the extra lines of depth-3 nodes.
            int centre = this.isExpanded() ? 3 : 0;

            // Draw the shadow, which corresponds to children.
            items = (items) - ( centre*(GraphicsResources.fontHeight+2) );
            buffer.setColor( shadowColor);
            buffer.fillRect
                ( indent, canvas.startIndex, this.level - indent, items );
         }

    } // drawBackground

    /** Whether this node is at depth 3. */
  public
  final
  boolean
  isExpanded()
  { return depth == 3 ? true : false;}

} // MatchNode

import javax.microedition.lcdui.Graphics;

/**
 * A tree node showing a match.
 */
public final
class MatchNode
    extends TreeNode
{
    // Fields describing the row.
    public int rowNumber = 0;
    /**
     * The suffix is appended after truncation, so it is never cut off.
     */
    public String suffix = "";
    /**
     * Shown under the row in mode 3 unless it is empty or "*".
     */
    public String selection = "";

    // The text under this blade.
    private String startText = "";

    // The corresponding game.
    public MatchState match = null;

    /**
     * Our constructor.
     * @param match a game to remember.
     */
    public
    MatchNode
        (
        MatchState match
        )
    { this.match = match; }


    /** Paint the node onto a canvas. */
    public
    final
    Counter
    paintContent
        (
        Graphics g,
        int width,
        int depth,
        Counter counter
        )
    {
        // Draw the background highlight first.
        drawBackground(g, counter, this.indentX);

        // Generate some additional information for a game.
        if ( TreeNode.mode == 1
          && match.open == false && match.closed == false )
        {this.startText = "Startar " + this.match.startTime;}
        else {this.startText = "";}

        // Draw the tree template for this row.
        drawRow(g, depth, counter);
        // drawRow compares counter.count with the focus index, so the counter may only be
        // incremented after the row is drawn.
        counter.increment();

        // Pass the counter state to the match.
        match.setBlinking( counter.blinkPhase );

        // Move past the row.
        counter.y += this.rowHeight;

        // Show detailed timing information for the match.
        if ( match.items != null && expanded )
            {
            // Draw all the timing items for the match.
            byte homeGoals = 0; byte awayGoals = 0;
            // Items are walked in order, so each one is given the running score up to and
            // including itself. Only kind "g" counts as a goal.
            for ( int i = 0;
                i < match.items.size(); i++ )
                {
                // Get the current item.
                MatchTimeItem item =
                    (MatchTimeItem) match.items.elementAt(i);

                // Count goals for the team.
                if ( item.kind.equals("g") )
                    { if ( item.homeTeam ) { homeGoals++;} else { awayGoals++;} }
                item.setScore(homeGoals, awayGoals);

                // Show it.
                counter = item.render(g, width, depth, counter);
                // Each timing item adds one line, font height plus 2, to rowHeight.
                this.rowHeight += GraphicsResources.fontHeight + 2;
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
                // Parent links are set here as children are visited during paint.
                child.parent = this;

                // Make sure it is still visible.
                if ( counter.bottom + this.rowHeight
                    + (GraphicsResources.fontHeight + 2)*3 < counter.y )
                    { return counter;}

                // Show the next node.
                counter =
                    child.render(g, width, depth, counter);
                }
            return counter;
            }

        return counter;
    } // paintContent


    // Show a row in its proper indented style.
    private
    void
    drawRow
        (
        Graphics g,
        int depth,
        Counter counter
        )
    {
        // Calculate the indent level.
        int indent =
            spacing + (depth * 2) + 1;

        // Create the main label for the match.
        String label = buildLabel();

        // Check the correct colors to show.
        int ink = super.backgroundColor;
        // This is the colour behind the score: shadow when expanded, light when collapsed, and
        // yellow on the focused row.
        int paper = expanded
            ? shadowColor
            : lightColor;

        // Highlight the selected row.
        if ( counter.count == counter.focusIndex )
            {
            paper = 0xffff00;
            GraphicsResources.setTextColor(g,  0xffff00);
            g.fillRect
                (
                spacing,  counter.y,
                super.rowWidth,  this.rowHeight
                );
            // Draw a border around it.
            GraphicsResources.drawBorder
                (
                g,  spacing,  counter.y - 1,
                    super.rowWidth,  this.rowHeight
                );
            }

        // Paint the expand icon.
        if ( this.match.items != null
          || startText.equals("") == false )
            {
            // Draw the icon box and show the text in white.
            g.setColor( 0x000000 );
            ink = 0xffffff;
            g.drawRect
                (
                indent, counter.y + 2,
                8, 8
                );
            // Draw the minus, and conditionally add the plus.
            g.drawLine
                (
                indent + 2, counter.y + 6,
                indent + 6, counter.y + 6
                );
            if ( expanded == false ) {
                g.drawLine
                    (
                    indent + 4, counter.y + 4,
                    indent + 4, counter.y + 8
                    );
                }
            // Indent the text if it is drawn around the icon.
            indent += 12;
            }

        // Truncate the label, then append the suffix.
        String truncated =
            GraphicsResources.font.truncateToWidth
                ( label, super.rowWidth - indent );
        // The suffix can push the label past the row width.
        label = truncated + this.suffix;

        // Draw the main label with the calculated indent.
        GraphicsResources.setTextColor(g,  ink );
        GraphicsResources.font.drawWrappedText
            (
            g, label, indent,
            counter.y, super.rowWidth - spacing,
            5
            );

        // Draw the score if necessary.
        if ( match.dirty == false )
            {
            // Calculate the position of the score.
            int scoreWidth =
                GraphicsResources.font.textWidth
                    (
                    match.scoreHome + "-" +
                    match.scoreAway);
            // The score is right-aligned. Its width is measured on scoreHome-scoreAway, but
            // getScoreText is drawn, so the two must have the same width.
            int scoreX = super.rowWidth - scoreWidth;

            // Paint a background for the text.
            g.setColor( paper );

            // The filled box hides any label text that runs under the score.
            g.fillRect
                (
                scoreX - 2, counter.y,
                super.rowWidth - scoreX,
                GraphicsResources.fontHeight
                );

            // Show the score.
            GraphicsResources.font.drawText
                (
                g, match.getScoreText(),
                scoreX, counter.y
                );
            }

         // Draw contextual information around the main label.
         int height = 0;

        // Draw the start time on topic.
        if ( startText.equals("") == false
            && expanded == true )
            {
            // The start line, made only in mode 1 for a match neither open nor closed, is drawn
            // under the label only when expanded.
            height += GraphicsResources.fontHeight + 2;
            GraphicsResources.font.drawText
                (
                g, startText, indent,
                (counter.y + height)
                );
            }

        // Draw current selection on the subtopic level.
        if ( selection.equals("") == false
          && selection.equals("*") == false
            && TreeNode.mode == 3 )
            {
            // Include label as necessary.
            String prefix =
                this.rowWidth > 128 ? "Mitt val: " : "";

            height += GraphicsResources.fontHeight + 2;
            GraphicsResources.font.drawText
                (
                g, prefix + selection, indent,
                (counter.y + height)
                );
            }

        // Increase the row height.
        this.rowHeight += height;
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
        if ( mode == 3 && selection.equals("") == false )
            { height += GraphicsResources.fontHeight + 2;}

        // Add the heights of the visible children.
    if ( children != null && expanded == true )
        for ( int c = 0; c < children.size(); c++ )
            {
            // Get the next child.
            TreeNode child =
                (TreeNode) children.elementAt(c);
            height = height + child.measure();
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
        if ( mode == 0 )
            {
            // Mode 0 marks closed matches "(slut)" and otherwise leads with the start time. trim
            // drops the space when the start time is empty.
            if ( this.match.closed )
                { text = "(slut) " + text;}
            else { text = (this.match.startTime + " " + text).trim();}
            }

        // Prefix the row number if it is set.
        else if ( this.rowNumber != 0 )
        { text = this.rowNumber + " " + text;}

        return text;
    } // buildLabel


    // Paint the background, covering subtopics.
    private
    void
    drawBackground
        (
        Graphics g,
        Counter counter,
        int indent
        )
    {
        // Get the ideal paint color.
        int ink = lightColor;
        g.setColor( ink );

        // Construct a standard rectangle.
        int width = GraphicsResources.fontHeight + 2;
        // In mode 3 the base box is five lines tall; otherwise it is one line.
        int items = this.isMyGamesMode() ? 5 : 1;
        int height = width * items;

        // Draw the box, which cosmetically corresponds to a label.
        g.fillRect
            ( spacing, counter.y, this.rowWidth, height );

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
            g.fillRect
                ( spacing, counter.y, this.rowWidth, items );

            // Leave out the extra lines of nodes in mode 3.
            int centre = this.isMyGamesMode() ? 3 : 0;

            // Draw the shadow, which corresponds to children.
            items = (items) - ( centre*(GraphicsResources.fontHeight+2) );
            g.setColor( shadowColor);
            g.fillRect
                ( indent, counter.y, this.rowWidth - indent, items );
         }

    } // drawBackground

    /** Whether the tree is shown in mode 3 (Mina spel). */
  public
  final
  boolean
  isMyGamesMode()
  { return mode == 3 ? true : false;}

} // MatchNode

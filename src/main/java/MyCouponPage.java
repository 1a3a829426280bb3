import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * This class displays a betting coupon.
 */
public final
class MyCouponPage
    extends BaseListScreen
    implements Observer
{
    // We need a OddsController to observe.
    private OddsController coupon;

    // Info about a round.
    private WagerPanel summaryView;
    /**
     * These same views also fill items after the two menu entries.
     */
    private
    FixtureSummary []
    optionViews;

    /** Our constructor. */
    public
    MyCouponPage
        (
        CouponScreen navigator
        )
    { super.navigator = navigator; }

    // First menu option.
    public
    final
    String
    getSelectedLabel()
    { return "Min \nKupong"; }

    /** Refresh the screen. */
    public
    final
    void
    updateLayout()
    {
        // Open the coupon panel.
        if ( items != null && items[1] != null )
            {
            // Casting items[1] relies on handle() always putting the OddsPanel second.
            OddsPanel popup =
                (OddsPanel) items[1];
            popup.oddsShown = false;
            }

        // Reset the scroll pointer.
        super.scrollY = 0;
    }

    /** Handle movement keys. */
    public
    final
    void
    handleGameAction
        (
        int action
        )
    {
        // Process menu actions.
        if ( super.focusIndex == -1 )
            {
            // FIRE in the tab row closes the odds panel and resets scrolling before the base class
            // opens the tab.
            if ( action == Canvas.FIRE ) { updateLayout();}
            // Show a menu item.
            super.handleGameAction(action);
            }

        // Process non-menu actions.
        else {

            // Give selected menu item a chance to respond.
            boolean used =
                getSelectedItem() == null ? false : getSelectedItem().handleTouch(action, action, true);

            // Handle up and down movement.
            if ( used == false )
            switch ( action )
                {
                // Handle scrolling to selected item.
                case Canvas.UP :
                    {
                    // UP from the first item returns focus to the tab row, shown as -1.
                    if ( super.focusIndex <= 0 )
                        {
                        super.focusIndex = -1;
                        setFocusedTab( indexOfSelectedLabel() );
                        }
                    else { super.focusIndex--;}
                    break;
                    }
                case Canvas.DOWN :
                    {
                    // DOWN past the last item sets focusIndex to items.length, which stands for
                    // the summary panel below the list. Further DOWN stays there.
                    if ( super.focusIndex < items.length - 1 )
                        { super.focusIndex++;}
                        else if( super.focusIndex >= items.length - 1 )
                        { super.focusIndex = items.length; }
                        break;
                    }
                // Handle closing special menu.
                case Canvas.FIRE :
                    {
                    // There is no break after this block. It falls into default, which only
                    // breaks.
                    OddsPanel popup =
                        (OddsPanel) items[1];
                    popup.oddsShown = false;

                    // Update the menu if necessary.
                    super.updateNavigation();

                    // Only the wrapped cause's stack trace is printed. Painting and navigation
                    // carry on.
                    try { this.coupon.notifyObservers();}
                    catch ( ChainedException e )
                        { e.cause.printStackTrace();}
                    }
                default : { break;}
                }

            // Ask the currently-selected item to display itself.
            if ( this.getSelectedItem() != null )
                {
                this.getSelectedItem().activate();
                }

            // Hightlight the selected element.
            if ( items == null || super.focusIndex >= items.length )
                {
                // Focus is on the summary panel. If the panel does not consume the key, it is
                // activated, and UP steps back onto the last list item.
                boolean panelUsed =
                    summaryView.handleTouch(action, action, true);
                if ( panelUsed == false ) { summaryView.activate();}
                if ( panelUsed == false && action == Canvas.UP )
                    { super.focusIndex--;}
                }
            else {
                this.setSelectedIndex(super.focusIndex);
                if ( super.focusIndex >= 0
                  && super.focusIndex < items.length )
                    {
                    this.getSelectedItem().handleTouch(action, action, true);
                    }
                }

            }

        // Handle "scroll back to default focus".
        if ( items != null )
            {
            // This runs for tab-row keys too, after the base class may have changed focusIndex.
            switch ( action )
                {
                // Handle scrolling to selected item.
                case Canvas.UP :
                    {
                    if ( super.focusIndex < 0 )
                        {
                        // Move focus back to menu.
                        setFocusedTab(indexOfSelectedLabel());
                        super.focusIndex = -1;

                        if (getSelectedItem() != null)
                            { getSelectedItem().activate(); }
                        setSelectedIndex( super.focusIndex );
                        }
                        break;
                    }
                case Canvas.DOWN :
                    {
                    // DOWN from the tab row moves focus to item 0. This assumes items holds at
                    // least the two menu entries, as handle() guarantees.
                    if ( super.focusIndex < 0 )
                        {
                        // Move focus to first element in screen.
                        setFocusedTab(-1);
                        super.focusIndex = 0;

                        setSelectedIndex( focusIndex );
                        getSelectedItem().handleTouch
                            (action, action, true);
                        }
                        break;
                    }
                }

            // Update the focus limits.
            super.lastItemIndex = items.length - 1;
            super.lastFocus = 0;
            }
        else
            {
            // Without items, focus stays in the tab row. If no tab has focus, the open tab gets
            // it.
            super.focusIndex = -1;
            if ( getFocusedTab() == -1 )
                { setFocusedTab( getOpenTab() );}
            }

        repaint();
    } // handleGameAction

    /** Paint this canvas. */
    public
    final
    void
    paint
        (
        Graphics buffer
        )
    {
        clearBackground( buffer );

        // Calculate the drawing area.
        Boundary content =
            new Boundary(0, 0, getWidth(), getHeight());

        // Get paint objects.
        int lineHeight = GraphicsResources.fontHeight;
        Customer agent =
            ServerGateway.getInstance().customer;

        // Calculate the clipping area.
        Boundary clip = new Boundary(content);
        // This reserves the bottom strip for the row-count line plus 4 px and the wager panel, so
        // the list never paints under them.
        clip.height -= (lineHeight + 4);
        clip.height -= WagerPanel.heightFor(agent);

        super.paintContent(buffer, clip);

        // Verify the state of our coupon controller.
        if ( coupon.getCurrentRound() != null &&
            coupon.getCurrentRound().isWithinRowLimit() )
        {
            // Calculate drawing area for member info.
            clip = new Boundary(content);
            clip.height = WagerPanel.heightFor(agent);
            clip.yStart =
                content.yStart + content.height - clip.height;

            // Update user information.
            Boundary box = summaryView.paint(buffer, clip);

            if ( coupon != null
              && coupon.getCurrentRound() != null )
                {
                // Calculate drawing area.
                clip = new Boundary(content);
                // The row-count line sits directly above the summary box, with a 1 px gap.
                clip.yStart = getHeight() - lineHeight - (box.height + 1);
                clip.height = lineHeight;

                // Update the number of active choices.
                drawRowCount(buffer, clip);
                }

            // Get the content area.
            clip = getContentClip();

            // Display "Min Kupong" option.
            Boundary label = new Boundary(clip);
            // Scrolling is done by starting the first item at scrollY. Everything below is placed
            // relative to it.
            label.yStart = super.scrollY;
            label = items[0].paint(buffer, label);

            // Show round information.
            Boundary title = new Boundary(clip);
            title.yStart = label.yStart;
            // The title takes the width to the right of the label, minus a 1 px gap.
            title.width = clip.width - (label.width + 1);
            title = drawHeader(buffer, title);

            // Show the betting options.
            label = new Boundary(clip);
            label.yStart = title.yStart + title.height + 4;

            // Show the trigger button.
            label = items[1].paint(buffer, label);

            // Show betting odds for each event.
            Boundary odds = new Boundary(clip);
            odds.yStart = label.yStart + label.height + 4;

            // Each view is placed 4 px below the height it reported for itself.
            for ( int r = 0; r < optionViews.length; r++ )
                {
                odds = optionViews[r].paint( buffer, odds );
                odds.yStart = odds.yStart + odds.height + 4;
                }
            }

        // Generate warning when invalid odds are checked.
        else {
            // Create warning text as appropriate.
            String warning = null;
            if ( coupon.getCurrentRound() != null &&
                !coupon.getCurrentRound().isWithinRowLimit() )
            {
                // The limits named here are at least 1 row, with every home/away match marked, and
                // at most 10000 rows.
                warning = "\n\nAntalet rader är inte korrekt. Varje hemma/borta-match måste ha minst en markering så att antalet rader minst är 1. Det totala antalet rader får inte överstiga 10000";
            }

            // Otherwise, prompt user to select round.
            else { warning = "Du har inte valt någon omgång. Gå till \"Spelprogram\""; }

            // Calculate the clipping area.
            Boundary area =
                getContentClip();

            // Draw the text.
            GraphicsResources.font.setBold
                (1);
            GraphicsResources.font.colorIndex =
                2;

            GraphicsResources.font.drawWrappedText
                (
                buffer,
                warning,
                area.xStart,
                area.yStart,
                area.width,
                Graphics.LEFT
                );
            }

    } // paint

    // Draw round information.
    private
    Boundary
    drawHeader
        (
        Graphics buffer,
        Boundary area
        )
    {
        // Calculate the drawing area.
        Boundary clip = new Boundary(area);
        // The returned boundary is this one-line header band, and the caller places the next part
        // below it.
        clip.height = GraphicsResources.fontHeight;

        // Draw the background.
        buffer.setColor(0xcc0000);
        buffer.fillRect
            (clip.xStart, clip.yStart, clip.width, clip.height);

        // Draw the title text.
        GraphicsResources.font.colorIndex =
            0;
        GraphicsResources.font.setBold( 1 );
        GraphicsResources.font.drawText
            (
            buffer,
            "MIN KUPONG BOMBEN "
            + coupon.getCurrentRound().name,
            clip.xStart, clip.yStart
            );

        // Return the remaining area.
        return clip;
    } // drawHeader

    // Draw the number of active choices.
    private
    Boundary
    drawRowCount
        (
        Graphics buffer,
        Boundary clip
        )
    {
        // Store the bounding area.
        Boundary area = new Boundary(clip);

        // Save the graphics state.
        GraphicsState state = new GraphicsState(buffer);
        // Clipping to one line keeps the black band and text from spilling onto the summary panel.
        buffer.setClip
            (clip.xStart, clip.yStart, clip.width,
                clip.height);

        // Show the background.
        buffer.setColor(0x000000);
        buffer.fillRect
            (clip.xStart, clip.yStart, clip.width,
                clip.height);

        // Draw the row count.
        GraphicsResources.font.colorIndex =
            0;
        GraphicsResources.font.setBold( 0 );

        // Set the alignment based on whether the row count is valid.
        clip.xStart++;
        // Colour index 0 is used for a valid round and 1 otherwise. This overrides the 0 set
        // above.
        GraphicsResources.font.colorIndex =
            coupon.getCurrentRound().isValid()
                ? 0
                : 1;

        // Draw the total number of rows.
        int rows =
            coupon.getCurrentRound().getCombinations();
        String text =
            "Antal rader = " + rows;

        // Draw the label.
        GraphicsResources.font.drawText
            (buffer, text, clip.xStart + 1, clip.yStart);

        // Restore the graphics state.
        area.height = GraphicsResources.fontHeight;
        state.restore(buffer);
        return area;
    } // drawRowCount

  /*
   * Observer interface.
   */

    /** Handle events from partner canvas. */
    public
    final
    void
    handle
        (
        Observable thing
        )
    {
    // Take over a new coupon controller.
        if ( thing instanceof OddsController )
            {
            // A new controller rebuilds all views. The order IconButton then OddsPanel is what
            // items[0] and items[1] depend on.
            coupon = (OddsController) thing;

            // Create an array for the two main menu choices.
            ClickableItem []
            menu =
                new ClickableItem []
                    {
                        new IconButton(super.navigator),
                        new OddsPanel(super.navigator, coupon)
                    };

            // The summary panel is built even when there is no round.
            summaryView = new WagerPanel(super.navigator, coupon.getCurrentRound());

            // Create viewers for the individual matches.
            if (coupon.getCurrentRound() != null)
                {
                optionViews = new FixtureSummary
                    [coupon.getCurrentRound().betParts.length];

                for ( int i = 0; i < optionViews.length; i++ )
                    {
                    optionViews[i] =
                        new FixtureSummary
                            (coupon.getCurrentRound().betParts[i]);
                    }

                // Combine menu and team views.
                ClickableItem []
                options =
                    new ClickableItem [menu.length + optionViews.length];
                System.arraycopy
                    (menu, 0, options, 0, menu.length);
                System.arraycopy
                    (optionViews, 0, options, menu.length, optionViews.length);

                // Accept new odds.
                items = options;
                }
             else { super.focusIndex = -1;}
            }
    } // handle

} // MyCouponPage

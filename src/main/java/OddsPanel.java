import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * An OddsPanel is a component which contains a toggle
 * to show or hide the odds data.
 */
public final class OddsPanel extends ClickableItem {
    private OddsController controller; // Odds controller
    private CouponScreen parent; // Coupon screen we're operating on
    private boolean mine = true; // True: odds for the user's own bet with a toggle; false: most/least played combinations
    public boolean oddsShown = false; // Toggled by FIRE; when set, the odds are shown

    public OddsPanel(CouponScreen parent, OddsController controller, boolean mine) {
        this.parent = parent;
        this.controller = controller;
        this.mine = mine;
    }

    /**
     * Creates a new OddsPanel with the given parent screen and odds data.
     *
     * @param controller OddsController containing the odds data
     */
    public OddsPanel(CouponScreen parent, OddsController controller) {
        // Same as the three-argument constructor with mine set to true.
        this.parent = parent;
        this.controller = controller;
        this.mine = true;
    }

    /**
     * Renders the toggle box with a minus sign.
     *
     * @param g    Graphics context
     * @param p    Boundary defining the position and size of the button
     * @param over True if this item is selected
     * @return Boundary of the drawn button
     */
    private Boundary drawToggle(Graphics g, Boundary p, boolean over) {
        return drawToggleBox(g, p, false, over);
    }


    /**
     * Renders the toggle box with a plus sign.
     *
     * @param g
     * @param p
     * @param over True if this item is selected
     * @return Boundary of the drawn button
     */
    private Boundary drawExpandedToggle(Graphics g, Boundary p, boolean over) {
        return drawToggleBox(g, p, true, over);
    }

    /**
     * Draw a simple button.
     *
     * @param g    Graphics context
     * @param p    Boundary defining position and size
     * @param open Whether to draw the vertical line as well
     * @param over True for selected state
     * @return Boundary of the drawn button
     */
    private Boundary drawToggleBox(Graphics g, Boundary p, boolean open, boolean over) {
        g.setColor((over) ? 0xcc0000 : 0x000000);
        // The inner frame is inset by one pixel. When the panel is selected the outer frame is
        // added, which gives a two-pixel red border.
        g.drawRect(p.xStart + 1, p.yStart + 1, p.width - 3, p.height - 3);


        if (over) {
            g.drawRect(p.xStart, p.yStart, p.width - 1, p.height - 1);
        }


        // Horizontal line
        g.drawLine(p.xStart + 3, p.yStart + p.height / 2,
                p.xStart + p.width - 4, p.yStart + p.height / 2);

        // Vertical line
        if (open) {
            g.drawLine(p.xStart + p.width / 2, p.yStart + 3,
                    p.xStart + p.width / 2, p.yStart + p.height - 4);
        }
        return p;
    }

    /**
     * The first touch only selects the panel. Returning false for UP and DOWN lets focus move on;
     * any other key keeps the panel selected.
     */
    public final boolean handleTouch(int x, int which, boolean repeat) {
        if (!selected) {
            selected = true;
        } else {
            switch (which) {
                case Canvas.FIRE: {
                    oddsShown = !oddsShown;
                    // Odds are refreshed only when they are being shown, not when they are being
                    // hidden.
                    if (oddsShown)
                        parent.refreshOdds();
                    break;
                }
                case Canvas.UP:
                case Canvas.DOWN: {
                    return false;
                }
            }
        }
        return selected;
    }

    public final void activate() {
        selected = false;
    }

    public final Boundary paint(Graphics g, Boundary b) {
        Boundary p = new Boundary(b);
        Boundary q = new Boundary(p);
        int imgsize = 11;
        // Without mine the odds are always shown and no toggle is drawn.
        if (oddsShown || !mine) { // Odds are shown
            if (mine) {
                p.width = 11;
                p.height = 11;
                p = drawToggle(g, p, selected);
                GraphicsResources.font.colorIndex = 2;
                GraphicsResources.font.setBold(0);
                GraphicsResources.font.drawPlainText(g, "D\u00f6lj mina odds", p.xStart + p.width + 1, p.yStart);
                q.yStart = p.yStart + p.height + 4;

                // After the toggle line, the width goes back to the full panel width for the odds
                // content.
                p.width = b.width;
            }
            if (controller.getOddsItems() != null) {
                if (controller.getOddsItems().length > 0 && controller.getOddsItems()[0] != null) {
                    // Odds of "0.00" in the first item mean the bet has no odds.
                    if ("0.00".equals(controller.getOddsItems()[0].odds)) {
                        // No odds for the bet
                        GraphicsResources.font.colorIndex = 2;
                        GraphicsResources.font.setBold(1);
                        GraphicsResources.font.drawPlainText(g, "Det finns inga odds f\u00f6r ditt vad.", q.xStart, q.yStart);
                        p.height = ((GraphicsResources.fontHeight) * 2 + 4);
                    } else {
                        Boundary r = paintHighLow(g, q);
                        // The height runs from the panel top to the bottom of the last odds row,
                        // so it includes the toggle line.
                        p.height = r.yStart + r.height - b.yStart;
                    }
                } else {
                    // No odds for this round yet
                    GraphicsResources.font.colorIndex = 2;
                    GraphicsResources.font.setBold(1);
                    GraphicsResources.font.drawWrappedText(g, "Det finns inga odds f\u00f6r denna omg\u00e5ng \u00e4nnu.", q.xStart, q.yStart, q.width, Graphics.LEFT);
                }
            } else {
                q.height = ((GraphicsResources.font.textWidth("Laddar oddslistan...") / (p.width) + 2) * GraphicsResources.fontHeight);
                GraphicsResources.font.setBold(1);
                GraphicsResources.font.colorIndex = 2;
                GraphicsResources.font.drawWrappedText(g, "Laddar oddslistan...", q.xStart, q.yStart, q.width, Graphics.LEFT);
                p.height = GraphicsResources.fontHeight;
            }
        } else {
            // Odds are hidden: only the toggle
            p.width = imgsize;
            p.height = imgsize;
            p = drawExpandedToggle(g, p, selected);
            GraphicsResources.font.colorIndex = 2;
            GraphicsResources.font.setBold(0);
            GraphicsResources.font.drawPlainText(g, "Visa mina odds", p.xStart + p.width + 1, p.yStart);
        }
        /* Set total bounds of this panel */
        setBounds(p);
        return p;
    }


    private Boundary paintHighLow(Graphics g, Boundary p) {
        Boundary b = new Boundary(p);
        // With mine, getOddsItems() must hold at least two entries: [0] is used for the highest
        // odds and [1] for the lowest.
        Boundary q = paintRedBar(g, b, mine ? "ODDS F\u00d6R MITT VAD (H\u00d6GSTA)" : "ODDS MEST SPELADE KOMB.");
        q.yStart = q.yStart + q.height + 4;

        /* Odds rows below the first bar */
        Boundary rows = paintOddsRows(g, new Boundary(q), mine ? new MatchOdds[]{controller.getOddsItems()[0]} : controller.getOdds(true));
        rows.yStart = rows.yStart + rows.height + 4;

        /* Second bar and its odds rows */
        q.yStart = rows.yStart;
        Boundary bar = paintRedBar(g, q, mine ? "ODDS F\u00d6R MITT VAD (L\u00c4GSTA)" : "ODDS MINST SPELADE KOMB.");
        bar.yStart = bar.yStart + bar.height + 4;
        rows.yStart = bar.yStart;
        Boundary last = paintOddsRows(g, rows, mine ? new MatchOdds[]{controller.getOddsItems()[1]} : controller.getOdds(false));

        b.height = last.yStart + last.height - p.yStart;
        return b;
    }

    private Boundary paintOddsRows(Graphics g, Boundary p, MatchOdds[] items) {
        Boundary b = new Boundary(p);
        p = new Boundary(p);
        if (items != null && items.length > 0 && items[0] != null) {
            // The column count comes from the first item's labels, so every item needs at least
            // that many scores.
            for (int ki = 0; ki < items[0].labels.length; ki++) {
                p = paintHeaderBar(g, p, items[0].labels[ki]);
                p.xStart = p.xStart + p.width + 2;
            }
            GraphicsResources.font.drawPlainText(g, "ODDS", p.xStart + 2, p.yStart);

            p.yStart = p.yStart + p.height + 4;
            p.xStart = b.xStart;
            for (int i = 0; i < items.length; i++) {
                for (int ki = 0; ki < items[0].labels.length; ki++) {
                    p = paintHeaderBar(g, p, items[i].getScore(ki));
                    p.xStart = p.xStart + p.width + 2;
                }
                GraphicsResources.font.drawPlainText(g, items[i].odds, p.xStart + 2, p.yStart);

                p.yStart = p.yStart + p.height + 4;
                p.xStart = b.xStart;
            }
            // This removes the advance after the last row, so the height ends at that row's
            // bottom. Example: two rows of height 12 starting at y 0 give a height of 28.
            p.yStart = p.yStart - p.height - 4;
        } else {
            // No odds for the bet
            GraphicsResources.font.colorIndex = 2;
            GraphicsResources.font.setBold(1);
            GraphicsResources.font.drawPlainText(g, "Det finns inga odds f\u00f6r ditt vad.", b.xStart, b.yStart);
        }
        b.height = p.yStart + p.height - b.yStart;
        return b;
    }

    private Boundary paintHeaderBar(Graphics g, Boundary p, String text) {
        Boundary b = new Boundary(p);
        // Every cell is as wide as "F-F" plus 2, so header and score columns line up.
        b.width = GraphicsResources.font.textWidth("F-F") + 2;
        b.height = GraphicsResources.fontHeight;
        g.setColor(0xc0c0c0);
        GraphicsResources.font.colorIndex = 2;
        GraphicsResources.font.setBold(1);
        g.fillRect(b.xStart, b.yStart, b.width, b.height);
        GraphicsResources.font.drawPlainText(g, text, b.xStart + b.width / 2 - (GraphicsResources.font.textWidth(text) / 2), b.yStart);
        return b;
    }

    private Boundary paintRedBar(Graphics g, Boundary p, String text) {
        Boundary b = new Boundary(p);
        b.height = GraphicsResources.fontHeight;
        g.setColor(0xcc0000);
        // Bar text uses the white palette on the red fill.
        GraphicsResources.font.colorIndex = 0;
        GraphicsResources.font.setBold(0);
        g.fillRect(b.xStart, b.yStart, b.width, b.height);
        GraphicsResources.font.drawPlainText(g, text, b.xStart + 1, b.yStart);
        return b;
    }
}

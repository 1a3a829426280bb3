/*
 * Touch-and-key item that draws an icon beside a framed box of six checkboxes: Ja and Nej on the
 * top row, and 0,1, 2, 3 and F on the bottom row. handleTouch moves focus among the boxes by
 * direction and, on fire, writes the choice into the Coupon model. paint then reads the checked
 * states back from that model. The model arrives only through handle when a Coupon is observed,
 * and paint and the fire action use it, so handle must run first.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//ThirteenPlusItem
//-----------------------------------------------------------
public final class ThirteenPlusItem extends ClickableItem implements Observer {
    private CheckBox2 yesOption = new CheckBox2("Ja");
    private CheckBox2 noOption = new CheckBox2("Nej");
    private CheckBox2 zeroAndOne = new CheckBox2("0,1");
    private CheckBox2 two = new CheckBox2("2");
    private CheckBox2 three = new CheckBox2("3");
    private CheckBox2 fOption = new CheckBox2("F");
    private Image icon = GraphicsResources.getImage(43);
    /**
     * Null until the first handleTouch; after that always one of the six boxes.
     */
    private CheckBox2 focusedOption;
    /**
     * Set only by handle, and only when the observed object is a Coupon.
     */
    private Coupon model;

    /**
     * Calls activate on the previously focused box first. Returns false when a move would leave
     * the item: up from the top row, down from the bottom row, left from Ja, or right from F. This
     * lets the caller pass focus on; every other key keeps focus inside and returns true.
     */
    public boolean handleTouch(int keyCode, int gameAction, boolean navigation) {
        ConsoleLog.info("ThirteenPlusItem.traverse(dir=" + gameAction + ")");
        if(focusedOption != null)
            focusedOption.activate();
        if(!super.selected) {
            super.selected = true;
            // Entering with left or up lands on F, the last box; any other entry lands on Ja.
            if(gameAction == Canvas.LEFT || gameAction == Canvas.UP) {
                focusedOption = fOption;
            } else if(gameAction == Canvas.RIGHT || gameAction == Canvas.DOWN) {
                focusedOption = yesOption;
            } else {
                focusedOption = yesOption;
            }
        } else if(gameAction == Canvas.UP) {
            // Up from any bottom-row box goes to Ja, whatever its column.
            if(focusedOption == zeroAndOne || focusedOption == two || focusedOption == three || focusedOption == fOption) {
                focusedOption = yesOption;
            } else {
                return false;
            }
        } else if(gameAction == Canvas.DOWN) {
            if(focusedOption == yesOption || focusedOption == noOption) {
                focusedOption = zeroAndOne;
            } else {
                return false;
            }
        } else if(gameAction == Canvas.LEFT) {
            if(focusedOption == fOption) {
                focusedOption = three;
            } else if(focusedOption == three) {
                focusedOption = two;
            } else if(focusedOption == two) {
                focusedOption = zeroAndOne;
            } else if(focusedOption == zeroAndOne) {
                // already the leftmost option of its row
            } else if(focusedOption == noOption) {
                focusedOption = yesOption;
            } else {
                return false;
            }
        } else if(gameAction == Canvas.RIGHT) {
            if(focusedOption == yesOption) {
                focusedOption = noOption;
            } else if(focusedOption == noOption) {
                // already the rightmost option of its row
            } else if(focusedOption == zeroAndOne) {
                focusedOption = two;
            } else if(focusedOption == two) {
                focusedOption = three;
            } else if(focusedOption == three) {
                focusedOption = fOption;
            } else {
                return false;
            }
        } else if(gameAction == Canvas.FIRE) {
            // From unset (−1), Ja sets 1 and Nej sets 0; once set, fire on either box toggles the
            // value (1 becomes 0 whichever box is focused).
            if(focusedOption == yesOption || focusedOption == noOption) {
                if(model.thirteenPlus == -1) {
                    if(focusedOption == yesOption) {
                        model.setThirteenPlus(1);	
                    } else if(focusedOption == noOption) {
                        model.setThirteenPlus(0);
                    }
                } else if(model.thirteenPlus == 0) {
                    model.setThirteenPlus(1);	
                } else if(model.thirteenPlus == 1) {
                    model.setThirteenPlus(0);
                }
            } else if(model.thirteenPlus != 0) {
                // Bottom-row fire works only while thirteenPlus is −1 or 1; it forces 1 and stores
                // 0–3 for 0,1, 2, 3 and F. At 0 it does nothing.
                model.setThirteenPlus(1);	
                if(focusedOption == zeroAndOne) {
                    model.setOption(0);
                } else if(focusedOption == two) {
                    model.setOption(1);
                } else if(focusedOption == three) {
                    model.setOption(2);
                } else if(focusedOption == fOption) {
                    model.setOption(3);
                } else {
                    model.setOption(-1);
                }
            }
        }
        // The focused box gets the same key after the model has been updated.
        focusedOption.handleTouch(keyCode, gameAction, navigation);
        return true;
    }

    /**
     * Clearing selected makes the next handleTouch go through the entry branch again.
     */
    public void activate() {
        ConsoleLog.info("ThirteenPlusItem.traverseOut()");
        super.selected = false;
    }

    public void handle(Observable model) {
        ConsoleLog.info("ThirteenPlusItem.update(model=" + model.getClass() + ")");
        if(model instanceof Coupon) {
            this.model = (Coupon)model;
        }
    }

    /**
     * Height is the larger of two checkbox rows plus 5 and the icon plus 2, and is stored in the
     * superclass field as well.
     */
    public int getHeight() {
        int yOptionHeight = yesOption.getHeight() + fOption.getHeight() + 4 + 1;
        int iconHeight = icon.getHeight() + 2;
        super.height = yOptionHeight > iconHeight ? yOptionHeight : iconHeight;
        return super.height;
    }

    public int getWidth() {
        return getOptionsWidth() + getIconWidth() + 2;
    }

    private int getIconWidth() {
        return icon.getWidth();
    }

    /**
     * Width comes from the bottom row's four boxes plus a fixed 12; the top row is not measured.
     */
    private int getOptionsWidth() {
        return zeroAndOne.getWidth() + two.getWidth() + three.getWidth() + fOption.getWidth() + 6 + 6;
    }

    /**
     * Records the full item size as its bounds, draws the icon at the left, and starts the options
     * box 2 pixels after the icon rectangle.
     */
    public Boundary paint(Graphics g, Boundary draw13PlusBounds) {
        Boundary boundary = new Boundary(draw13PlusBounds);
        boundary.width = getWidth();
        boundary.height = getHeight();
        setBounds(boundary);
        Boundary iconBounds = paintIcon(g, boundary);
        paintOptions(g, new Boundary(iconBounds.xStart + iconBounds.width + 2, boundary.yStart + 1 + 1));
        return boundary;
    }

    private Boundary paintIcon(Graphics g, Boundary boundary) {
        Boundary iconRect = new Boundary(boundary);
        iconRect.xStart += 2;
        iconRect.yStart += 1;
        // The icon rectangle is 4 pixels wider and 2 taller than the image, which sets where the
        // options box begins.
        iconRect.width = icon.getWidth() + 4;
        iconRect.height = icon.getHeight() + 2;
        g.drawImage(icon, iconRect.xStart, iconRect.yStart, Graphics.TOP | Graphics.LEFT);
        return iconRect;
    }

    private Boundary paintOptions(Graphics g, Boundary boundary) {
        Boundary optionBounds = new Boundary(boundary);
        optionBounds.width = getOptionsWidth();
        optionBounds.height = getHeight();
        g.setColor(0xC0C0C0);
        g.fillRect(optionBounds.xStart, optionBounds.yStart, optionBounds.width, optionBounds.height);
        g.setColor(0xFFFFFF);
        g.drawRect(optionBounds.xStart, optionBounds.yStart, optionBounds.width - 1, optionBounds.height - 1);
        Boundary current = new Boundary(optionBounds);
        current.xStart += 2 + 1;
        current.yStart += 1 + 1;
        // Checked states are rebuilt from the model on every paint; with thirteenPlus −1, neither
        // Ja nor Nej is checked.
        yesOption.checked = model.thirteenPlus == 1;
        current = yesOption.paint(g, current);
        // Nej is offset from the position returned by Ja's paint by the width of the 0,1 box plus
        // 2.
        current.xStart = current.xStart + zeroAndOne.getWidth() + 2;
        noOption.checked = model.thirteenPlus == 0;
        current = noOption.paint(g, current);
        // The bottom row restarts 3 pixels in from the left edge and one pixel below the height
        // returned for the top row.
        current.xStart = boundary.xStart + 2 + 1;
        current.yStart = current.yStart + current.height + 1;
        zeroAndOne.checked = model.getOption() == 0;
        current = zeroAndOne.paint(g, current);
        current.xStart = current.xStart + current.width + 2;
        two.checked = model.getOption() == 1;
        current = two.paint(g, current);
        current.xStart = current.xStart + current.width + 2;
        three.checked = model.getOption() == 2;
        current = three.paint(g, current);
        current.xStart = current.xStart + current.width + 2;
        fOption.checked = model.getOption() == 3;
        current = fOption.paint(g, current);
        current.xStart = current.xStart + current.width + 2;

        return optionBounds;
    }

}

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
    private CheckBox2 mask = new CheckBox2("F");
    private Image icon = GraphicsResources.getImage(43);
    private CheckBox2 selected;
    private Coupon model;

    public boolean handleTouch(int navButton, int action, boolean mode) {
        ConsoleLog.info("ThirteenPlusItem.traverse(dir=" + action + ")");
        if(selected != null)
            selected.activate();
        if(!super.selected) {
            super.selected = true;
            if(action == Canvas.LEFT || action == Canvas.UP) {
                selected = mask;
            } else if(action == Canvas.RIGHT || action == Canvas.DOWN) {
                selected = yesOption;
            } else {
                selected = yesOption;
            }
        } else if(action == Canvas.UP) {
            if(selected == zeroAndOne || selected == two || selected == three || selected == mask) {
                selected = yesOption;
            } else {
                return false;
            }
        } else if(action == Canvas.DOWN) {
            if(selected == yesOption || selected == noOption) {
                selected = zeroAndOne;
            } else {
                return false;
            }
        } else if(action == Canvas.LEFT) {
            if(selected == mask) {
                selected = three;
            } else if(selected == three) {
                selected = two;
            } else if(selected == two) {
                selected = zeroAndOne;
            } else if(selected == zeroAndOne) {
                // already the leftmost option of its row
            } else if(selected == noOption) {
                selected = yesOption;
            } else {
                return false;
            }
        } else if(action == Canvas.RIGHT) {
            if(selected == yesOption) {
                selected = noOption;
            } else if(selected == noOption) {
                // already the rightmost option of its row
            } else if(selected == zeroAndOne) {
                selected = two;
            } else if(selected == two) {
                selected = three;
            } else if(selected == three) {
                selected = mask;
            } else {
                return false;
            }
        } else if(action == Canvas.FIRE) {
            if(selected == yesOption || selected == noOption) {
                if(model.thirteenPlus == -1) {
                    if(selected == yesOption) {
                        model.setThirteenPlus(1);	
                    } else if(selected == noOption) {
                        model.setThirteenPlus(0);
                    }
                } else if(model.thirteenPlus == 0) {
                    model.setThirteenPlus(1);	
                } else if(model.thirteenPlus == 1) {
                    model.setThirteenPlus(0);
                }
            } else if(model.thirteenPlus != 0) {
                model.setThirteenPlus(1);	
                if(selected == zeroAndOne) {
                    model.setOption(0);
                } else if(selected == two) {
                    model.setOption(1);
                } else if(selected == three) {
                    model.setOption(2);
                } else if(selected == mask) {
                    model.setOption(3);
                } else {
                    model.setOption(-1);
                }
            }
        }
        selected.handleTouch(navButton, action, mode);
        return true;
    }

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

    public int getHeight() {
        int yOptionHeight = yesOption.getHeight() + mask.getHeight() + 4 + 1;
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

    private int getOptionsWidth() {
        return zeroAndOne.getWidth() + two.getWidth() + three.getWidth() + mask.getWidth() + 6 + 6;
    }

    public Boundary paint(Graphics g, Boundary draw13PlusBounds) {
        Boundary boundary = new Boundary(draw13PlusBounds);
        boundary.width = getWidth();
        boundary.height = getHeight();
        setBounds(boundary);
        Boundary iconBounds = paintIcon(g, boundary);
        Boundary initialBounds = new Boundary(iconBounds.xStart + iconBounds.width + 2, boundary.yStart + 1 + 1);
        paintOptions(g, initialBounds);
        return boundary;
    }

    private Boundary paintIcon(Graphics g, Boundary boundary) {
        Boundary iconRect = new Boundary(boundary);
        iconRect.xStart += 2;
        iconRect.yStart += 1;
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
        yesOption.checked = model.thirteenPlus == 1;
        current = yesOption.paint(g, current);
        current.xStart = current.xStart + zeroAndOne.getWidth() + 2;
        noOption.checked = model.thirteenPlus == 0;
        current = noOption.paint(g, current);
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
        mask.checked = model.getOption() == 3;
        current = mask.paint(g, current);
        current.xStart = current.xStart + current.width + 2;

        return optionBounds;
    }

}

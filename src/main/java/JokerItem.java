/*
 * Renders and edits one joker entry of a Coupon: a logo, a bold label, a yes/no pair of check
 * boxes and a number field, all drawn inside a pale framed box. The item keeps its own focus among
 * the three children in focusedOption. handleTouch moves that focus with direction keys, sets or
 * flips the model's joker flag on FIRE, and edits the joker number with digit keys while the
 * number field holds focus. Painting reads model.joker and model.getJokerNumber() each time, so
 * the Coupon delivered through handle() must be set before the first paint or key event.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class JokerItem extends ClickableItem implements Observer {
  /**
   * Shared width of the label column, measured from a sample string with spacing; both the label
   * block and its paint boundary use it.
   */
  public static final int labelWidth = GraphicsResources.font.textWidthWithSpacing("lordag", true);
  private Coupon model;
  private final CheckBox2 jaOption = new CheckBox2("Ja");
  private final CheckBox2 nejOption = new CheckBox2("Nej");
  private final TextBlock jokerLordagLabel = new TextBlock("Joker lördag", labelWidth, true);
  /**
   * The initial text is replaced with the model's number on every paint; the width is measured
   * from an eight-character sample, so the field's size does not depend on that text.
   */
  private final LabelItem numberField = new LabelItem("1234567", GraphicsResources.font.textWidthWithSpacing("XXXXXXXX", true), true);

  /**
   * The child that currently receives keys; it is only assigned once the item becomes selected,
   * and it is always one of the three options above.
   */
  private ClickableItem focusedOption;

  /**
   * Returns true when the key was consumed here; false hands the key back to the caller so focus
   * can leave this item.
   */
  public boolean handleTouch(final int keyCode, final int gameAction, final boolean navigation) {
    if (super.selected) {
      // Number editing is reached only by non-navigation keys while the number field is focused.
      // Any such key also marks the joker as chosen (1), and this path returns before the key is
      // forwarded to a child.
      if (navigation == false && focusedOption == numberField) {
        model.setJoker(1);
        // Stays empty for unmatched key codes, so the append after the switch leaves the number
        // unchanged for them.
        String text = "";
        switch (keyCode) {
          case Canvas.KEY_NUM0:
            text = "0";
            break;
          case Canvas.KEY_NUM1:
            text = "1";
            break;
          case Canvas.KEY_NUM2:
            text = "2";
            break;
          case Canvas.KEY_NUM3:
            text = "3";
            break;
          case Canvas.KEY_NUM4:
            text = "4";
            break;
          case Canvas.KEY_NUM5:
            text = "5";
            break;
          case Canvas.KEY_NUM6:
            text = "6";
            break;
          case Canvas.KEY_NUM7:
            text = "7";
            break;
          case Canvas.KEY_NUM8:
            text = "8";
            break;
          case Canvas.KEY_NUM9:
            text = "9";
            break;
          // Both codes share the deletion path; text stays empty, so the append after the switch
          // adds nothing. Example: "123" becomes "12".
          case -8:
          case -16:
            // "backspace"
            final String value = model.getJokerNumber();
            if (value == null || value.length() == 0) {
              model.setJokerNumber("");
            } else {
              model.setJokerNumber(value.substring(0, value.length() - 1));
            }
            break;
        }
        model.setJokerNumber(model.getJokerNumber() + text);
        return true;
      }

      // Evaluate navigation key
      if (gameAction == Canvas.UP) {
        // Leaving a child always calls its activate() first. Up from the number field goes to the
        // yes box; up from either box is not consumed, so the caller moves focus upward.
        if (focusedOption == numberField && navigation) {
          focusedOption.activate();
          focusedOption = jaOption;
        } else if (focusedOption != numberField) {
          focusedOption.activate();
          return false;
        }
      } else if (gameAction == Canvas.DOWN) {
        // Down from either box lands on the number field; down from the number field returns
        // unconsumed, so focus leaves the item.
        if (focusedOption == jaOption || focusedOption == nejOption) {
          focusedOption.activate();
          focusedOption = numberField;
        } else if (focusedOption == numberField && navigation) {
          focusedOption.activate();
          return false;
        }
      } else if (gameAction == Canvas.LEFT) {
        // Left moves from no to yes and from the number field to no; left from the yes box returns
        // false.
        if (focusedOption == nejOption) {
          focusedOption.activate();
          focusedOption = jaOption;
        } else if (focusedOption == numberField && navigation) {
          focusedOption.activate();
          focusedOption = nejOption;
        } else if (focusedOption != numberField) {
          focusedOption.activate();
          return false;
        }
      } else if (gameAction == Canvas.RIGHT) {
        // Right moves from yes to no to the number field; right past the number field returns
        // false.
        if (focusedOption == jaOption) {
          focusedOption.activate();
          focusedOption = nejOption;
        } else if (focusedOption == nejOption) {
          focusedOption.activate();
          focusedOption = numberField;
        } else if (focusedOption == numberField && navigation) {
          focusedOption.activate();
          return false;
        }
      } else if (gameAction == Canvas.FIRE) {
        // FIRE on the number field marks the joker as chosen and empties the number.
        if (focusedOption == numberField) {
          if (focusedOption == numberField) {
            model.setJoker(1);
            model.clearJokerNumber();
          }
        } else if (focusedOption == jaOption || focusedOption == nejOption) {
          // With no choice yet (-1), the focused box decides the value. Once a choice exists, FIRE
          // on either box flips it between 0 and 1.
          if (model.joker == -1) {
            if (focusedOption == jaOption)
              model.setJoker(1);
            else if (focusedOption == nejOption)
              model.setJoker(0);
          } else if (model.joker == 0) {
            model.setJoker(1);
          } else if (model.joker == 1) {
            model.setJoker(0);
          }
        }
      }
    } else {
      // The first key after entry selects the item. Right or down starts on the yes box; left or
      // up starts on the number field, as when arriving from below.
      super.selected = true;
      if (gameAction == Canvas.RIGHT || gameAction == Canvas.DOWN) {
        focusedOption = jaOption;
      } else if (gameAction == Canvas.LEFT || gameAction == Canvas.UP) {
        focusedOption = numberField;
      } else {
        focusedOption = jaOption;
      }
    }
    // Forwards the same key to whichever child holds focus after the move, so the newly focused
    // child can react to it.
    focusedOption.handleTouch(keyCode, gameAction, navigation);
    return true;
  }

  /**
   * Only clears selection; focusedOption keeps its value until the next entry reassigns it.
   */
  public void activate() {
    super.selected = false;
  }

  public Boundary paint(final Graphics g, final Boundary boundary) {

    final Boundary b = new Boundary(boundary);
    // The height comes from getHeight(), whatever the incoming boundary's height is.
    b.height = getHeight();

    setBounds(b);

    // Drawing is bracketed by a GraphicsState snapshot and restore, so the caller's Graphics
    // settings are put back afterwards.
    GraphicsState gs = new GraphicsState(g);
    drawFrame(g, new Boundary(b));
    gs.restore(g);

    return b;
  }

  public int getHeight() {
    // One check-box row stacked over the number field, plus six pixels of padding. With a 14-pixel
    // box and a 16-pixel field, the item is 36 pixels high.
    return nejOption.getHeight() + numberField.getHeight() + 4 + 1 + 1;
  }

  private Boundary drawFrame(final Graphics g, final Boundary boundary) {

    // Draw logo
    final Image joker = GraphicsResources.getImage(41);
    // Half the item height; combined with VCENTER anchoring, this centres the logo vertically in
    // the item.
    final int yOffset = getHeight() / 2;
    final Boundary logoB = new Boundary(boundary);
    logoB.xStart += 2;
    logoB.yStart += yOffset;
    logoB.width = joker.getWidth() + 4;
    logoB.height = joker.getHeight() + 2;
    g.drawImage(joker, logoB.xStart, logoB.yStart, Graphics.LEFT | Graphics.VCENTER);

    // Draw outer frame so we can set color of it
    final Boundary b = new Boundary(boundary);
    // The frame starts right of the logo area and loses the same amount of width. With
    // boundary.xStart 0 and a 20-pixel logo, logoB starts at 2 and is 24 wide, so the frame starts
    // at x 26 and is 26 pixels narrower.
    b.xStart = b.xStart + logoB.xStart + logoB.width;
    b.width -= logoB.xStart + logoB.width;

    // fill with light yellow color
    g.setColor(0x00ffffd9);
    g.fillRect(b.xStart, b.yStart, b.width, b.height);
    // draw with gray color
    g.setColor(0x00c0c0c0);
    // drawRect covers width+1 by height+1 pixels, so subtracting one keeps the outline on the
    // filled area.
    g.drawRect(b.xStart, b.yStart, b.width - 1, b.height - 1);

    // CheckBox2 with 'Joker lördag'

    // Create the label
    GraphicsResources.font.setBold(Font.STYLE_BOLD);
    final Boundary lb = new Boundary(b);
    lb.width = labelWidth;
    lb.xStart += 2 + 1;
    lb.yStart += 1;
    // The label's returned boundary positions the yes/no pair just to its right.
    final Boundary optionB = jokerLordagLabel.paint(g, lb);

    // Create binary options
    final Boundary optionsB = drawOptions(g, new Boundary(optionB.xStart + optionB.width + 2, b.yStart + 2 + 1));

    // Refreshed from the model on every paint, so typed digits appear on the next repaint.
    numberField.text = model.getJokerNumber();
    // Placed directly under the options row, left-aligned with the yes box.
    numberField.paint(g, new Boundary(optionsB.xStart, optionsB.yStart + optionsB.height, numberField.getWidth(), numberField.getHeight()));
    return boundary;
  }

  private Boundary drawOptions(final Graphics g, final Boundary boundary) {
    final Boundary b = new Boundary(boundary);
    Boundary it = new Boundary(b);

    // The check states mirror model.joker: 1 checks yes, 0 checks no, and any other value, such as
    // -1, leaves both unchecked.
    jaOption.checked = model.joker == 1;
    it = jaOption.paint(g, it);
    // The no box is placed two pixels right of the yes box's painted right edge.
    it.xStart = jaOption.x + jaOption.getWidth() + 2;

    nejOption.checked = model.joker == 0;
    it = nejOption.paint(g, it);
    // The returned width spans from the yes box's left edge to the no box's right edge; the height
    // comes from the no box's painted boundary.
    b.width = nejOption.x - jaOption.x + nejOption.getWidth();
    b.height = it.height;
    return b;
  }

  public void handle(final Observable m) {
    ConsoleLog.info("JokerItem.update(model=" + m.getClass() + ")");
    // The cast assumes the notifier is a Coupon; any other Observable throws ClassCastException.
    model = (Coupon) m;
  }

}

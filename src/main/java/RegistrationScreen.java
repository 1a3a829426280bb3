/*
 * Draws a registration and login flow of steps 1 to 7 on one canvas. setStep stores the step and
 * its strings, builds a header image and a form image for that step, swaps the soft-key commands
 * and repaints. paint draws the header, then the step content inside a clip below it, shifted up
 * by scrollOffset, and adds a scroll bar when the content is taller than the clip. Digit, clear
 * and up/down keys edit the selected InputField, move the selection or scroll, and each edit
 * rebuilds the form image so the change shows. Soft keys report to the Callback through onResult:
 * true for commands that move the flow forward, false for cancel or abort. The caller then reads
 * the entered values with collectInputs.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RegistrationScreen extends FormCanvas implements CommandListener {

      /**
       * Soft keys. commandAction matches termsCommand and cancelCommand by identity and all others
       * by priority: 1 moves the flow forward, 2 deletes a digit, 3 opens the about screen and 4
       * aborts.
       */
      private Command nextCommand;
      private Command okCommand;
      private Command termsCommand;
      private Command doneCommand;
      private Command loginCommand;
      private Command abortCommand;
      private Command aboutCommand;
      private Command cancelCommand;
      private Command deleteCommand;
      /**
       * Set by show and passed to the guide and message screens; it stays null until show is
       * called.
       */
      private Display display;
      /**
       * Receives onResult(this, true or false) from commandAction.
       */
      private Callback listener;
      /**
       * Header image from buildStepTitle, drawn at the top margin outside the scrolled region.
       */
      private Image logo;
      /**
       * Step content image from buildStepForm; it is rebuilt after every edit or selection change
       * because the fields are drawn into it.
       */
      private Image stepImage;
      /**
       * Vertical shift of the content in whole font heights. The key handlers keep it at or below
       * 0, and each line scrolled down subtracts fontHeight.
       */
      private int scrollOffset = 0;
      /**
       * Height of the scrollable content as measured by the last paint; the DOWN key compares it
       * with the clip height to stop scrolling at the end.
       */
      private int contentHeight = 0;
      /**
       * Set by buildStepTitle; paint places the clip and the content this far, plus spacing, below
       * the top margin.
       */
      private int headerHeight = 0;
      /**
       * Content rectangle, recomputed on every paint. buildStepTitle resets it to the whole
       * screen, and fieldFits and the DOWN key read its height.
       */
      private int clippingArea_x;
      private int clippingArea_y;
      private int clippingArea_width;
      private int clippingArea_height;
      private static int marginLeft = 5;
      private static int marginTop = 5;
      private static int marginRight = 5;
      private static int spacing = 5;
      /**
       * Current step. paint draws content for 1 to 7 and shows an error message for any other
       * value.
       */
      public byte step = 0;
      /**
       * Strings passed to setStep. Which indexes are read depends on the step: step 3 reads 0 to
       * 3, step 7 reads 0 and 1, and steps 1, 4 and 5 read 0.
       */
      private String[] stepData;
      /**
       * Editable fields of the current step. setStep sets it to null; buildStepForm creates it
       * lazily for steps 2, 5 and 6, and paint creates it for step 4, so it stays null for steps
       * 1, 3 and 7.
       */
      private InputField[] inputFields;
      private ScrollBar scrollBar = new ScrollBar();
      /**
       * Set once the step 6 field has been pre-filled from the gateway msisdn. Nothing here clears
       * it, so the pre-fill happens at most once per screen object.
       */
      private boolean phoneFilled = false;

    /**
     * Creates every command but installs only abort and about; setStep adds the commands for each
     * step, and the screen handles its own command events.
     */
    public RegistrationScreen(Callback listener) {
        this.nextCommand = new Command("Nästa steg", Command.SCREEN, 1);
        this.termsCommand = new Command("Visa villkor", Command.SCREEN, 1);
        this.okCommand = new Command("OK", Command.SCREEN, 1);
        this.doneCommand = new Command("Klar", Command.SCREEN, 1);
        this.loginCommand = new Command("Logga in", Command.SCREEN, 1);
        this.cancelCommand = new Command("OK", Command.SCREEN, 1);
        this.deleteCommand = new Command("Radera", Command.SCREEN, 2);
        this.aboutCommand = new Command("Om Mobilspel", Command.SCREEN, 3);
        this.abortCommand = new Command("Avbryt kundreg.", Command.SCREEN, 4);
        this.cancelCommand = new Command("OK", Command.SCREEN, 1);
        this.addCommand(this.abortCommand);
        this.addCommand(this.aboutCommand);
        this.listener = listener;
        this.setCommandListener(this);
        this.repaint();
    }

    /**
     * Fills the background white, then draws the header, the current step and, if needed, a scroll
     * bar. Any exception is only printed, which can leave a partly drawn frame.
     */
    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        try {
            g.drawImage(this.logo, marginLeft, marginTop, Graphics.TOP | Graphics.LEFT);
            GraphicsResources.setTextColor(g, 0xffffff);
            // textY starts at the top of the clip plus scrollOffset, so a negative offset draws
            // the content higher and the clip hides the part that moves above it. For example,
            // margin 5, header 30 and spacing 5 with offset -24 start the content at 16.
            int textY = marginTop + headerHeight + spacing + this.scrollOffset;
            int textWidth = this.getWidth() - marginRight - marginLeft;
            this.clippingArea_x = 0;
            this.clippingArea_y = marginTop + headerHeight + spacing;
            this.clippingArea_width = this.getWidth();
            this.clippingArea_height = this.getHeight() - this.clippingArea_y;
            g.setClip(this.clippingArea_x, this.clippingArea_y, this.clippingArea_width, this.clippingArea_height);
            
            switch (this.step) {
                case 1:
                    // Steps 1, 2 and 5 draw only the prebuilt form image. The content height is
                    // the image height, plus the top margin for steps 1 and 2.
                    this.contentHeight = this.drawImage(g, this.stepImage, marginLeft, textY, Graphics.TOP | Graphics.LEFT);
                    this.contentHeight += marginTop;
                    break;
                case 2:
                    this.contentHeight = this.drawImage(g, this.stepImage, marginLeft, textY, Graphics.TOP | Graphics.LEFT);
                    this.contentHeight += marginTop;
                    break;
                case 5:
                    this.contentHeight = this.drawImage(g, this.stepImage, marginLeft, textY, Graphics.TOP | Graphics.LEFT);
                    break;

                case 3:
                    // contentHeight starts at minus the first y, and the final y is added at the
                    // end, which leaves the drawn height. For example, a start of 40 and an end of
                    // 190 give 150.
                    this.contentHeight = 0 - textY;
                    textY += this.drawImage(g, this.stepImage, marginLeft, textY, Graphics.TOP | Graphics.LEFT);
                    textY += marginTop;
                    // stepData[3] picks the message. "-1" ends the flow with only OK offered, "0"
                    // says the address is fetched from a register, and any other value asks the
                    // user to accept the terms.
                    if (this.stepData[3].equals("-1")) {
                        textY += this.drawText(g, "Du har redan Spelkort och personlig kod hos Nordlotto. Har du glömt dina uppgifter kontakta Kundservice på telefon 0700-000000. Klicka Ok för att återgå till huvudmenyn.", marginLeft * 2, textY, textWidth - marginLeft - marginRight - ScrollBar.barWidth, false);
                    } else {
                        if (this.stepData[3].equals("0")) {
                            textY += this.drawText(g, "Vi hämtar och sparar din folkbokföringsadress från personregistret SPAR.", marginLeft * 2, textY, textWidth - marginLeft - marginRight - ScrollBar.barWidth, false);
                        } else {
                            textY += this.drawText(g, "Du har redan ett Spelkort hos Nordlotto. Vill du skaffa spelkonto för att kunna spela via mobil och Internet, läs och acceptera villkoren nedan.", marginLeft * 2, textY, textWidth - marginLeft - marginRight - ScrollBar.barWidth, false);
                            textY += marginTop;
                        }
                    }
                    textY += marginTop;
                    this.contentHeight += textY;
                    break;
                case 4:
                    // Reading length throws when inputFields is null, as setStep leaves it, and
                    // the catch then allocates two slots. An existing array is kept, so digits
                    // already typed survive repaints.
                    try {
                        System.out.println(this.inputFields.length);
                    } catch (Exception e) {
                        this.inputFields = new InputField[2];
                    }
                    this.contentHeight = 0 - textY;
                    textY += this.drawImage(g, this.stepImage, marginLeft, textY, Graphics.TOP | Graphics.LEFT);
                    textY += this.drawText(g, "Välj din personliga kod:", marginLeft * 2, textY, textWidth - marginLeft - marginRight - ScrollBar.barWidth, true);
                    // Restores the content clip rectangle before the next text and fields are
                    // drawn.
                    g.setClip(this.clippingArea_x, this.clippingArea_y, this.clippingArea_width, this.clippingArea_height);
                    textY += this.drawText(g, "(6 siffror)", marginLeft * 2, textY, textWidth - marginLeft, false);
                    // Step 4 draws its two code fields straight onto the canvas under the form
                    // image and creates them on the first paint.
                    if (this.inputFields[0] == null) {
                        this.inputFields[0] = new InputField("", 6, 1, true, textY);
                    }
                    // Field y is stored relative to the content top (textY minus its start value),
                    // the same frame used for fields in the form image, so fieldFits can add
                    // scrollOffset to it.
                    this.inputFields[0].y = this.contentHeight + textY;
                    textY += this.drawImage(g, this.inputFields[0].toImage(), marginLeft * 2, textY, Graphics.TOP | Graphics.LEFT);
                    textY += this.drawText(g, "Bekräfta personliga kod:", marginLeft * 2, textY, textWidth - marginLeft - marginRight - ScrollBar.barWidth, true);
                    if (this.inputFields[1] == null) {
                        this.inputFields[1] = new InputField("", 6, 1, false, textY);
                    }
                    this.inputFields[1].y = this.contentHeight + textY;
                    textY += this.drawImage(g, this.inputFields[1].toImage(), marginLeft * 2, textY, Graphics.TOP | Graphics.LEFT);
                    this.contentHeight += textY;
                    break;
                case 6:
                    this.contentHeight = 0 - textY;
                    textY += this.drawImage(g, this.stepImage, marginLeft, textY, Graphics.TOP | Graphics.LEFT);                    
                    textY += this.drawText(g, "Vi kommer att lagra mobilnumret tillsammans med dina övriga personuppgifter.", marginLeft * 2, textY, textWidth - marginLeft - marginRight - ScrollBar.barWidth, false);
                    this.contentHeight += textY;
                    break;
                case 7:
                    this.contentHeight = 0 - textY;
                    textY += this.drawImage(g, this.stepImage, marginLeft, textY, Graphics.TOP | Graphics.LEFT);
                    // Step 7 shows stepData[1] below the form image, which holds stepData[0].
                    textY += this.drawText(g, this.stepData[1], marginLeft * 2, textY, textWidth - marginLeft, false);
                    this.contentHeight += textY;
                    break;

                default:
                    // A step outside 1 to 7 shows an error through MessageScreen, passing this
                    // screen along.
                    MessageScreen.getInstance().showMessage(display, this, "Ogiltigt steg.", 2, null);
            }
            // Resets the clip to the content rectangle so the scroll bar is drawn inside it.
            g.setClip(this.clippingArea_x, this.clippingArea_y, this.clippingArea_width, this.clippingArea_height);
            if (this.contentHeight > this.clippingArea_height) {
                // round the overflow up to a whole number of text lines
                int overflow = this.contentHeight - this.clippingArea_height + GraphicsResources.fontHeight;
                for (; overflow % GraphicsResources.fontHeight > 0; overflow++);
                // For example, content 250, clip 200 and fontHeight 12 give 62, which rounds up to
                // 72, so there are 6 pages.
                this.scrollBar.setPageCount(overflow / GraphicsResources.fontHeight);
                // scrollOffset minus twice scrollOffset is -scrollOffset, so an offset of -24 with
                // fontHeight 12 gives position 2.
                this.scrollBar.setPosition((this.scrollOffset - this.scrollOffset * 2) / GraphicsResources.fontHeight);
                this.scrollBar.paint(g, this.clippingArea_y, this.clippingArea_height, this.getWidth());
            }
        } catch (Exception e) {
            // Drawing errors, such as a null image before the first setStep, are only printed.
            System.out.println(e.toString());
        }
    }

    /**
     * terms and cancel are checked by identity first because cancelCommand shares priority 1 with
     * the forward commands but must report false.
     */
    public final void commandAction(Command command, Displayable parent) {
        if (command == this.termsCommand) {
            GuideForm.getInstance().show(this.display, this.listener);
            return;
        }
        if (command == this.cancelCommand) {
            this.listener.onResult(this, false);
        } else if (command.getPriority() == 1) {
            this.listener.onResult(this, true);
        } else if (command.getPriority() == 3) {
            // The about screen is shown with the current displayable passed along.
            GuideScreen.getInstance().show(this.display, parent);
        } else if (command.getPriority() == 4) {
            this.listener.onResult(this, false);
        } else if (command.getPriority() == 2) {
            // Deletes the last digit of the first selected field and rebuilds the form. It needs a
            // non-null inputFields, which holds for steps 2, 4, 5 and 6, the only steps that add
            // deleteCommand.
            for (int i = 0; i < this.inputFields.length; i++) {
                if (this.inputFields[i].selected) {
                    this.inputFields[i].backspace();
                    this.stepImage = this.buildStepForm(this.step);
                    break;
                }
            }
            // Step 4 fields are drawn during paint, so the repaint is what shows the deletion
            // there.
            this.repaint();
        }
    }

    /**
     * Keeps the display for later screens and makes this canvas current.
     */
    public final void show(Display display) {
        this.display = display;
        this.display.setCurrent(this);
    }

    /**
     * Moves to a step with no data. Steps 2 and 6 read no stepData, while the other steps index
     * into it.
     */
    public final void goToStep(byte step) {
        this.setStep(step, new String[0]);
    }

    /**
     * Order matters here. stepData and a null inputFields must be in place before the builders
     * run, and buildStepTitle sets headerHeight, which paint then uses.
     */
    public final void setStep(byte step, String[] data) {
        System.out.println("setStep(" + step + ")");
        System.out.println("s.length = " + data.length);
        this.scrollOffset = 0;
        this.step = step;
        this.stepData = data;
        this.inputFields = null;
        MessageScreen.stopAnimation();
        this.logo = this.buildStepTitle(this.step);
        this.stepImage = this.buildStepForm(this.step);
        // Every step command is removed first so that only those for the new step remain; removing
        // a command that is not present has no effect.
        this.removeCommand(this.nextCommand);
        this.removeCommand(this.termsCommand);
        this.removeCommand(this.okCommand);
        this.removeCommand(this.doneCommand);
        this.removeCommand(this.loginCommand);
        this.removeCommand(this.cancelCommand);
        this.removeCommand(this.deleteCommand);
        switch (this.step) {
            case 4:
                this.addCommand(this.deleteCommand);
                this.addCommand(this.doneCommand);
                break;
            case 7:
                this.addCommand(this.cancelCommand);
                this.removeCommand(this.abortCommand);
                break;
            case 5:
                this.addCommand(this.deleteCommand);
                this.addCommand(this.loginCommand);
                break;
            case 6:
                this.addCommand(this.deleteCommand);
                this.addCommand(this.okCommand);
                break;
            case 3:
                // Step 3 needs stepData[3]. "-1" offers only OK, which reports false, in place of
                // abort; any other value offers the terms.
                if (this.stepData[3].equals("-1")) {
                    this.addCommand(this.cancelCommand);
                    this.removeCommand(this.abortCommand);
                } else if (this.stepData[3].equals("0")) {
                    this.addCommand(this.termsCommand);
                } else {
                    this.addCommand(this.termsCommand);
                }
                break;
            case 2:
                this.addCommand(this.nextCommand);
                this.addCommand(this.deleteCommand);
                break;
            case 1:
                this.addCommand(this.nextCommand);
                break;
        }

        this.repaint();
    }

    /**
     * Returns the text of every field in order, then resets for a new entry: fields whose mode has
     * bit 0 set are emptied, all fields are deselected and scrolling goes back to the top. It
     * needs a non-empty inputFields.
     */
    public final String[] collectInputs() {
        String[] inputs = new String[this.inputFields.length];
        for (int i = 0; i < this.inputFields.length; i++) {
            inputs[i] = this.inputFields[i].text;
            if ((this.inputFields[i].mode & 1) > 0) {
                this.inputFields[i].text = "";
            }
            this.inputFields[i].selected = false;
        }
        // The first field ends up selected, whichever field was selected before.
        this.inputFields[0].selected = true;
        this.scrollOffset = 0;
        this.stepImage = this.buildStepForm(this.step);
        this.repaint();
        return inputs;
    }

    /**
     * Selects only field n, then scrolls one font height at a time until the field lies fully
     * inside the clip. For example, y 180, height 20, clip 150 and fontHeight 12 stop at offset
     * -60. Errors such as an out-of-range n are only printed, after all fields have been
     * deselected.
     */
    public final void selectField(int n) {
        try {
            for (int i = 0; i < this.inputFields.length; i++) {
                this.inputFields[i].selected = false;
            }
            this.inputFields[n].selected = true;
            this.stepImage = this.buildStepForm(this.step);
            while (!this.fieldFits(this.inputFields[n])) {
                // A field below the top of the clip scrolls the content up, and one at or above
                // the top scrolls it down.
                this.scrollOffset -= this.inputFields[n].y + this.scrollOffset > 0 ? GraphicsResources.fontHeight : -GraphicsResources.fontHeight;
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        this.repaint();
    }

    /**
     * Routes digits and clear keys to the selected field, and up/down to moving the selection or
     * scrolling.
     */
    public final void keyPressed(int keyCode) {
        boolean moved = false;
        // Codes above 47 are treated as digits, and keyCode & 15 maps '0' (48) to 0 and '7' (55)
        // to 7. The digit goes only to the first selected field.
        if (keyCode > 47) {
            if (this.inputFields != null) {
                for (int i = 0; i < this.inputFields.length; i++) {
                    if (this.inputFields[i].selected) {
                        this.inputFields[i].appendDigit(keyCode & 15);
                        this.stepImage = this.buildStepForm(this.step);
                        break;
                    }
                }
            }
            this.repaint();
        } else {
            // Key codes -8 and -16 both delete the last digit of the selected field.
            if (keyCode == -8 || keyCode == -16) {
                if (this.inputFields != null) {
                    for (int i = 0; i < this.inputFields.length; i++) {
                        if (this.inputFields[i].selected) {
                            this.inputFields[i].backspace();
                            this.stepImage = this.buildStepForm(this.step);
                            break;
                        }
                    }
                }
                this.repaint();
            } else if (this.getGameAction(keyCode) == Canvas.UP) {
                if (this.inputFields != null) {
                    for (int i = 0; i < this.inputFields.length; i++) {
                        if (this.inputFields[i].selected) {
                            if (i > 0 && this.fieldFits(this.inputFields[i - 1])) {
                                this.inputFields[i].selected = false;
                                this.inputFields[i - 1].selected = true;
                                moved = true;
                                this.stepImage = this.buildStepForm(this.step);
                                this.repaint();
                            }
                            break;
                        }
                    }
                }
                if (!moved) {
                    if (this.scrollOffset < 0) {
                        this.scrollOffset += GraphicsResources.fontHeight;
                        this.repaint();
                    }
                }
            } else if (this.getGameAction(keyCode) == Canvas.DOWN) {
                if (this.inputFields != null) {
                    for (int i = 0; i < this.inputFields.length; i++) {
                        if (this.inputFields[i].selected) {
                            if (i < this.inputFields.length - 1 && this.fieldFits(this.inputFields[i + 1])) {
                                this.inputFields[i].selected = false;
                                this.inputFields[i + 1].selected = true;
                                moved = true;
                                this.stepImage = this.buildStepForm(this.step);
                                this.repaint();
                            }
                            break;
                        }
                    }
                }
                if (!moved) {
                    if (this.contentHeight + this.scrollOffset > this.clippingArea_height) {
                        this.scrollOffset -= GraphicsResources.fontHeight;
                        this.repaint();
                    }
                }
            }
        }
    }

    /**
     * Draws the step heading into an off-screen image that is as wide as the panel minus the
     * margins, and sets headerHeight to the height it used. It also sets the clip fields to the
     * whole screen; paint recomputes them.
     */
    private Image buildStepTitle(byte step) {
        Image image = GraphicsResources.getImage(11);
        Image buffer = Image.createImage(GraphicsResources.panelWidth - marginRight - RegistrationScreen.marginLeft, this.getHeight());
        Graphics g = buffer.getGraphics();
        int textY = 0;
        int textX = 0;
        int textWidth = buffer.getWidth();
        this.clippingArea_x = 0;
        this.clippingArea_y = 0;
        this.clippingArea_width = this.getWidth();
        this.clippingArea_height = this.getHeight();
        switch (step) {
            case 1:
                // Step 1 right-aligns image 11 and wraps the text in the width to its left, so the
                // header height is the taller of the text and the image.
                drawImage(g, image, textWidth, 0, Graphics.TOP | Graphics.RIGHT);
                textWidth -= image.getWidth();
                GraphicsResources.setTextColor(g, 10);
                textY += this.drawText(g, "Börja spela!", 0, 0, textWidth, true);
                GraphicsResources.setTextColor(g, 0xffffff);
                // Steps 1 to 4 show a "Steg n av 4" line under the heading; steps 5 to 7 show only
                // the heading.
                textY += this.drawText(g, new StringBuffer().append("Steg ").append(step).append(" av 4").toString(), 0, textY, textWidth, false);
                if (textY > image.getHeight()) {
                    this.headerHeight = textY;
                } else {
                    this.headerHeight = image.getHeight();
                }
                break;
            case 2:
            case 3:
            case 4:
                GraphicsResources.setTextColor(g, 10);
                textY += this.drawText(g, "Börja spela!", 0, 0, textWidth, true);
                GraphicsResources.setTextColor(g, 0xffffff);
                textY += this.drawText(g, new StringBuffer().append("Steg ").append(step).append(" av 4").toString(), 0, textY, textWidth, false);
                this.headerHeight = textY;
                break;
            case 5:
                GraphicsResources.setTextColor(g, 10);
                textY += this.drawText(g, "Logga in och börja spela!", 0, 0, textWidth, true);                
                this.headerHeight = textY;
                break;
            case 6:
                GraphicsResources.setTextColor(g, 10);
                textY += this.drawText(g, "Registrera ditt mobilnummer", 0, 0, textWidth, true);               
                this.headerHeight = textY;
                break;
            case 7:
                GraphicsResources.setTextColor(g, 10);
                textY += this.drawText(g, "Spelet kan börja!", 0, 0, textWidth, true);
                this.headerHeight = textY;
                break;
        }
        return buffer;
    }

    /**
     * Draws the step's labels, data and fields into a scratch image 200 pixels tall, then copies
     * its top textY pixels into an image of exactly that height, so anything below 200 is lost. On
     * an exception the error text is drawn at the current y and the uncropped image is returned.
     */
    private Image buildStepForm(byte step) {
        System.out.println("getForm()");
        Image form = Image.createImage(this.getWidth() - marginLeft - marginRight - ScrollBar.barWidth, 200);
        Graphics g = form.getGraphics();
        GraphicsResources.setTextColor(g, 0xfbe3e3);
        g.fillRect(0, 0, form.getWidth(), form.getHeight());
        Image temp = form;

        int textY = 0;
        int textWidth = form.getWidth() - marginLeft - marginRight;

        try {
            textY += marginTop;
            System.out.println("step = " + step);
            
            switch (step) {
            case 2:
                // Step 2 has three fields. The array is allocated only when it is null, so text
                // already typed survives each rebuild.
                try {
                    System.out.println(this.inputFields.length);
                } catch (Exception e) {
                    this.inputFields = new InputField[3];
                }
                textY += this.drawText(g, "Personnr:", marginLeft, textY, textWidth, true);
                textY += this.drawText(g, "(10 siffror utan bindestreck)", marginLeft, textY, textWidth, false);
                if (this.inputFields[0] == null) {
                    this.inputFields[0] = new InputField("", 10, 0, true, textY);
                }
                // y is refreshed on every rebuild and is relative to the form image, which paint
                // draws at the content top.
                this.inputFields[0].y = textY;
                textY += this.drawImage(g, this.inputFields[0].toImage(), marginLeft, textY, Graphics.TOP | Graphics.LEFT);
                textY += this.drawText(g, "Postnr:", marginLeft, textY, textWidth, true);
                textY += this.drawText(g, "(5 siffror)", marginLeft, textY, textWidth, false);
                if (this.inputFields[1] == null) {
                    this.inputFields[1] = new InputField("", 5, 0, false, textY);
                }
                this.inputFields[1].y = textY;
                textY += this.drawImage(g, this.inputFields[1].toImage(), marginLeft, textY, Graphics.TOP | Graphics.LEFT);                
                textY += this.drawText(g, "Om du redan har ett spelkort - ange ditt spelkortsnr:", marginLeft, textY, textWidth, true);
                textY += this.drawText(g, "(9 siffror)", marginLeft, textY, textWidth, false);
                if (this.inputFields[2] == null) {
                    this.inputFields[2] = new InputField("", 9, 0, false, textY);
                }
                this.inputFields[2].y = textY;
                textY += this.drawImage(g, this.inputFields[2].toImage(), marginLeft, textY, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                textY += this.drawText(g, "Ditt spelkortsnummer är:", marginLeft, textY, textWidth, true);
                // Step 4 shows the card number from stepData[0]; its code fields are drawn by
                // paint, not here.
                textY += this.drawText(g, this.stepData[0], marginLeft, textY, textWidth, false);
                break;
            case 3:
                textY += this.drawText(g, "Namn:", marginLeft, textY, textWidth, true);
                // Step 3 shows stepData[1] and [2] joined by a space, then stepData[0].
                textY += this.drawText(g, new StringBuffer().append(this.stepData[1]).append(" ").append(this.stepData[2]).toString(), marginLeft, textY, textWidth, false);
                textY += this.drawText(g, "Personnummer:", marginLeft, textY, textWidth, true);
                textY += this.drawText(g, this.stepData[0], marginLeft, textY, textWidth, false);
                break;
            case 5:              
                try {
                    System.out.println(this.inputFields.length);
                } catch (Exception e) {
                    this.inputFields = new InputField[2];
                }
                textY += this.drawText(g, "Spelkortsnummer:", marginLeft, textY, textWidth, true);
                if (this.inputFields[0] == null) {                    
                        // Step 5 pre-fills the card field with stepData[0] when the field is first
                        // created.
                        this.inputFields[0] = new InputField(this.stepData[0], 9, 0, false, textY);
                    
                }

                this.inputFields[0].y = textY;
                textY += this.drawImage(g, this.inputFields[0].toImage(), marginLeft, textY, Graphics.TOP | Graphics.LEFT);
                textY += this.drawText(g, "Personlig kod:", marginLeft, textY, textWidth, true);
                textY += this.drawText(g, "(6 siffror)", marginLeft, textY, textWidth, false);
                if (this.inputFields[1] == null) {
                    this.inputFields[1] = new InputField("", 6, 1, true, textY);
                }
                this.inputFields[1].y = textY;
                textY += this.drawImage(g, this.inputFields[1].toImage(), marginLeft, textY, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                    System.out.println("_s[0] = " + this.stepData[0]);
                    textY += this.drawText(g, this.stepData[0], marginLeft, textY, textWidth, false);
                break;
            case 6:                  
                    try {
                        System.out.println(this.inputFields.length);
                    } catch (Exception e) {
                    this.inputFields = new InputField[1];
                }
                textY += this.drawText(g, "Ange ditt mobilnummer för att få ditt spelkortsnummer skickat till dig via SMS.", marginLeft, textY, textWidth, false);
                // Adds a gap between the explanatory text and the field label.
                textY += spacing; 
                textY += this.drawText(g, "Mobilnummer:", marginLeft, textY, textWidth, true);
                if (this.inputFields[0] == null) {
                    this.inputFields[0] = new InputField("", 10, 0, true, textY);
                }
                String phone = ServerGateway.getInstance().msisdn;
                // The gateway msisdn fills the mobile field only when the field is empty and no
                // pre-fill has happened yet, so a field the user cleared is not filled again.
                if (!this.phoneFilled && this.inputFields[0] != null && (this.inputFields[0].text == null || this.inputFields[0].text.length() == 0) && phone != null && !phone.equals("")) {
                    this.inputFields[0].text = phone;
                    this.phoneFilled = true;
                }
                this.inputFields[0].y = textY;
                textY += this.drawImage(g, this.inputFields[0].toImage(), marginLeft, textY, Graphics.TOP | Graphics.LEFT);
                break;
            case 7:
                    System.out.println("_s[0] = " + this.stepData[0]);
                    textY += this.drawText(g, this.stepData[0], marginLeft, textY, textWidth, false);
                break;
            }           
            textY += spacing;
            // createImage(form) takes an immutable snapshot, and drawing that snapshot into a new
            // image of height textY drops the unused rest.
            temp = Image.createImage(form);
            System.out.println("temp.getHeight() = " + temp.getHeight());
            form = Image.createImage(temp.getWidth(), textY);
            g = form.getGraphics();            
            g.drawImage(temp, 0, 0, Graphics.TOP | Graphics.LEFT);
            System.out.println("source.getHeight() = " + form.getHeight());
            return form;
        } catch (Exception e) {
            System.out.println(e.toString());
            this.drawText(g, e.toString(), 0, textY, this.getWidth(), false);
        }
        return temp;
    }

    /**
     * Draws wrapped text with the shared font and returns its wrapped height so callers can move y
     * down. Bold is switched on only for this call and then set back to 0.
     */
    private int drawText(Graphics g, String str, int x, int y, int width, boolean bold) {
        int textHeight = 0;
        if (bold) {
            GraphicsResources.font.setBold(1);
            textHeight = GraphicsResources.font.measureHeight(str, width);
            GraphicsResources.font.drawWrappedText(g, str, x, y, width, Graphics.LEFT);
            GraphicsResources.font.setBold(0);
        } else {
            textHeight = GraphicsResources.font.measureHeight(str, width);
            GraphicsResources.font.drawWrappedText(g, str, x, y, width, Graphics.LEFT);
        }
        return textHeight;
    }

    /**
     * Returns the image height so callers can stack items by adding it to y.
     */
    private int drawImage(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
        return image.getHeight();
    }

    /**
     * Observer callback; this screen has nothing to do on a notification.
     */
    public final void handle(Observable sender) {
    }

    /**
     * True only when the whole field, shifted by scrollOffset, lies strictly inside the clip: its
     * top above 0 and its bottom below clippingArea_height.
     */
    private boolean fieldFits(InputField f) {
        return f.y + this.scrollOffset > 0 && f.y + f.toImage().getHeight() + this.scrollOffset < this.clippingArea_height;
    }
}

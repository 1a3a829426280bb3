/*
 * Runs a singleton login canvas that switches among screens held in `state`: card number and code
 * entry (0), choosing a new code (1), entering identity details to order a one-time code (2),
 * confirming SMS delivery to a shown mobile number (3), and a background campaign request (4).
 * Commands and keys build XML requests that go to ServerGateway with this object as handler, so
 * onResponse reads each reply and picks the next state, message or welcome screen from the result
 * code. After each state change, updateForState must run to set the two entries of `fields`, the
 * visible commands and the focus. paint then lays out the fields and records their y positions,
 * which key handling reads to decide whether focus may move. The caller given to show or
 * requestCampaignDetails learns the outcome through its onResult.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts in three roles: command listener for its own soft keys, response handler for every request
 * it sends, and callback for the account flow, welcome screen and message screens it opens.
 */
public final class LoginScreen
extends HeaderCanvas
implements CommandListener, ResponseHandler, Callback {
    /**
     * Created lazily by getInstance; the constructor is private, so that method is the only way to
     * get one.
     */
    private static LoginScreen instance;
    /**
     * Set by show and cleared by clearReferences; this class only stores it.
     */
    public Object context;
    /**
     * The card number field serves both the login screen (state 0) and the order screen (state 2),
     * so typed text carries over when the user moves from one to the other.
     */
    private InputField cardNumberField = new InputField("", 9, 0, true);
    /**
     * Holds the login code in state 0 and the new code in state 1; updateForState empties it on
     * entering either state.
     */
    private InputField passwordField = new InputField("", 6, 1, false);
    private InputField confirmPasswordField = new InputField("", 6, 1, false);
    private InputField personalNumberField = new InputField("", 10, 0, true);
    /**
     * Receives onResult(this, true) after a completed login, account flow or campaign request, and
     * onResult(this, false) when Cancel is chosen.
     */
    private Callback callback;
    private Command loginCommand;
    private Command orderCommand;
    private Command deleteCommand;
    private Command cancelCommand;
    private Command okCommand;
    private Display display;
    private AccountFlow accountFlow;
    private static int leftMargin = 3;
    /**
     * Assigned from GraphicsResources.panelWidth in the constructor; it sets the width of the
     * filled boxes and of wrapped text.
     */
    private static int contentWidth;
    /**
     * One text row, the font height plus two pixels; it is the step between a label and its field.
     */
    private static int lineHeight = GraphicsResources.fontHeight + 2;
    /**
     * The two fields that digit, delete and up/down keys act on; updateForState fills them for
     * each state, and a focusIndex at or past its length points at a link row instead of a field.
     */
    private InputField[] fields = new InputField[2];
    private int focusIndex = 0;
    /**
     * Highest focus index that DOWN can reach. In state 0 paint recomputes it as 1 plus one per
     * link row drawn, so with both rows shown it is 3; the other states set it to 1.
     */
    private int focusLimit = 1;
    private int scrollY = 0;
    private int contentHeight = 0;
    /**
     * Focus index of the join row in state 0; it stays 2.
     */
    private int joinButtonIndex = 2;
    /**
     * Overwritten by paint with the index the forgotten-code row gets on that pass.
     */
    private int forgotCodeIndex = 3;
    private int state = 0;
    /**
     * Text set by the first check that fails in validateNewCode; commandAction shows it to the
     * user.
     */
    private String validationError = "";
    /**
     * userId, oldPassword and handle are captured when a login reply demands a new code, and the
     * state 1 request uses them.
     */
    private String userId = "";
    private String oldPassword = "";
    private String handle = "";
    /**
     * Set from a mobile_number element; it is emptied before each order request so an old number
     * is not reused.
     */
    private String mobileNumber = "";
    /**
     * Filled by onResponse from campaign elements and searched by the two find methods.
     */
    private Vector campaigns = new Vector();
    private OffersScreen welcomeScreen = new OffersScreen();

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static final LoginScreen getInstance() {
        if (instance == null) {
            instance = new LoginScreen();
        }
        return instance;
    }

    /**
     * The commands are built once here; updateForState adds and removes them per state. Their
     * priority values order them in the soft-key menu.
     */
    private LoginScreen() {
        this.loginCommand = new Command("Logga in", Command.SCREEN, 1);
        this.orderCommand = new Command("Beställ", Command.SCREEN, 1);
        this.okCommand = new Command("OK", Command.SCREEN, 1);
        this.deleteCommand = new Command("Radera", Command.SCREEN, 2);
        this.cancelCommand = new Command("Avbryt", Command.SCREEN, 3);
        this.setCommandListener(this);
        contentWidth = GraphicsResources.panelWidth;
    }

    /**
     * Drops the caller's callback and context so the singleton holds neither after the flow ends.
     */
    public final void clearReferences() {
        this.callback = null;
        this.context = null;
    }

    /**
     * Returns the first stored campaign whose product matches or whose product id is 0, which
     * matches any product; product 132 is looked up as 32. With campaigns for products 5 then 0, a
     * lookup of 7 returns the product-0 entry. Returns null when nothing matches, including when
     * the list is empty.
     */
    public final Campaign findCampaignByProduct(int productId) {
        if (productId == 132) {
            productId = 32;
        }
        for (int i = 0; i < this.campaigns.size(); ++i) {
            Campaign campaign = (Campaign)this.campaigns.elementAt(i);
            if (productId != campaign.productId && campaign.productId != 0) continue;
            return campaign;
        }
        return null;
    }

    /**
     * Moving to state 4 makes onResponse hand the reply to this callback and skip the login
     * handling; the request lists every product id from WagerListScreen.
     */
    public final void requestCampaignDetails(Callback callback) {
        this.state = 4;
        this.callback = callback;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<get_user_campaign_details ver=\"1.0\">");
        for (int i = 0; i < WagerListScreen.getProductIds().length; ++i) {
            stringBuffer.append("<product_id>");
            stringBuffer.append(WagerListScreen.getProductIds()[i]);
            stringBuffer.append("</product_id>");
        }
        stringBuffer.append("</get_user_campaign_details>");
        ServerGateway.getInstance().sendToHandler(stringBuffer.toString(), this);
    }

    /**
     * Returns the first entry in list order that has the same campaign id, a higher step and a
     * product with a non-empty name. After step 1, with steps 3 then 2 stored in that order, it
     * returns step 3, not the nearest step. Returns null when none qualifies.
     */
    public final Campaign findNextCampaign(Campaign campaign) {
        for (int i = 0; i < this.campaigns.size(); ++i) {
            Campaign candidate = (Campaign)this.campaigns.elementAt(i);
            if (candidate.id != campaign.id || candidate.step <= campaign.step || AppUtils.productName(candidate.productId).equals("")) continue;
            return candidate;
        }
        return null;
    }

    /**
     * Draws the header through super, then the body for the current state, moved up by scrollY.
     * Each branch stores the y of the fields it draws for isFieldVisible. It also sets
     * contentHeight to the content bottom in unscrolled coordinates plus one row, which DOWN
     * scrolling compares with the canvas height.
     */
    @Override
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        // The body starts below the header's two text rows; the clip keeps scrolled content from
        // drawing over them.
        int top = GraphicsResources.fontHeight * 2 + 2;
        graphics.setClip(0, top, this.getWidth(), this.getHeight());
        int y = top - this.scrollY;
        if (this.state == 0) {
            // Reset on every paint so the count covers only the link rows drawn this time.
            this.focusLimit = 1;
            GraphicsResources.setTextColor(graphics, 10);
            GraphicsResources.font.setBold(1);
            GraphicsResources.font.drawText(graphics, "Logga in", leftMargin, y);
            GraphicsResources.font.setBold(0);
            GraphicsResources.setTextColor(graphics, 16507875);
            // The y += lineHeight inside the call moves past the title first, so the background
            // box starts at the first label and spans five rows.
            graphics.fillRect(0, y += lineHeight, contentWidth, lineHeight * 5);
            GraphicsResources.font.drawText(graphics, "Spelkortsnr:", leftMargin, y);
            graphics.drawImage(this.cardNumberField.toImage(), leftMargin, y += lineHeight, Graphics.TOP | Graphics.LEFT);
            // Stores the field's on-screen y, already shifted by scrollY, for isFieldVisible.
            this.cardNumberField.y = y;
            GraphicsResources.font.drawText(graphics, "Personlig kod:", leftMargin, y += this.cardNumberField.toImage().getHeight());
            graphics.drawImage(this.passwordField.toImage(), leftMargin, y += lineHeight, Graphics.TOP | Graphics.LEFT);
            this.passwordField.y = y;
            Image image = GraphicsResources.getImage(4);
            // Link text starts two icon widths in from the margin, leaving room for the icon drawn
            // at the margin.
            int textOffset = image.getWidth() * 2;
            GraphicsResources.setTextColor(graphics, 16777215);
            y += 28;
            // The join row is drawn and becomes focusable only when AppUtils.hasFunc(500) returns
            // false.
            if (!AppUtils.hasFunc(500)) {
                ++this.focusLimit;
                graphics.drawImage(image, leftMargin + 2, y + image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                GraphicsResources.font.drawTextAligned(graphics, "Bli kund", leftMargin + textOffset, y, Graphics.LEFT | Graphics.HCENTER);
                if (this.focusIndex == this.joinButtonIndex) {
                    this.drawBorderedBox(graphics, leftMargin, y, this.getWidth() - leftMargin * 3, lineHeight);
                }
                y += GraphicsResources.fontHeight + 2;
            }
            if (!AppUtils.hasFunc(505)) {
                // The index follows the rows actually drawn: 3 when the join row is present, 2
                // when it is not. In the second case it shares 2 with joinButtonIndex, and
                // keyPressed sends FIRE here because its join test also requires hasFunc(500) to
                // be false.
                this.forgotCodeIndex = ++this.focusLimit;
                graphics.drawImage(image, leftMargin + 2, y + image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                GraphicsResources.font.drawTextAligned(graphics, "Glömt kod", leftMargin + textOffset, y, Graphics.LEFT | Graphics.HCENTER);
                if (this.focusIndex == this.forgotCodeIndex) {
                    this.drawBorderedBox(graphics, leftMargin, y, this.getWidth() - leftMargin * 3, lineHeight);
                }
            }
            // Adding scrollY back converts the bottom to unscrolled coordinates, so the value does
            // not change as the user scrolls.
            this.contentHeight = y + this.scrollY + lineHeight;
        } else if (this.state == 1) {
            GraphicsResources.setTextColor(graphics, 10);
            GraphicsResources.font.setBold(1);
            GraphicsResources.font.drawText(graphics, "Välj ny personlig kod", leftMargin, y);
            GraphicsResources.font.setBold(0);
            GraphicsResources.setTextColor(graphics, 16777215);
            int textY = y + lineHeight;
            GraphicsResources.font.drawWrappedText(graphics, "Koden måste bestå av 6 siffror, får inte vara en del av ditt personnummer eller spelkortsnummer, får ej vara i nummerordning eller bestå av fler än tre likadana siffror.", leftMargin, textY, contentWidth - leftMargin, Graphics.LEFT);
            GraphicsResources.setTextColor(graphics, 16507875);
            // The fields go below the wrapped rule text. Its height is measured from the same
            // string at the same width as the drawWrappedText call, plus two pixels.
            int fieldY = textY + (GraphicsResources.font.measureHeight("Koden måste bestå av 6 siffror, får inte vara en del av ditt personnummer eller spelkortsnummer, får ej vara i nummerordning eller bestå av fler än tre likadana siffror.", contentWidth - leftMargin) + 2);
            graphics.fillRect(0, fieldY, contentWidth, lineHeight * 5);
            GraphicsResources.font.drawText(graphics, "Ny personlig kod:", leftMargin, fieldY);
            graphics.drawImage(this.passwordField.toImage(), leftMargin, fieldY += lineHeight, Graphics.TOP | Graphics.LEFT);
            this.passwordField.y = fieldY;
            GraphicsResources.font.drawText(graphics, "Bekräfta din nya kod:", leftMargin, fieldY += this.passwordField.toImage().getHeight());
            graphics.drawImage(this.confirmPasswordField.toImage(), leftMargin, fieldY += lineHeight, Graphics.TOP | Graphics.LEFT);
            this.confirmPasswordField.y = fieldY;
            // Like the other branches, the state 1 branch sets no focusLimit; updateForState has
            // already set it to 1.
            this.contentHeight = fieldY + this.scrollY + lineHeight;
        } else if (this.state == 2) {
            GraphicsResources.setTextColor(graphics, 10);
            GraphicsResources.font.setBold(1);
            GraphicsResources.font.drawText(graphics, "Beställ engångskod", leftMargin, y);
            GraphicsResources.font.setBold(0);
            GraphicsResources.setTextColor(graphics, 16507875);
            graphics.fillRect(0, y += lineHeight, contentWidth, lineHeight * 5);
            GraphicsResources.font.drawText(graphics, "Personnummer:", leftMargin, y);
            graphics.drawImage(this.personalNumberField.toImage(), leftMargin, y += lineHeight, Graphics.TOP | Graphics.LEFT);
            this.personalNumberField.y = y;
            GraphicsResources.font.drawText(graphics, "Spelkortsnummer:", leftMargin, y += this.personalNumberField.toImage().getHeight());
            graphics.drawImage(this.cardNumberField.toImage(), leftMargin, y += lineHeight, Graphics.TOP | Graphics.LEFT);
            this.cardNumberField.y = y;
            this.contentHeight = y + this.scrollY + lineHeight;
        } else if (this.state == 3) {
            GraphicsResources.setTextColor(graphics, 10);
            GraphicsResources.font.setBold(1);
            GraphicsResources.font.drawText(graphics, "Beställ engångskod", leftMargin, y);
            GraphicsResources.font.setBold(0);
            GraphicsResources.font.setBold(0);
            GraphicsResources.setTextColor(graphics, 16777215);
            // The y += lineHeight inside the call places the wrapped text one row below the title;
            // the mobile number comes from the last get_mobile_number reply.
            GraphicsResources.font.drawWrappedText(graphics, new StringBuffer().append("Dina inloggningsuppgifter kommer att skickas via SMS till registrerat mobilnummer: ").append(this.mobileNumber).toString(), leftMargin, y += lineHeight, contentWidth - leftMargin, Graphics.LEFT);
            this.contentHeight = y + this.scrollY + lineHeight;
        }
    }

    /**
     * Draws a two-pixel frame by outlining the rectangle and then one a pixel larger on every
     * side.
     */
    private void drawBorderedBox(Graphics graphics, int x, int y, int width, int height) {
        GraphicsResources.drawRectColored(graphics, x, y, width, height, 13369344);
        GraphicsResources.drawRectColored(graphics, x - 1, y - 1, width + 2, height + 2, 13369344);
    }

    /**
     * Always restarts at the login screen, whatever state the singleton was left in;
     * updateForState reloads any saved card number.
     */
    public final void show(Display display, Object context, Callback callback) {
        this.display = display;
        this.context = context;
        this.callback = callback;
        this.state = 0;
        this.updateForState();
        this.display.setCurrent(this);
    }

    /**
     * Sets commands, the two focusable fields, their text and selection, and focus for the current
     * state, then resets scrolling. Only state 0 sets its full command set. The other states
     * change a few commands and keep the rest, so state 1 still has Log in, Delete and Cancel, and
     * state 2 keeps Delete and Cancel from state 0.
     */
    private void updateForState() {
        if (this.state == 0) {
            this.addCommand(this.loginCommand);
            this.addCommand(this.deleteCommand);
            this.addCommand(this.cancelCommand);
            this.removeCommand(this.orderCommand);
            this.removeCommand(this.okCommand);
            this.fields[0] = this.cardNumberField;
            this.fields[1] = this.passwordField;
            // A card number saved after an earlier successful login fills the field and moves
            // focus to the code field.
            String savedCardNumber = AppUtils.readRecordString("gamenr");
            if (savedCardNumber.length() > 0) {
                this.cardNumberField.text = savedCardNumber;
                this.cardNumberField.selected = false;
                this.passwordField.text = "";
                this.passwordField.selected = true;
                this.focusIndex = 1;
            } else {
                this.cardNumberField.text = "";
                this.cardNumberField.selected = true;
                this.passwordField.text = "";
                this.passwordField.selected = false;
                this.focusIndex = 0;
            }
        } else if (this.state == 1) {
            this.passwordField.text = "";
            this.confirmPasswordField.text = "";
            this.passwordField.selected = true;
            this.confirmPasswordField.selected = false;
            this.fields[0] = this.passwordField;
            this.fields[1] = this.confirmPasswordField;
            this.focusIndex = 0;
            this.focusLimit = 1;
        } else if (this.state == 2) {
            String savedCardNumber = AppUtils.readRecordString("gamenr");
            this.personalNumberField.text = "";
            if (savedCardNumber.length() > 0) {
                this.cardNumberField.text = savedCardNumber;
            } else {
                this.cardNumberField.text = "";
            }
            this.personalNumberField.selected = true;
            this.cardNumberField.selected = false;
            this.fields[0] = this.personalNumberField;
            this.fields[1] = this.cardNumberField;
            this.addCommand(this.orderCommand);
            this.removeCommand(this.loginCommand);
            this.focusIndex = 0;
            this.focusLimit = 1;
        } else if (this.state == 3) {
            // State 3 keeps Cancel and adds OK; Delete goes because there is no field to edit.
            this.addCommand(this.okCommand);
            this.removeCommand(this.orderCommand);
            this.removeCommand(this.deleteCommand);
        }
        // Every state starts unscrolled, so field positions from the next paint begin at the top.
        this.scrollY = 0;
    }

    /**
     * Log in does two things: in state 0 it sends a login request, and in state 1 it checks and
     * submits the new code. Each network branch shows a waiting message and passes this object as
     * handler, so onResponse continues the flow.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.loginCommand) {
            if (this.state == 0) {
                // Both fields must be non-empty before anything is sent; an error message reports
                // which are missing.
                if (this.cardNumberField.length() == 0 || this.passwordField.length() == 0) {
                    MessageScreen.getInstance().showMessage(this.display, this, "Du måste ange både Spelkortsnummer och personlig kod.", 2, null);
                    return;
                }
                if (GraphicsResources.checkNotLoading(this.display, this, true)) {
                    MessageScreen.getInstance().showMessage(this.display, this, "Ett ögonblick, loggar in...", 1, null);
                    // Field text goes between the tags as typed. The product list repeats
                    // WagerListScreen's product ids, as requestCampaignDetails does.
                    StringBuffer stringBuffer = new StringBuffer("<midlet_login ver=\"1.0\"><user_id>");
                    stringBuffer.append(this.cardNumberField.text);
                    stringBuffer.append("</user_id><password>");
                    stringBuffer.append(this.passwordField.text);
                    stringBuffer.append("</password>");
                    stringBuffer.append("<product_list>");
                    for (int i = 0; i < WagerListScreen.getProductIds().length; ++i) {
                        stringBuffer.append("<product>");
                        stringBuffer.append(WagerListScreen.getProductIds()[i]);
                        stringBuffer.append("</product>");
                    }
                    stringBuffer.append("</product_list>");
                    stringBuffer.append("</midlet_login>");
                    ServerGateway.getInstance().sendToHandler(stringBuffer.toString(), this);
                }
                return;
            }
            if (this.state == 1) {
                // On failure both fields are cleared and focus goes back to the first field before
                // the reason is shown.
                if (!this.validateNewCode(this.passwordField.text, this.confirmPasswordField.text, this.oldPassword, this.userId)) {
                    this.passwordField.text = "";
                    this.confirmPasswordField.text = "";
                    this.passwordField.selected = true;
                    this.confirmPasswordField.selected = false;
                    this.focusIndex = 0;
                    MessageScreen.getInstance().showMessage(this.display, this, this.validationError, 2, null);
                    return;
                }
                MessageScreen.getInstance().showMessage(this.display, this, "Ett ögonblick, loggar in...", 1, null);
                String empty = "";
                // One request carries the code change and then a fresh login with the saved card
                // number and the new code. A success reply that has user data then completes the
                // login in onResponse, while state is still 1.
                String withOldPassword = new StringBuffer().append(empty).append(new StringBuffer().append("<change_password ver=\"1.0\"><password>").append(this.oldPassword).append("</password>").toString()).toString();
                String withNewPassword = new StringBuffer().append(withOldPassword).append(new StringBuffer().append("<new_password>").append(this.passwordField.text).append("</new_password></change_password>").toString()).toString();
                String withLoginStart = new StringBuffer().append(withNewPassword).append("<midlet_login ver=\"1.0\"><user_id>").toString();
                String withUserId = new StringBuffer().append(withLoginStart).append(this.userId).toString();
                String withPasswordTag = new StringBuffer().append(withUserId).append("</user_id><password>").toString();
                String withPassword = new StringBuffer().append(withPasswordTag).append(this.passwordField.text).toString();
                String withPasswordEnd = new StringBuffer().append(withPassword).append("</password>").toString();
                String request = new StringBuffer().append(withPasswordEnd).append("</midlet_login>").toString();
                // The gateway customer is set before sending, using the card number and handle
                // saved when the new code was demanded.
                Customer customer = new Customer();
                customer.customerId = this.userId;
                customer.handle = this.handle;
                ServerGateway.getInstance().setCustomer(customer);
                ServerGateway.getInstance().sendToHandler(request, this);
            }
        } else if (command == this.orderCommand) {
            // Needs a personal number of at least 10 digits and a non-empty card number.
            if (this.personalNumberField.length() < 10 || this.cardNumberField.length() == 0) {
                String message = new String();
                // Picks the message by the first fault that matches. Both empty gives the
                // two-field message. A 10-digit personal number with an empty card gives the card
                // message. A short personal number gives the length message whatever the card
                // holds.
                message = this.personalNumberField.length() == 0 && this.cardNumberField.length() == 0 ? "Du måste ange både Personnummer och Spelkortsnummer." : (this.personalNumberField.length() < 10 ? "Personnumret måste vara 10 siffror." : (this.cardNumberField.length() == 0 ? "Du måste ange Spelkortsnummer." : message));
                MessageScreen.getInstance().showMessage(this.display, this, message, 2, null);
                return;
            }
            if (GraphicsResources.checkNotLoading(this.display, this, true)) {
                this.mobileNumber = "";
                MessageScreen.getInstance().showMessage(this.display, this, "Vänta...", 1, null);
                String empty = "";
                String withPnrTag = new StringBuffer().append(empty).append("<get_mobile_number ver=\"1.0\"><pnr>").toString();
                String withPnr = new StringBuffer().append(withPnrTag).append(this.personalNumberField.text).toString();
                String withCustomerTag = new StringBuffer().append(withPnr).append("</pnr><customer_id>").toString();
                String withCustomerId = new StringBuffer().append(withCustomerTag).append(this.cardNumberField.text).toString();
                String withCustomerEnd = new StringBuffer().append(withCustomerId).append("</customer_id>").toString();
                String request = new StringBuffer().append(withCustomerEnd).append("</get_mobile_number>").toString();
                Customer customer = new Customer();
                // A placeholder customer with id and handle "0" goes to the gateway before this
                // request.
                customer.customerId = "0";
                customer.handle = "0";
                ServerGateway.getInstance().setCustomer(customer);
                ServerGateway.getInstance().sendToHandler(request, this);
            }
        } else if (command == this.okCommand) {
            // The order request reuses the personal and card numbers typed in state 2, since state
            // 3 changes neither field.
            if (GraphicsResources.checkNotLoading(this.display, this, true)) {
                this.mobileNumber = "";
                MessageScreen.getInstance().showMessage(this.display, this, "Skickar SMS...", 1, null);
                String empty = "";
                String withPnrTag = new StringBuffer().append(empty).append("<order_access_code ver=\"1.0\"><pnr>").toString();
                String withPnr = new StringBuffer().append(withPnrTag).append(this.personalNumberField.text).toString();
                String withCustomerTag = new StringBuffer().append(withPnr).append("</pnr><customer_id>").toString();
                String withCustomerId = new StringBuffer().append(withCustomerTag).append(this.cardNumberField.text).toString();
                String withCustomerEnd = new StringBuffer().append(withCustomerId).append("</customer_id>").toString();
                String withDelivery = new StringBuffer().append(withCustomerEnd).append("<mode_of_delivery>sms</mode_of_delivery>").toString();
                String request = new StringBuffer().append(withDelivery).append("</order_access_code>").toString();
                ServerGateway.getInstance().sendToHandler(request, this);
            }
        } else if (command == this.cancelCommand) {
            // Cancel clears the gateway customer and reports failure to the caller.
            ServerGateway.getInstance().setCustomer(null);
            this.callback.onResult(this, false);
        } else if (command == this.deleteCommand) {
            // focusIndex can point at a link row past the two fields; then only a repaint happens.
            if (this.focusIndex < this.fields.length) {
                this.fields[this.focusIndex].backspace();
            }
            this.repaint();
        }
    }

    /**
     * Sends a logout request only when the gateway is not busy, with a handler that ignores both
     * reply and error. Either way it then returns to the login screen and clears the customer.
     */
    public final void logout() {
        ServerGateway serverGateway = ServerGateway.getInstance();
        if (!serverGateway.busy) {
            ResponseHandler responseHandler = new ResponseHandler(){

                @Override
                public final void onResponse(byte[] data) {
                }

                @Override
                public final void onResult(ErrorException error) {
                }
            };
            String empty = "";
            String request = new StringBuffer().append(empty).append("<logout ver=\"1.0\"></logout>").toString();
            ServerGateway.getInstance().sendToHandler(request, responseHandler);
        }
        this.state = 0;
        this.updateForState();
        serverGateway.setCustomer(null);
    }

    @Override
    public final void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        // FIRE acts on a link row only when focus is past the fields; on a field FIRE falls to the
        // later branches.
        if (gameAction == FIRE && this.focusIndex >= this.joinButtonIndex) {
            if (this.focusIndex == this.joinButtonIndex && !AppUtils.hasFunc(500)) {
                if (this.accountFlow == null) {
                    this.accountFlow = AccountFlow.getInstance();
                }
                // The account flow gets the current displayable and this object as callback; its
                // onResult ends the login if it reports success.
                this.accountFlow.start(this.display, this.display.getCurrent(), this);
            } else if (this.focusIndex == this.forgotCodeIndex) {
                this.state = 2;
                this.updateForState();
                this.repaint();
            }
        } else if (keyCode > 47) {
            if (this.focusIndex < this.fields.length) {
                this.fields[this.focusIndex].appendDigit(keyCode & 15);
            }
            this.repaint();
        } else {
            // Key codes -8 and -16 act like the Delete command.
            if (keyCode == -8 || keyCode == -16) {
                if (this.focusIndex < this.fields.length) {
                    this.fields[this.focusIndex].backspace();
                }
                this.repaint();
                return;
            }
            // UP and DOWN first try to move the selection to the neighbouring field, and only when
            // it is fully visible. If no move is made, they scroll by one font height and step
            // focusIndex toward or away from the link rows.
            if (gameAction == UP || gameAction == DOWN) {
                boolean moved = false;
                if (gameAction == UP) {
                    if (this.fields != null) {
                        for (int i = 0; i < this.fields.length; ++i) {
                            if (!this.fields[i].selected) continue;
                            // Only the first selected field is considered; the loop breaks whether
                            // or not focus moved.
                            if (i > 0 && this.isFieldVisible(this.fields[i - 1])) {
                                this.fields[i].selected = false;
                                this.fields[i - 1].selected = true;
                                this.focusIndex = i - 1;
                                moved = true;
                                this.repaint();
                            }
                            break;
                        }
                    }
                    if (!moved) {
                        if (this.scrollY > 0) {
                            this.scrollY -= GraphicsResources.fontHeight;
                        }
                        // Stepping back from a link row to index 1 selects that field again.
                        if (this.focusIndex > 0) {
                            --this.focusIndex;
                            if (this.focusIndex < this.fields.length) {
                                this.fields[this.focusIndex].selected = true;
                            }
                        }
                        this.repaint();
                    }
                } else if (gameAction == DOWN) {
                    if (this.fields != null) {
                        for (int i = 0; i < this.fields.length; ++i) {
                            if (!this.fields[i].selected) continue;
                            if (i < this.fields.length - 1 && this.isFieldVisible(this.fields[i + 1])) {
                                this.fields[i].selected = false;
                                this.fields[i + 1].selected = true;
                                this.focusIndex = i + 1;
                                moved = true;
                                this.repaint();
                            }
                            break;
                        }
                    }
                    if (!moved) {
                        // Scrolls down only while content still extends past the bottom of the
                        // canvas.
                        if (this.contentHeight - this.scrollY > this.getHeight()) {
                            this.scrollY += GraphicsResources.fontHeight;
                        }
                        // Focus moves past the fields only when focusLimit reaches the field
                        // count, which happens just in state 0 with at least one link row. From
                        // the code field (index 1) with both rows shown, DOWN deselects the field
                        // and focus goes to 2, the join row.
                        if (this.focusIndex < this.focusLimit && this.focusLimit >= this.fields.length) {
                            if (this.focusIndex < this.fields.length) {
                                this.fields[this.focusIndex].selected = false;
                            }
                            ++this.focusIndex;
                        }
                        this.repaint();
                    }
                }
            }
        }
    }

    /**
     * Parses the reply into a result code and text, customer details, a mobile number and
     * campaigns. The branch taken then depends on state and code: state 4 returns to the caller,
     * code 0 completes login, shows the mobile number or confirms the SMS, 20112 asks for a new
     * code, and any other code shows a message.
     */
    @Override
    public final void onResponse(byte[] data) {
        Campaign campaign = null;
        Customer customer = new Customer();
        int code = -1;
        String resultText = null;
        int resultCount = 0;
        int userDataCount = 0;
        int sessionCount = 0;
        int mobileCount = 0;
        // The list is rebuilt only for login and campaign replies; other replies leave the stored
        // campaigns as they are.
        if (this.state == 0 || this.state == 4) {
            this.campaigns.removeAllElements();
        }
        try {
            XmlReader xmlReader = new XmlReader(data);
            // reading stops at the end of the document or once result, user data and session have all been seen
            do {
                if (xmlReader.next() == 1) break;
                if (xmlReader.eventType != 2) continue;
                if (xmlReader.isTag("result")) {
                    ++resultCount;
                    code = xmlReader.getIntAttribute("code");
                    // Only the lowest bit of the notif attribute is kept, and only on success.
                    if (code == 0) {
                        customer.notifyFlag = xmlReader.getIntAttribute("notif") & 1;
                    }
                    resultText = xmlReader.getText();
                    // A nonzero code also bumps the user-data and session counters, which meets
                    // the loop condition so reading stops after the result.
                    if (code == 0) continue;
                    ++resultCount;
                    ++userDataCount;
                    ++sessionCount;
                    continue;
                }
                if (xmlReader.isTag("user_data")) {
                    ++userDataCount;
                    customer.customerId = xmlReader.getAttribute("cid");
                    customer.handle = xmlReader.getAttribute("handle");
                    customer.fullName = xmlReader.getAttribute("name");
                    customer.balance = xmlReader.getAttribute("account_balance");
                    continue;
                }
                if (xmlReader.isTag("SESSION")) {
                    customer.sessionKey = xmlReader.getAttribute("key");
                    ++sessionCount;
                    continue;
                }
                if (xmlReader.isTag("mobile_number")) {
                    ++mobileCount;
                    this.mobileNumber = xmlReader.getText();
                    continue;
                }
                // A campaign's fields come from the elements that follow it. The entry is added to
                // the list only when its stop_time element is read.
                if (xmlReader.isTag("campaign")) {
                    campaign = new Campaign();
                    campaign.id = xmlReader.getIntAttribute("id");
                    campaign.productId = xmlReader.getIntAttribute("product_id");
                    campaign.step = xmlReader.getIntAttribute("step");
                    continue;
                }
                if (xmlReader.isTag("headline")) {
                    campaign.checkValue(xmlReader.getText());
                    continue;
                }
                if (xmlReader.isTag("preamble")) {
                    campaign.setPreamble(xmlReader.getText());
                    continue;
                }
                if (xmlReader.isTag("description")) {
                    campaign.setDescription(xmlReader.getText());
                    continue;
                }
                if (xmlReader.isTag("start_time")) {
                    campaign.startTime = xmlReader.getText();
                    continue;
                }
                if (!xmlReader.isTag("stop_time")) continue;
                campaign.stopTime = xmlReader.getText();
                this.campaigns.addElement(campaign);
            } while (resultCount < 1 || userDataCount < 1 || sessionCount < 1);
        }
        catch (Exception e) {
            // Any exception from parsing turns into code -1 with the exception's message as text,
            // so it ends in the final branch and is shown to the user.
            code = -1;
            resultText = ConsoleLog.messageFor(e);
        }
        // Campaign requests report only success or failure to their caller and skip every login
        // branch.
        if (this.state == 4) {
            this.callback.onResult(this, code == 0);
            return;
        }
        if (code == 0) {
            // User data means the login succeeded. The customer goes to the gateway; if a caller
            // is waiting, the card number is saved for next time and the welcome screen shows
            // name, balance and campaigns, with this as its callback.
            if (userDataCount > 0) {
                ServerGateway.getInstance().setCustomer(customer);
                if (this.callback != null) {
                    AppUtils.writeRecordString("gamenr", this.cardNumberField.text);
                    StringBuffer stringBuffer = new StringBuffer("Välkommen ");
                    stringBuffer.append(customer.fullName);
                    stringBuffer.append(" ditt saldo är ");
                    stringBuffer.append(AppUtils.formatKronor(customer.balance));
                    this.welcomeScreen.show(this.display, stringBuffer.toString(), this.campaigns, this);
                }
            } else if (mobileCount > 0) {
                // An empty mobile number ends the order with an error message and clears the
                // customer. Otherwise state 3 shows the number and waits for OK.
                if (this.mobileNumber.length() < 1) {
                    ServerGateway.getInstance().setCustomer(null);
                    MessageScreen.getInstance().showMessage(this.display, null, "Du har inget mobiltelefonnummer registrerat, kontakta kundservice på 0123-456789.", 2, this);
                } else {
                    this.state = 3;
                    this.updateForState();
                    this.display.setCurrent(this);
                    this.repaint();
                }
            } else if (this.state == 3) {
                this.state = 0;
                this.updateForState();
                MessageScreen.getInstance().showMessage(this.display, this, "Du kommer inom kort att erhålla dina inloggningsuppgifter via SMS.", 2, null);
                this.repaint();
            }
        } else if (code == 20112) {
            this.state = 1;
            MessageScreen.stopAnimation();
            this.userId = this.cardNumberField.text;
            this.oldPassword = this.passwordField.text;
            this.handle = customer.handle;
            this.updateForState();
            this.display.setCurrent(this);
            this.repaint();
        } else if (code == 20101) {
            MessageScreen.getInstance().showMessage(this.display, this, "Du är tillfälligt spärrad, vänligen beställ engångskod genom att aktivera funktionen Glömt kod under Logga in eller kontakta Kundservice.", 2, null);
        } else {
            MessageScreen.getInstance().showMessage(this.display, this, resultText, 2, null);
        }
    }

    @Override
    public final void onResult(Object source, boolean success) {
        // Success from the account flow or welcome screen, or any success during a campaign
        // request, finishes with success for the caller. accountFlow is cleared so the next FIRE
        // on the join row fetches the instance again. Anything else shows this canvas again.
        if ((source == this.accountFlow || source == this.welcomeScreen || this.state == 4) && success) {
            this.accountFlow = null;
            this.callback.onResult(this, true);
        } else {
            this.display.setCurrent(this);
        }
    }

    /**
     * Checks run in order and the first failure sets validationError: fields differ, same as the
     * one-time code, not six characters, contained in or containing the card number, a run of
     * consecutive digits, then one digit used more than three times. With card 123456789 the code
     * 345678 fails at the card-number check, before the run check.
     */
    private boolean validateNewCode(String code, String confirmation, String oneTimeCode, String cardNumber) {
        if (!code.equals(confirmation)) {
            this.validationError = "Innehållet i fälten var olika! Försök igen men var noga med att du skriver in samma kod i bägge fälten.";
            return false;
        }
        if (code.equals(oneTimeCode)) {
            this.validationError = "Din nya kod måste vara annan än engångskoden. Försök igen!";
            return false;
        }
        if (code.length() != 6) {
            this.validationError = "Din nya kod var inte 6 siffror! Försök igen.";
            return false;
        }
        if (cardNumber.indexOf(code) != -1 || code.indexOf(cardNumber) != -1) {
            this.validationError = "Din nya kod var för lik ditt Spelkortsnummer! Försök igen!";
            return false;
        }
        // Counts per digit 0–9, indexed by the digit's value.
        int[] digitCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // stays true only if every digit steps up (or down) by one from the previous, wrapping between 9 and 0
        boolean ascending = true;
        boolean descending = true;
        for (int i = 0; i < code.length(); ++i) {
            if (i > 0) {
                // The step tests wrap, so 901234 is ascending because 9 is followed by 0, and
                // 210987 is descending.
                boolean stepsUp = (Integer.parseInt(code.substring(i - 1, i)) + 1) % 10 == Integer.parseInt(code.substring(i, i + 1));
                boolean stepsDown = Integer.parseInt(code.substring(i - 1, i)) == (Integer.parseInt(code.substring(i, i + 1)) + 1) % 10;
                ascending = stepsUp ? ascending : false;
                descending = stepsDown ? descending : false;
            }
            int digit = Integer.parseInt(code.substring(i, i + 1));
            int count = digitCounts[digit];
            // A count stops at 4, which is enough for the later test of more than three; 111123
            // reaches 4 for digit 1 and fails.
            digitCounts[digit] = count > 3 ? count : count + 1;
        }
        if (ascending || descending) {
            this.validationError = "Din nya kod får inte vara i nummerordning! Försök igen!";
            return false;
        }
        for (int i = 0; i < digitCounts.length; ++i) {
            if (digitCounts[i] <= 3) continue;
            this.validationError = "Din nya kod får max innehålla samma siffra 3 gånger! Försök igen!";
            return false;
        }
        return true;
    }

    /**
     * A field counts as visible when its top is below the header's two rows and its bottom fits in
     * the canvas; y comes from the last paint.
     */
    private boolean isFieldVisible(InputField inputField) {
        return inputField.y > GraphicsResources.fontHeight * 2 + 2 && inputField.y + inputField.toImage().getHeight() <= this.getHeight();
    }

    /**
     * Request errors are shown by the message screen, with this canvas as both the screen to
     * return to and the callback.
     */
    @Override
    public final void onResult(ErrorException error) {
        MessageScreen.getInstance().showException(this.display, this, error, this);
    }

}

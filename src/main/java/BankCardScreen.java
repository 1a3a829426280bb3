/*
 * Lets a logged-in customer move money between a bank card or bank account and the game account by
 * exchanging XML messages with ServerGateway. show() starts the flow with a card-info request, or
 * with the login screen first. onResponse parses each reply, updates the card state and the mode
 * field, and calls updateForMode to rebuild the editable fields and menu commands before
 * repainting. commandAction checks the input and builds the transfer request, while keyPressed
 * sends digits and navigation to the selected field. paint lays out a different form for each
 * state and records each field's y position, which is later used for visibility checks and
 * scrolling.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The class is its own command listener and response handler, and it is the callback for
 * LoginScreen and MessageScreen, so onResult checks the source to tell which flow has finished.
 */
public final class BankCardScreen extends HeaderCanvas implements Callback, CommandListener, ResponseHandler, Runnable
{
	private InputField passwordField = new InputField("", 6, 1, false);
  private InputField amountField = new InputField("", 5, 0, false);
	private InputField cardNumberField = new InputField("", 16, 0, false);
  private InputField expiryYearField = new InputField("", 2, 0, false);
  private InputField expiryMonthField = new InputField("", 2, 0, false);
  /**
   * The security code field is checked in commandAction for exactly three characters whenever it
   * is shown.
   */
  private InputField cvvField = new InputField("", 3, 0, false);
	/**
	 * Receives onResult(this, ok) when the flow ends, whether by cancel, a refused login, or a
	 * forwarded MessageScreen result.
	 */
	private Callback listener;
  private Command okCommand = new Command("Överför", Command.SCREEN, 1);
  private Command transferFromAccountCommand = new Command("Överför FRÅN spelkonto", Command.SCREEN, 2);
  private Command transferToAccountCommand = new Command("Överför TILL spelkonto", Command.SCREEN, 2);
  private Command changeCardCommand = new Command("Ändra bankkort", Command.SCREEN, 3);
  private Command cancelCommand = new Command("Avbryt", Command.SCREEN, 10);
  private Display display;
  private static int textMargin = 3;
  private boolean hasCard = false;
  /**
   * expiryDate is read as two year digits followed by two month digits: substring(0,2) is the year
   * and substring(2,4) is the month. serverTime supplies the current year from characters 2-3 and
   * the month from characters 5-6, for use in the expiry check.
   */
  private String cardNumber = "", expiryDate = "", securityText, serverTime = "", clearingNumber, bankAccountNumber = "";
  private boolean securityCodeRequired = false;
  private boolean cv2Required = false;
	private int mode = 0; // 0 = entering card, 1 = card entered, 2 = requesting bank account info, 3 = transfer to bank account, 4 = enter new card
  private int selectedIndex = 0;
  /**
   * The order of this array is the up/down navigation order, and selectedIndex points into it. It
   * is rebuilt by updateForMode every time the state changes.
   */
  private InputField[] fields;
  /**
   * fieldHeight is static and set in the constructor from the rendered height of passwordField
   * plus a 2 px gap.
   */
  private static int rowHeight = GraphicsResources.fontHeight + 2, fieldHeight;
  /**
   * Zero or negative. paint adds it to every y position, so content moves up in fontHeight steps
   * as the user scrolls down.
   */
  private int scrollOffset = 0;
  /**
   * The bottom of the painted content without the scroll offset, written at the end of every
   * paint. The DOWN key uses it to decide whether more content lies below the screen.
   */
  private int contentBottom = 0;
	private static int contentWidth, securityTextHeight;
	private static String noBankAccountText = new String();

	public BankCardScreen(Callback listener)
	{
		super();
		// This measurement depends on passwordField already rendering at its final size. paint and
		// the security-text block use the resulting fieldHeight for row spacing and background
		// boxes.
		fieldHeight = passwordField.toImage().getHeight() + 2;
		addCommand(okCommand);
    addCommand(transferFromAccountCommand);
		addCommand(cancelCommand);
    addCommand(GraphicsResources.cmdDelete);
    addCommand(GraphicsResources.cmdAbout);
		setCommandListener(this);
    this.listener = listener;
		contentWidth = GraphicsResources.panelWidth;
    securityText = "Ditt kort kräver ett säkerhetsnummer. Vänd på bankkortet och ange de " +
    "tre sista siffrorna som står på remsan där du skrivit ditt namn.";
    // The text and panel width do not change, so the wrapped height is measured once here and
    // reused when paint sizes the background box behind the text.
    securityTextHeight = GraphicsResources.font.measureHeight(securityText, contentWidth);
		noBankAccountText = "Du har inte registrerat vilket bankkonto som skall användas vid överföringen. Registrering av bankkonto kan göras via Internet på kundsidan.example eller genom att kontakta Kundservice på telefon 0123-456789.";
		noBankAccountText += "\n ";
	}

	public final void paint(Graphics g)
    {
        super.paint(g);
        // The header takes two font rows plus 2 px. Clipping to the area below it keeps scrolled
        // content from drawing over the header.
        int top = 2 + GraphicsResources.fontHeight * 2;
        g.setClip(0, top, getWidth(), getHeight());
        // Applying scrollOffset after the clip is set means only the content moves and the header
        // stays fixed.
        top += scrollOffset;
        // Mode 3 is the form for paying out to the registered bank account. It returns early and
        // never reaches the shared personal-code section below.
        if (mode == 3)
        {

            // Transfer FROM account
            GraphicsResources.setTextColor(g, 10);
            drawLabel(g, "Överföra FRÅN spelkonto", textMargin, top, true);
            top += GraphicsResources.font.measureWrappedHeight("Överföra FRÅN spelkonto", getWidth() - textMargin * 2, true);

            // Your money will be transferred to the following account:
            GraphicsResources.setTextColor(g, 16507875);
            String accountInfo = "Dina pengar kommer att sättas in på följande konto:\n";
            accountInfo += "<b>Clearingnr: " + clearingNumber + "</b>\n";
            accountInfo += "<b>Bankkontonr: " + bankAccountNumber + "</b>\n";
            accountInfo += "Överföringen till ditt bankkonto kan ta 2-3 bankdagar beroende ";
            accountInfo += "på din banks rutiner för insättning.";
            int accountInfoHeight = GraphicsResources.font.measureHeight(accountInfo, getWidth() - textMargin) + 2;
            // Adds the rows beyond the first that the bold account-number line wraps onto. For
            // example, if that line wraps to two rows, one extra fontHeight is added so the
            // background box covers it.
            accountInfoHeight += GraphicsResources.font.measureWrappedHeight("Bankkontonr: " + bankAccountNumber, getWidth() - textMargin * 2 - 4, true) - GraphicsResources.fontHeight;
            g.setClip(0, 2 + GraphicsResources.fontHeight * 2, getWidth(), getHeight());
            g.fillRect(0, top, contentWidth, accountInfoHeight);
            drawLabel(g, accountInfo, textMargin, top, false);

            // Labels and entry fields
            top += accountInfoHeight;
            GraphicsResources.setTextColor(g, 16777215);
            drawLabel(g, "Personlig kod:", textMargin, top, true);
            top += GraphicsResources.fontHeight + 2;
            g.drawImage(passwordField.toImage(), textMargin, top, Graphics.TOP | Graphics.LEFT);
            // The y position recorded here is what isFieldVisible later checks, so each field must
            // be given its y whenever it is drawn.
            passwordField.y = top;
            top += passwordField.toImage().getHeight() + 2;
            drawLabel(g, "Summa:", textMargin, top, true);
            top += GraphicsResources.fontHeight + 2;
            g.drawImage(amountField.toImage(), textMargin, top, Graphics.TOP | Graphics.LEFT);
            amountField.y = top;
            drawLabel(g, "Kr", textMargin + amountField.toImage().getWidth() + 2, top + 2, true);
            top += amountField.toImage().getHeight();
            // Stored without the scroll offset, so keyPressed can compare contentBottom +
            // scrollOffset against the canvas height.
            contentBottom = top - scrollOffset;
            return;
        }
        else if (securityCodeRequired)
        {
            // Show an explanation and only ask for the security code.
            GraphicsResources.setTextColor(g, 16507875);
            // The box height covers the wrapped explanation plus two field heights: the label row
            // and the code field.
            g.fillRect(0, top, contentWidth, fieldHeight * 2 + securityTextHeight);
            GraphicsResources.font.drawWrappedTextAt(g, securityText, textMargin, top, contentWidth,
                Graphics.LEFT, GraphicsResources.fontHeight * 2);
            top += securityTextHeight;

            // The Security Code
            GraphicsResources.font.setBold(1);
            GraphicsResources.font.drawText(g, "Säkerhetsnummer: ", textMargin, top);
            GraphicsResources.font.setBold(0);
            top += rowHeight;
            g.drawImage(cvvField.toImage(), textMargin, top, Graphics.TOP | Graphics.LEFT);
            cvvField.y = top;
            top += cvvField.toImage().getHeight();
            contentBottom = top - scrollOffset;
            return;
        }
        else if (!hasCard || mode == 4)
        {
            // Bank card info
            GraphicsResources.setTextColor(g, 10);
            if (mode == 4)
                drawLabel(g, "Ändra bankkort", textMargin, top, true);
            else
                drawLabel(g, "Ange bankkort", textMargin, top, true);
            GraphicsResources.setTextColor(g, 16507875);
            // top is moved down one row inside the fillRect call, so the box starts below the
            // heading. Its height of seven rows minus 5 px covers the card, month and year rows.
            g.fillRect(0, top += rowHeight, contentWidth, rowHeight * 7 - 5);
            drawLabel(g, "Bankkortsnr: ", textMargin, top, true);
            top += rowHeight;
            g.drawImage(cardNumberField.toImage(), textMargin, top, Graphics.TOP | Graphics.LEFT);
            cardNumberField.y = top;
            top += fieldHeight;
            drawLabel(g, "Giltighetstid: ", textMargin, top, true);
            top += fieldHeight;
            drawLabel(g, "Mån: ", textMargin, top, false);
            // The month and year fields sit at a fixed x of 25, 2 px above the label line, so they
            // line up beside the short labels.
            g.drawImage(expiryMonthField.toImage(), 25, top - 2, Graphics.TOP | Graphics.LEFT);
            expiryMonthField.y = top - 2;
            top += fieldHeight;
            drawLabel(g, "År: ", textMargin, top, false);
            g.drawImage(expiryYearField.toImage(), 25, top - 2, Graphics.TOP | Graphics.LEFT);
            expiryYearField.y = top - 2;
            // No early return here, so card entry continues into the shared personal-code and
            // amount section below.
            top += GraphicsResources.fontHeight;
        }
        else
        {
            // Registered card number and expire date.
            GraphicsResources.setTextColor(g, 10);
            drawLabel(g, "Överföring TILL spelkonto",
                textMargin, top, true);
            top += GraphicsResources.font.measureWrappedHeight("Överföring TILL spelkonto", getWidth() - textMargin * 2, true);
            GraphicsResources.setTextColor(g, 16507875);
            // Measured at full canvas width because a long card number may wrap. The box below is
            // sized to this height plus one row.
            int cardNumberHeight = GraphicsResources.font.measureHeight("Bankkortsnr: "
                + cardNumber, getWidth());
            g.setClip(0, 2 + GraphicsResources.fontHeight * 2, getWidth(), getHeight());
            g.fillRect(0, top, contentWidth, rowHeight + cardNumberHeight);
            drawLabel(g, "Bankkortsnr: " + cardNumber, textMargin, top, false);
            top += cardNumberHeight;
            // For a stored value such as "2709", this shows month "09" and year "27".
            drawLabel(g, "Giltighetstid: " + "Mån: " +
                expiryDate.substring(2, 4) + " År: " +
                expiryDate.substring(0, 2), textMargin, top, false);
        }

        // Personal code
        GraphicsResources.setTextColor(g, 16777215);
        top += (GraphicsResources.fontHeight + 2);
        drawLabel(g, "Personlig kod:", textMargin, top, true);
        top += (GraphicsResources.fontHeight + 2);
        g.drawImage(passwordField.toImage(), textMargin, top, Graphics.TOP | Graphics.LEFT);
        passwordField.y = top;

        // Amount
        top += (passwordField.toImage().getHeight() + 2);
        drawLabel(g, "Summa:", textMargin, top, true);
        top += (GraphicsResources.fontHeight + 2);
        g.drawImage(amountField.toImage(), textMargin, top, Graphics.TOP | Graphics.LEFT);
        drawLabel(g, "Kr", textMargin + amountField.toImage().getWidth() + 2, top + 2, true);
        amountField.y = top;
        top += (amountField.toImage().getHeight() + 2);

        // Security code
        if (cv2Required && mode != 4)
        {
            GraphicsResources.setTextColor(g, 16507875);
            g.fillRect(0, top, contentWidth, fieldHeight * 2 + securityTextHeight);
            drawLabel(g, "Säkerhetsnummer:", textMargin, top, true);
            top += (GraphicsResources.fontHeight + 2);
            g.drawImage(cvvField.toImage(), textMargin, top, Graphics.TOP | Graphics.LEFT);
            cvvField.y = top;
            top += (cvvField.toImage().getHeight() + 2);
            // The explanation goes under the code field here, while the security-only layout puts
            // it above.
            GraphicsResources.font.drawWrappedTextAt(g, securityText, textMargin, top, contentWidth,
                Graphics.LEFT, rowHeight * 2);
            top += securityTextHeight;
        }
        contentBottom = top - scrollOffset;
	}

    /**
     * Bold is a setting on the shared GraphicsResources font, so it is switched off again after
     * drawing to keep later text from turning bold. Wrapping width is the panel width minus x.
     */
    private void drawLabel(Graphics g, String text, int x, int y, boolean bold)
    {
        if (bold)
        {
            GraphicsResources.font.setBold(1);
            GraphicsResources.font.drawWrappedTextAt(g, text, x, y, GraphicsResources.panelWidth - x,
                Graphics.LEFT, GraphicsResources.fontHeight * 2);
            GraphicsResources.font.setBold(0);
        }
        else
        {
            GraphicsResources.font.drawWrappedTextAt(g, text, x, y, GraphicsResources.panelWidth - x,
                Graphics.LEFT, GraphicsResources.fontHeight * 2);
        }
    }

    /**
     * Resets scroll and selection, then picks the field set in this order of priority: security
     * code only, then card entry, then password and amount. It also adds or removes menu commands
     * to match.
     */
    private void updateForMode()
    {
        scrollOffset = 0;
        selectedIndex = 0;
        if (securityCodeRequired)
        {
            // Go straight to security.
            fields = new InputField[1];
            fields[0] = cvvField;
            // Only the code field is put in the array, so navigation cannot leave it.
            cvvField.selected = true;
        }
        else if (((mode == 0 || mode == 1) && hasCard == false) || mode == 4)
        {
            // Enter card
            fields = new InputField[5];
            fields[0] = cardNumberField;
            fields[1] = expiryMonthField;
            fields[2] = expiryYearField;
            fields[3] = passwordField;
            fields[4] = amountField;
            clearFieldSelection();
            cardNumberField.selected = true;
            this.removeCommand(changeCardCommand);
        }
        else
        {
            // Enter amount
            fields = new InputField[2];
            if (cv2Required)
            {
                // When a security code is needed, the array is replaced with three slots so the
                // code field comes last in navigation order, after password and amount.
                fields = new InputField[3];
                fields[2] = cvvField;
            }
            fields[0] = passwordField;
            fields[1] = amountField;
            // In mode 3 the menu offers the opposite direction, a transfer to the game account.
            // Card change is removed because no card is involved.
            if (mode == 3)
            {
                this.addCommand(transferToAccountCommand);
                this.removeCommand(transferFromAccountCommand);
                this.removeCommand(changeCardCommand);
            }
            else
            {
                this.addCommand(transferFromAccountCommand);
                this.addCommand(changeCardCommand);
                this.removeCommand(transferToAccountCommand);
            }
            clearFieldSelection();
            // A password kept from an earlier attempt moves the starting selection to the amount
            // field.
            if (passwordField.length() > 0)
            {
                amountField.selected = true;
                selectedIndex = 1;
            }
            else
                passwordField.selected = true;
        }
    }

	public final void keyPressed(int keyCode)
	{
     // Key codes above '/' (47) count as digits. keyCode & 0xf turns '0'..'9' (48..57) into 0..9;
     // for example, '7' (55) becomes 7. Such keys return at once, and '*' and '#' are not treated
     // as digits.
     int action = getGameAction(keyCode);
     boolean handled = false;
     if (keyCode > '/')
     {
          fields[selectedIndex].appendDigit(keyCode & 0xf);
          repaint();
          return;
    }
    else if (keyCode == -8 || keyCode == -16) // c or clear
    {
        fields[selectedIndex].backspace();
        repaint();
    }
    else if (action == UP || action == DOWN)
    {
        if (action == UP)
        {
            if (fields != null)
            {
                for (int i=0; i < fields.length; i++)
                {
                    if (fields[i].selected == true)
                    {
                        // Selection moves up only if the previous field was fully on screen at its
                        // last painted position. Otherwise the key scrolls instead, so a hidden
                        // field is brought into view before it can be selected.
                        if (i > 0 && isFieldVisible(fields[i - 1]))
                        {
                            fields[i].selected = false;
                            fields[i-1].selected = true;
                            selectedIndex = i - 1;
                            handled = true;
                            repaint();
                        }
                        break;
                    }
                }
            }
            if (!handled)
            {
                // Scroll up
                if (scrollOffset < 0)
                {
                    // Scrolls up one font row at a time and stops once the offset is back to 0.
                    scrollOffset += GraphicsResources.fontHeight;
                    repaint();
                }
            }
        }
        else if (action == DOWN)
        {
            if (fields != null)
            {
                for (int i=0; i < fields.length; i++)
                {
                    if (fields[i].selected == true)
                    {
                        if (i < (fields.length-1) &&
                            isFieldVisible(fields[i + 1]))
                        {
                            fields[i].selected = false;
                            fields[i+1].selected = true;
                            selectedIndex = i+1;
                            handled = true;
                            repaint();
                        }
                        break;
                    }
                }
            }
            if (!handled)
            {
                // Scroll down
                if (contentBottom + scrollOffset > getHeight())
                {
                    scrollOffset -= GraphicsResources.fontHeight;
                    repaint();
                }
            }
        }
    }
	}

    private void clearFieldSelection()
    {
        for (int i = 0; i < fields.length; i++)
        {
            if (fields[i].selected)
                fields[i].selected = false;
        }
    }

  /**
   * If a customer is logged in, shows the waiting screen and requests card info in mode 0, and the
   * reply continues in onResponse. Otherwise the login screen is shown with this screen as its
   * callback, and onResult continues from there.
   */
  public final void show(Display display, Displayable previous)
  {
    this.display = display;
    if (ServerGateway.getInstance().customer != null)
    {
      mode = 0;
      MessageScreen.getInstance().showWaiting(display);
      ServerGateway.getInstance().sendToHandler("<get_bankcard_info ver=\"1.0\"/>", this);
    }
    else
    {
      LoginScreen.getInstance().show(display, display.getCurrent(), this);
    }
}

    /**
     * For OK, checks run in this order: security code, required fields, then card number and
     * expiry. The request is sent only after every check passes, and each failure shows a message
     * and returns.
     */
    public final void commandAction(Command cmd, Displayable d)
    {
      boolean sameCard = false;
      if (cmd == okCommand)
      {
        // Verify fields
        if (((securityCodeRequired || (cv2Required && mode != 4)) &&
            cvvField.length() != 3))
        {
            if (cvvField.length() == 0)
            {
              MessageScreen.getInstance().showMessage(display, this,
                  "Du måste ange ditt korts säkerhetsnummer.", 2, null);
            }
            else
            {
              MessageScreen.getInstance().showMessage(display, this,
                  "Ej korrekt säkerhetsnummer.", 2, null);
            }
            return;
        }
        if (mode == 3)
        {
            // Missing input fields on transfer from form
            if (amountField.length() == 0 || passwordField.length() == 0)
            {
              MessageScreen.getInstance().showMessage(display, this,
                  "Du måste fylla i alla fält.", 2, null);
                return;
            }
        }
        else
        {
            // Missing input fields on transfer to form
            if (amountField.length() == 0 || passwordField.length() == 0
                || ((!hasCard || mode == 4) &&
                (cardNumberField.length() == 0 ||
                expiryMonthField.length() == 0 || expiryYearField.length() == 0)))
            {
              MessageScreen.getInstance().showMessage(display, this,
                  "Du måste fylla i alla fält.", 2, null);
                return;
            }
            else if (hasCard == false || mode == 4)
            {
                if (mode == 4 && cardNumberField.text == cardNumber)
                {
                    // User changed other fields but not the card number.
                    sameCard = true;
                }
                else if (isValidLuhn(cardNumberField.text) == false)
                {
                    MessageScreen.getInstance().showMessage(display, this,
                      "Fel ifyllt kortnummer.", 2, null);
                    return;
                }

                // Verify expire date month.
                int month = Integer.parseInt(expiryMonthField.text) - 1;
                if (month < 0 || month > 11 || expiryYearField.length() != 2)
                {
                    MessageScreen.getInstance().showMessage(display, this,
                      "Datumet är ej korrekt.", 2, null);
                    return;
                }

                // Check not expired
                String serverYear = serverTime.substring(2, 4);
                String serverMonth = serverTime.substring(5, 7);
                // Both year strings have two characters, so comparing them as strings gives
                // numeric order. For example, "25" against a server year of "26" is expired, and
                // in the same year the months are compared as numbers.
                if (expiryYearField.text.compareTo(serverYear) < 0 ||
                    (expiryYearField.text.compareTo(serverYear) == 0 &&
                    Integer.parseInt(expiryMonthField.text) < Integer.parseInt(serverMonth)))
                {
                    MessageScreen.getInstance().showMessage(display, this,
                      "Giltighetstiden måste vara högre än dagens MMÅÅ.", 2, null);
                    return;
                }
            }
        }
        // The request is built and sent only when GraphicsResources.checkNotLoading returns true.
        if (GraphicsResources.checkNotLoading(display, this, true))
        {
            // Transfer between the bank account and the game account.
            StringBuffer request = new StringBuffer("");
            if (mode == 3)
            {
                MessageScreen.getInstance().showMessage(display, this,
                      "Ett ögonblick, överför pengar till ditt bankkonto...", 1, null);
                request.append("<transfer_to_bank ver=\"1.0\"><amount>");
            }
            else
            {
                MessageScreen.getInstance().showMessage(display, this,
                      "Ett ögonblick, överför pengar till ditt spelkonto...", 1, null);
                request.append("<transfer_from_bank ver=\"1.0\"><amount>");
            }
            request.append(amountField.text);
            request.append("</amount><password>");
            request.append(passwordField.text);
            request.append("</password>");
            // Card data goes into the request for a first registration, in security-code mode, or
            // when changing the card.
            if (hasCard == false || securityCodeRequired || mode == 4)
            {
                // New card registration
                if (expiryMonthField.length() == 1)
                    expiryMonthField.text = "0" + expiryMonthField.text;
                request.append("<new_reg>1</new_reg>");
                // An unchanged card number is sent as an empty card_number element, while the
                // expiry date is still sent.
                if (sameCard)
                    request.append("<card_number></card_number>");
                else
                    request.append("<card_number>" + cardNumberField.text + "</card_number>");
                request.append("<exp_date>");
                request.append(expiryYearField.text + expiryMonthField.text);
                request.append("</exp_date>");
            }
            // The code is sent only when it has at least three characters, which the check above
            // already enforces whenever the field is shown.
            if ((cv2Required || securityCodeRequired) && cvvField.text.length() > 2)
            {
                request.append("<cv2_password>");
                request.append(cvvField.text);
                request.append("</cv2_password>");
            }
            if (mode == 3)
                request.append("</transfer_to_bank>");
            else
            {
                request.append("</transfer_from_bank>");
                // Moving from mode 0 to 1 makes onResponse read account_balance from the transfer
                // reply instead of card info.
                if (mode == 0)
                    mode = 1;
            }
            ServerGateway.getInstance().sendToHandler(request.toString(), this);
        }
      }
      else if (cmd == transferFromAccountCommand)
        {
            // Request bank account info
            mode = 2;
            cv2Required = false;
            securityCodeRequired = false;
            passwordField.text = "";
            amountField.text = "";
            MessageScreen.getInstance().showWaiting(display);
            ServerGateway.getInstance().sendToHandler("<midlet_get_bankaccount ver=\"1.0\"/>", this);
        }
        else if (cmd == transferToAccountCommand)
        {
            // Transfer TO account
            mode = 0;
            passwordField.text = "";
            amountField.text = "";
            // updateForMode runs straight away with the current card state. It runs again when the
            // card-info reply arrives in onResponse.
            ServerGateway.getInstance().sendToHandler("<get_bankcard_info ver=\"1.0\"/>", this);
            updateForMode();
            repaint();
        }
        else if (cmd == changeCardCommand)
        {
            mode = 4;
            updateForMode();
            cardNumberField.text = this.cardNumber;
            // The width is set for sixteen '*' characters plus 6 px, so the card field fits a full
            // card number.
            cardNumberField.width = GraphicsResources.font.textWidth("*") * 16 + 6;
            // The month and year fields are filled from the stored expiry date so the user only
            // edits what has changed.
            expiryMonthField.text = this.expiryDate.substring(2, 4);
            expiryYearField.text = this.expiryDate.substring(0, 2);
            repaint();
        }
        else if (cmd == cancelCommand)
        {
            listener.onResult(this, false);
        }
        else if (cmd == GraphicsResources.cmdDelete)
        {
            // Works like the clear keys: it removes the last character of the selected field.
            fields[selectedIndex].backspace();
            repaint();
        }
        else if (cmd == GraphicsResources.cmdAbout)
        {
            GuideScreen.getInstance().show(display, this);
        }
    }

    /**
     * A successful login starts the card-info request in mode 0, and a refused login ends the
     * flow. A result from MessageScreen is passed on to the listener unchanged.
     */
    public final void onResult(Object source, boolean ok)
    {
        if (source == LoginScreen.getInstance())
        {
            if (ok)
            {
                mode = 0;
                ServerGateway.getInstance().sendToHandler("<get_bankcard_info ver=\"1.0\"/>", this);
            }
            else
            {
                listener.onResult(this, false);
            }
        }
        else if (source == MessageScreen.getInstance())
        {
            listener.onResult(this, ok);
        }
    }

    /**
     * Cards with fewer than 16 characters are rejected. Working from the right, every second digit
     * is doubled and both digits of each result are added. For "4111111111111111", the undoubled
     * ones give 8 and the doubled digits give 14 + 8, for a total of 30, which is a multiple of 10
     * and so valid. Any non-digit makes parseInt throw, which returns false.
     */
    private boolean isValidLuhn(String cardNumber)
    {
        if (cardNumber.length() < 16)
        {
            return false;
        }
        int nDigits = cardNumber.length();
        int nSum = 0;
        boolean isSecond = false;
        try
        {
            for (int i = nDigits - 1; i >= 0; i--)
            {
                int d = Integer.parseInt(String.valueOf(cardNumber.charAt(i)));
                if (isSecond == true)
                d = d * 2;
                nSum += d / 10;
                nSum += d % 10;
                isSecond = !isSecond;
            }
            if (nSum % 10 == 0)
            {
                // Valid Luhn checksum algoritm.
                return true;
            }
        }
        catch (Exception ex)
        {
            return false;
        }
        return false;
    }

    /**
     * Reads start tags until the document ends or a result tag appears. The result tag ends
     * parsing, so anything after it is not read. Other tags are interpreted according to the
     * current mode.
     */
    public final void onResponse(byte[] data)
    {
        XmlReader xp = null;
        int code = -1;
        String balance = "";
        String text = null;

        try
        {
            xp = new XmlReader(data);
            // 1 = end of document, 2 = start tag
            while (xp.next() != 1)
            {
                if (xp.eventType == 2)
                {
                    if (xp.isTag("svsxml"))
                    {
                        // The time attribute of the root tag is stored for the expiry check in
                        // commandAction.
                        serverTime = xp.getAttribute("time");
                    }
                    else if (xp.isTag("result"))
                    {
                        code = xp.getIntAttribute("code");
                        text = xp.getText();
                        break;
                    }
                    else if (mode == 0)
                    {
                        if (xp.isTag("card_number"))
                        {
                            cardNumber = xp.getText();
                            // A blank card number means no card is registered. Expiry and cv2 tags
                            // are read only after a non-empty card_number has been seen, so their
                            // order in the reply matters.
                            if (cardNumber.trim().equals(""))
                            {
                                // Empty card number
                                hasCard = false;
                            }
                            else
                                hasCard = true;
                        }
                        if (hasCard)
                        {
                            if (xp.isTag("expire_date"))
                                expiryDate = xp.getText();
                            else if (xp.isTag("cv2_required"))
                            {
                                String cv2 = xp.getText();
                                if (cv2.equals("1"))
                                    cv2Required = true;
                                else
                                    cv2Required = false;
                            }
                        }
                    }
                    else if (mode == 1 || mode == 4)
                    {
                        if (xp.isTag("account_balance"))
                            balance = xp.getText();
                    }
                    else if (mode == 2)
                    {
                        if (xp.isTag("clearingnummer"))
                            clearingNumber = xp.getText();
                        else if (xp.isTag("bankkontonummer"))
                            bankAccountNumber = xp.getText();
                    }
                    else if (mode == 3)
                    {
                        if (xp.isTag("account_balance"))
                            balance = xp.getText();
                    }
                }
            }

        }
        catch (Exception e)
        {
            // A parse failure is handled like a server error, using the exception's message text.
            code = -1;
            text = ConsoleLog.messageFor(e);
        }

        if (code == 0)
        {
            if (mode == 0)
            {
                updateForMode();
                display.setCurrent(this);
                repaint();
                return;
            }
            else if (mode == 1 || mode == 4)
            {
                // Update the balance and show it.
                StringBuffer s = new StringBuffer();
                // The new balance is stored on the shared customer object before the message is
                // shown.
                ServerGateway.getInstance().customer.balance = balance;
                // Mode 4, or a transfer made without a registered card, gets the registration
                // message. Mode then becomes 1, so the next form uses the registered-card layout.
                if (mode != 4 && hasCard)
                {
                    // Transfered money with the registered card
                    s.append("Överföring klar.\nDitt nya saldo: ");
                    s.append(AppUtils.formatKronor(balance));
                }
                else
                {
                    // Registered new card and transfered
                    // money from bank.
                    s.append("Vi har sparat ditt bankortnummer och satt in pengar på ditt spelkonto.");
                    s.append("\nDitt nya saldo är: ");
                    s.append(AppUtils.formatKronor(balance));
                    mode = 1;
                }
                MessageScreen.getInstance().showMessage(display, null, s.toString(), 2, this);
                return;
            }
            else if (mode == 3)
            {
                StringBuffer s = new StringBuffer();
                // Transfered money TO bank.
                ServerGateway.getInstance().customer.balance = balance;
                s.append("Överföringsuppdraget mottaget, det kommer att ta 2-3 bankdagar innan du har pengarna på ditt bankkonto.\n\nDitt nya saldo på spelkontot är: "
                    + AppUtils.formatKronor(balance));
                MessageScreen.getInstance().showMessage(display, null, s.toString(), 2, this);
                return;
            }
            else if (mode == 2)
            {
                // An empty bank account number shows the explanation text instead of opening the
                // pay-out form.
                if (bankAccountNumber.length() < 1)
                {
                    // No bank account registered.
                    MessageScreen.getInstance().showMessage(display, null, noBankAccountText, 2, this);
                    return;
                }
                mode = 3;
                updateForMode();
                display.setCurrent(this);
                repaint();
                return;
            }
        }
        else if (code == 20662)
        {
            // Bank card information from server requires
            // a security code. Set to need one.
            securityCodeRequired = true;
            // With this flag set, updateForMode offers only the code field, and commandAction adds
            // new_reg and the card data to the next request.
            updateForMode();
            display.setCurrent(this);
            repaint();
            return;
        }
        else if (mode == 2)
        {
            // Error getting bank account info
            MessageScreen.getInstance().showMessage(display, null, noBankAccountText, 2, this);
            return;
        }
        else
        {
            // Other errors leave security-code mode, rebuild the fields for the current state and
            // show the server's text.
            securityCodeRequired = false;
            updateForMode();
            repaint();
            MessageScreen.getInstance().showMessage(display, this, text, 2, null);
        }
    }

    public final void onResult(ErrorException ex)
    {
    }

    /**
     * True only if the field, at its last painted y, lies below the header and ends within the
     * canvas height.
     */
    private boolean isFieldVisible(InputField field)
    {
        if (field.y > (GraphicsResources.fontHeight * 2 + 2) &&
            field.y +
            field.toImage().getHeight() <= getHeight())
            // make sure the field is completely visible
            // within the displayable area.
            return true;
        return false;
    }

    /**
     * Shows the waiting screen and then blocks the calling thread for 2.5 seconds, without doing
     * any other work.
     */
    public final void run()
    {
        // Show the waiting screen for a moment.
        MessageScreen.getInstance().showWaiting(display);
        try { Thread.sleep(2500); } catch (InterruptedException ie) {}
    }

}

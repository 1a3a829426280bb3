import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Singleton som hanterar rutinen för registrering av
 * nytt konto.
 * <p/>
 * Exempel:
 * <text>
 * AccountFlow reg = AccountFlow.getInstance();
 * reg.start(d, this, callback);
 * </text>
 */
public final class AccountFlow implements ResponseHandler, Callback {

	/**
	 * Enda instansen av denna klass.
	 */
	private static AccountFlow instance;

	/**
	 * Vyer som används av denna klass.
	 */
	private RegistrationScreen form;
	private Display display;
	/**
	 * The view given to start. Only the guide step returns to it on error, since the form has not
	 * been shown yet.
	 */
	public Displayable displayable;

	/**
	 * Guidetexter, indexerade på texttyp.
	 */
	private String[] guideTexts = new String[3];

	/**
	 * Referens till den klass som skall få resultatet.
	 */
	private Callback listener;

	/**
	 * Användarens personnummer.
	 */
	private String personalNumber;

	/**
	 * Användarens förnamn.
	 */
	private String firstName;

	/**
	 * Användarens efternamn.
	 */
	private String lastName;

	/**
	 * Kundid för den nyregistrerade kunden.
	 */
	private String customerId;

	/**
	 * Private so that getInstance is the only way to get the object. All registrations share it
	 * and its fields.
	 */
	private AccountFlow() {
	}

// -------------------- publika metoder --------------------  *

	/**
	 * Metod som returnerar enda instans av denna klass.
	 */
	public static final AccountFlow getInstance() {
		// Created on the first call and then reused. State left by one registration stays until
		// reset clears it.
		if (instance == null) instance = new AccountFlow();
		return instance;
	}

	/**
	 * Metod som startar rutinen för skapa nytt konto.
	 *
	 * @param display  Refererar till det gemensamma displayobjektet.
	 * @param previous vyn som visas vid fel i första steget.
	 * @param listener callback som ska notifieras när rutinen är klar
	 */
	public final void start(Display display, Displayable previous, Callback listener) {

		// Skapa nytt formulär för varje kontoregistrering.
		form = new RegistrationScreen(this);

		// Kom ihåg inparametrar.
		this.display = display;
		this.displayable = previous;
		this.listener = listener;

		// Skapa xml-sträng samt visa feedback på displayen.
		StringBuffer req = new StringBuffer("<get_guide ver=\"1.0\"><guide_id>2000</guide_id></get_guide>");

		// The waiting screen stays until onResponse shows the form or a message.
		MessageScreen.getInstance().showWaiting(this.display);
		// The reply comes back to onResponse, which picks parseGuideResponse by its root element.
		ServerGateway.getInstance().sendRequest(req.toString(), this);
	}

	/**
	 * Metod som återställer instansvariablerna i AccountFlow.
	 */
	private void reset() {
		// Clears the data of one registration. The listener and guideTexts are kept, so old guide
		// texts stay until the next guide response overwrites them.
		this.form = null;
		this.display = null;
		this.displayable = null;
		this.personalNumber = null;
		this.firstName = null;
		this.lastName = null;
		this.customerId = null;
	}

// -------------------- implementerade ResponseHandler metoder ----------------------  *

	/**
	 * Tolkar och hanterar svar från servern.
	 *
	 * @param response xmlbaserad data via HTTP(S).
	 */
	public final void onResponse(byte[] response) {
		// Any exception from parsing or from showing the next view ends here as a message over the
		// form.
		XmlReader reader = null;
		try {
			// Skapa en ny läsare för att parsa responsen.
			reader = new XmlReader(response);

			// Tolka och hantera enligt svarets rotelement (1 = dokumentslut).
			while (reader.next() != 1) {
				System.out.println("Name:" + reader.name);
				// Only the first known element is handled, and the break stops reading. A document
				// with none of them shows no view at all.
				if (reader.isTag("get_guide_response")) {
					parseGuideResponse(reader);
					break;
				} else if (reader.isTag("apply_for_account_response")) {
					parseApplyResponse(reader);
					break;
				} else if (reader.isTag("accept_account_response")) {
					parseAcceptResponse(reader);
					break;
				} else if (reader.isTag("activate_account_lite_response")) {
					parseActivateResponse(reader);
					break;
				} else if (reader.isTag("midlet_login_response")) {
					parseLoginResponse(reader);
					break;
				} else if (reader.isTag("account_reg_mobile_response")) {
					parseRegMobileResponse(reader);
					break;
				} else if (reader.isTag("error_response")) {
					parseErrorResponse(reader);
					break;
				}
			}
		} catch (Exception ex) {
			// Visa feedback på objektet.
			MessageScreen.getInstance().showMessage(
				display, form, ConsoleLog.messageFor(ex),
				2,
				null);
		}
	}

	/**
	 * Parsar och hanterar en get_guide_response xml-sträng
	 */
	private void parseGuideResponse(XmlReader reader) {
		// Stays -1 if the document ends before any result, which counts as an error below.
		int code = -1;
		String msg = null;
		int id = 0;
		int resultCount = 0;
		// The loop needs one result and one text per guideTexts slot, three in all. A non-zero
		// code adds to both counters, but the text limit still waits for the remaining texts or
		// the document end.
		int textCount = 0;

		// Läs tills resultat och samtliga guidetexter finns.
		try {
			do {
				if (reader.next() == 1) {
					break;
				}
				System.out.println("- Name:" + reader.name);
				if (reader.isTag("result")) {
					resultCount++;
					code = reader.getIntAttribute("code");
					msg = reader.getText();
					if (code != 0) {
						resultCount++;
						textCount++;
					}
				} else if (reader.isTag("guide_text") && reader.eventType == 2) {
					textCount++;
					id = reader.getIntAttribute("id");

					int type = reader.getIntAttribute("type");

					// Flytta fram till texten och spara undan den
					reader.next();
					// The type attribute indexes guideTexts directly, so it must be 0, 1 or 2. Any
					// other value throws, and the catch turns that into code -1 and a message.
					guideTexts[type] = XmlText.unescape(reader.getText());
				}
			} while (resultCount < 1 || textCount < guideTexts.length);
		} catch (Exception ex) {
			code = -1;
			msg = ConsoleLog.messageFor(ex);
		}
		System.out.println("- Code:" + code);

		if (code == 0) {
			System.out.println("- id:" + id);
			// Step 1 receives all three texts. guideTexts[1] and [2] are reused later by the
			// mobile number step.
			form.setStep((byte) 1, guideTexts);
			form.show(display);

			// Fel, visa meddelande från servern.
		} else {
			MessageScreen.getInstance().showMessage(display, displayable, msg, 2, null);
		}
	}

	/**
	 * Parsar och hanterar en apply_for_account_response xml-sträng
	 */
	private void parseApplyResponse(XmlReader reader) {
		int code = -1;
		String msg = null;

		// Slots are 0 personal number, 1 first name, 2 last name and 3 customer id. Slot 4 is not
		// set here.
		String[] params = new String[5];

		int resultCount = 0;
		int applicantCount = 0;

		// Läs tills resultat och sökande finns.
		try {
			do {
				if (reader.next() == 1) {
					break;
				}
				if (reader.eventType == 2) {

					if (reader.isTag("result")) {
						resultCount++;
						code = reader.getIntAttribute("code");
						msg = reader.getText();
						if (code != 0) {
							resultCount++;
							applicantCount++;
						}
					} else if (reader.isTag("applicator")) {
						applicantCount++;
						params[0] = personalNumber;
						params[3] = reader.getAttribute("customer_id");
						reader.next();
						// Reads children until the applicator tag comes again, which closes this
						// element. Only start tags of fnamn and enamn are taken.
						while (!reader.isTag("applicator")) {
							if (reader.isTag("fnamn") && reader.eventType == 2) {
								// Also kept in the fields, since accept_account and
								// account_reg_mobile send the names later.
								firstName = reader.getText();
								params[1] = firstName;
							}
							if (reader.isTag("enamn") && reader.eventType == 2) {
								lastName = reader.getText();
								params[2] = lastName;
							}
							reader.next();
						}
					}
				}
			} while (resultCount < 1 || applicantCount < 1);
		} catch (Exception ex) {
			code = -1;
			msg = ConsoleLog.messageFor(ex);
		}

		// Codes 0 and 20666 both go on to step 3. A non-zero code ends the read loop, so with
		// 20666 only an applicator read before the result is filled in.
		if (code != 0 && code != 20666) {
			if (code == 20665) {
				params[0] = personalNumber;
				// For 20665, step 3 gets the personal number, customer id "-1" and no names.
				params[3] = "-1";
				form.setStep((byte) 3, params);
				form.show(display);
				return;
			}
			// Fel, visa meddelande från servern.
			MessageScreen.getInstance().showMessage(display, form, msg, 2, null);
			return;
		}
		form.setStep((byte) 3, params);
		form.show(display);
	}

	/**
	 * Parsar och hanterar en accept_account_response xml-sträng
	 */
	private void parseAcceptResponse(XmlReader reader) {
		int code = -1;
		String msg = null;
		Customer customer;

		String[] data = new String[1];

		int resultCount = 0;
		int applicantCount = 0;

		// Läs tills resultat och sökande finns.
		try {
			do {
				if (reader.next() == 1) {
					break;
				}
				if (reader.eventType == 2) {

					if (reader.isTag("result")) {
						resultCount++;
						code = reader.getIntAttribute("code");
						msg = reader.getText();
						if (code != 0) {
							resultCount++;
							applicantCount++;
						}
					} else if (reader.isTag("applicator")) {
						applicantCount++;

						// Kept for parseActivateResponse, which passes it on to step 5.
						customerId = reader.getAttribute("customer_id");
						customer = new Customer();
						customer.customerId = customerId;

						// The gateway customer is replaced as soon as the applicator is read,
						// before the result code is checked.
						ServerGateway.getInstance().setCustomer(customer);

						data[0] = customerId;
					}
				}
			} while (resultCount < 1 || applicantCount < 1);
		} catch (Exception ex) {
			code = -1;
			msg = ConsoleLog.messageFor(ex);
		}

		if (code == 0) {
			form.setStep((byte) 4, data);
			form.show(display);
		} else {
			// Fel, visa meddelande från servern.
			MessageScreen.getInstance().showMessage(display, form, msg, 2, null);
		}
	}

	/**
	 * Parsar och hanterar en activate_account_lite_response xml-sträng
	 */
	private void parseActivateResponse(XmlReader reader) {
		int code = -1;
		String msg = null;

		String[] data = new String[1];

		int resultCount = 0;

		// Läs tills resultatet finns.
		try {
			do {
				if (reader.next() == 1) {
					break;
				}
				if (reader.eventType == 2 && reader.isTag("result")) {
					resultCount++;
					code = reader.getIntAttribute("code");
					msg = reader.getText();
					if (code != 0) {
						resultCount++;
					}
				}
			} while (resultCount < 1);
		} catch (Exception ex) {
			code = -1;
			msg = ConsoleLog.messageFor(ex);
		}

		if (code == 0) {
			// Null if the accept step never read an applicator.
			data[0] = customerId;
			form.setStep((byte) 5, data);
			form.show(display);
		} else {
			// Fel, visa meddelande från servern.
			MessageScreen.getInstance().showMessage(display, form, msg, 2, null);
		}
	}

	/**
	 * Parsar och hanterar en midlet_login_response xml-sträng
	 */
	private void parseLoginResponse(XmlReader reader) {

		// XML responsfält
		int code = -1;
		String msg = null;

		String[] data = new String[1];
		// Filled while reading, but given to the gateway only on code 0.
		Customer customer = new Customer();

		int resultCount = 0;
		int userDataCount = 0;
		int sessionCount = 0;

		// Läs tills resultat, användardata och session finns.
		try {
			do {
				if (reader.next() == 1) {
					break;
				}
				if (reader.eventType == 2) {

					if (reader.isTag("result")) {
						resultCount++;
						code = reader.getIntAttribute("code");
						// Only the lowest bit is kept, so notifyFlag is 0 or 1. For example, notif
						// 3 gives 1 and notif 2 gives 0.
						customer.notifyFlag = (reader.getIntAttribute("notif") & 1);
						msg = reader.getText();
						if (code != 0) {
							resultCount++;
							userDataCount++;
							sessionCount++;
						}
					} else if (reader.isTag("user_data")) {
						userDataCount++;
						customer.customerId = reader.getAttribute("cid");
						customer.handle = reader.getAttribute("handle");
						customer.fullName = reader.getAttribute("name");
						customer.balance = reader.getAttribute("account_balance");
					} else if (reader.isTag("SESSION")) {
						customer.sessionKey = reader.getAttribute("key");
						sessionCount++;
					}
				}
			} while (resultCount < 1 || userDataCount < 1 || sessionCount < 1);
		} catch (Exception ex) {
			code = -1;
			msg = ConsoleLog.messageFor(ex);
		}

		// Inloggning ok.
		if (code == 0) {
			// The logged-in customer replaces the one set during the application.
			ServerGateway.getInstance().setCustomer(customer);
			AppUtils.writeRecordString("gamenr", customer.customerId);
			form.setStep((byte) 6, data);
			form.show(display);
		} else {
			// Fel, visa meddelande från servern.
			MessageScreen.getInstance().showMessage(display, form, msg, 2, null);
		}
	}

	/**
	 * Parsar och hanterar en account_reg_mobile_response xml-sträng
	 * (Användarens val av mobiltelefonnummer)
	 */
	private void parseRegMobileResponse(XmlReader reader) {
		int code = -1;
		String msg = null;

		String[] data = new String[2];

		int resultCount = 0;

		// Läs tills resultatet finns.
		try {
			do {
				if (reader.next() == 1) {
					break;
				}
				if (reader.eventType == 2 && reader.isTag("result")) {
					resultCount++;
					code = reader.getIntAttribute("code");
					msg = reader.getText();
					if (code != 0) {
						resultCount++;
					}
				}
			} while (resultCount < 1);
		} catch (Exception ex) {
			code = -1;
			msg = ConsoleLog.messageFor(ex);
		}

		if (code == 0) {
			// These are texts from the guide response read at start. They are still there because
			// reset does not clear guideTexts.
			data[0] = guideTexts[1];
			data[1] = guideTexts[2];
			form.setStep((byte) 7, data);
			form.show(display);
		} else {
			// Fel, visa meddelande från servern.
			MessageScreen.getInstance().showMessage(display, form, msg, 2, null);
		}
	}

	/**
	 * Metod som visar felmeddelanden från servern.
	 */
	private void parseErrorResponse(XmlReader reader) {

		// Iterera tills slutet av dokumentet.
		try {
			while (reader.next() != 1) {
				if (reader.isTag("result")) {
					if (reader.eventType == 2) {
						// Moves to the text inside the result element.
						reader.next();
						// Passing this as callback makes closing the message reach onResult, which
						// ends the whole flow.
						MessageScreen.getInstance().showMessage(display, null, reader.getText(), 2, this);
					}
				}
			}

		} catch (Exception ex) {
			// Visa feedback på objektet.
			MessageScreen.getInstance().showMessage(display, form, ConsoleLog.messageFor(ex), 2, null);
		}
	}

	/**
	 * Gör om tecken med särskild betydelse i XML till entiteter.
	 */
	private static String escapeXml(String s) {
		// Null stays null. StringBuffer.append then writes the text null into the request.
		if (s == null) {
			return null;
		}
		// Sized to the input, and each escape grows it. For example, "a<b" of 3 characters becomes
		// "a&lt;b" of 6.
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// All five XML special characters are replaced, so the result fits in element text and
			// in attributes quoted with either mark.
			switch (ch) {
				case '<':
					out.append("&lt;");
					break;
				case '>':
					out.append("&gt;");
					break;
				case '&':
					out.append("&amp;");
					break;
				case '"':
					out.append("&quot;");
					break;
				case '\'':
					out.append("&apos;");
					break;
				default:
					out.append(ch);
			}
		}
		return out.toString();
	}

// -------------------- implementerade Callback metoder --------------------  *

	/**
	 * Metod som hanterar resultat från guiden, registreringsformuläret
	 * och meddelanderutan.
	 */
	public final void onResult(Object entity, boolean success) {

		// Only the branches that send a request add to this buffer.
		StringBuffer req = new StringBuffer("");

		// Dispatch is by identity: the guide form, the current registration form or the message
		// screen. Any other entity is ignored.
		if (entity == GuideForm.getInstance()) {

			if (success) {
				// Acceptera kontot.
				req.append("<accept_account ver=\"1.0\"><pnr>");
				// The personal number comes from step 2 and the names from the apply response.
				req.append(escapeXml(personalNumber));
				req.append("</pnr><fnamn>");
				req.append(escapeXml(firstName));
				req.append("</fnamn><enamn>");
				req.append(escapeXml(lastName));
				req.append("</enamn></accept_account>");

				MessageScreen.getInstance().showWaiting(display);
				ServerGateway.getInstance().sendToHandler(req.toString(), this);

			} else {
				// Reset comes before the listener call here, so the listener no longer sees this
				// run's data.
				reset();

				// Avbryt registreringen.
				ServerGateway.getInstance().setCustomer(null);
				listener.onResult(this, false);
			}

		} else if (entity == form) {

			if (success) {
				String[] entry = null;

				// Hantera aktuellt steg
				switch (form.step) {

					case 1:
						// Introduktionsvy visas. Fortsätt till registrering.
						form.goToStep((byte) 2);
						break;
					case 2:

						// Hantera kontoansökning
						entry = form.collectInputs();

						// Kolla persnr (10 siffror)
						if (entry[0].length() < 10) {
							form.selectField(0);
							MessageScreen.getInstance().showMessage(display, form, "Personnummer måste vara 10 siffror.", 2, null);
							break;

							// Kolla postnr (5 siffror)
						} else if (entry[1].length() < 5) {
							form.selectField(1);
							MessageScreen.getInstance().showMessage(display, form, "Postnummer måste vara 5 siffror.", 2, null);
							break;
						}

						// Saved only after both checks pass. accept_account and
						// activate_account_lite reuse it.
						personalNumber = entry[0];

						// Skapa apply_for_account med personnr och postnr.
						req.append("<apply_for_account ver=\"1.0\"><pnr>");
						req.append(escapeXml(personalNumber));
						req.append("</pnr><postnr>");
						req.append(escapeXml(entry[1]));
						req.append("</postnr></apply_for_account>");

						// The gateway gets a new customer before the request. Its customer id is
						// set only when the third field is not empty.
						Customer customer = new Customer();
						if (entry[2].length() > 0) {
							customer.customerId = entry[2];
						}
						ServerGateway.getInstance().setCustomer(customer);

						MessageScreen.getInstance().showWaiting(display);
						ServerGateway.getInstance().sendToHandler(req.toString(), this);
						break;
					case 4:
						// Kontoaktivering.
						entry = form.collectInputs();

						// Koden ska anges två gånger och vara lika.
						if (!entry[0].equals(entry[1])) {
							MessageScreen.getInstance().showMessage(display, form, "Du har angivit olika personliga koder, försök igen.",
								2, null);
							break;
						}

						// Kolla personlig kod (6 siffror)
						if (entry[0].length() < 6) {
							MessageScreen.getInstance().showMessage(display, form, "Personlig kod måste vara 6 siffror.", 2, null);
							break;
						}

						// Skicka Activate account.
						req.append("<activate_account_lite ver=\"1.0\"><pnr>");
						req.append(escapeXml(personalNumber));
						req.append("</pnr><password>");
						req.append(escapeXml(entry[0]));
						req.append("</password></activate_account_lite>");

						MessageScreen.getInstance().showWaiting(display);
						ServerGateway.getInstance().sendToHandler(req.toString(), this);
						break;
					case 5:
						// Kontoaktiverad, logga in.
						entry = form.collectInputs();
						req.append("<midlet_login ver=\"1.0\"><user_id>");
						req.append(escapeXml(entry[0]));
						req.append("</user_id><password>");
						req.append(escapeXml(entry[1]));
						req.append("</password></midlet_login>");

						MessageScreen.getInstance().showWaiting(display);
						ServerGateway.getInstance().sendToHandler(req.toString(), this);
						break;
					case 6:
						// Registrera användarens mobiltelefonnummer.
						entry = form.collectInputs();

						// Kolla att mobiltelefonnummer angivits
						if (entry[0].length() < 1) {
							form.selectField(0);
							MessageScreen.getInstance().showMessage(display, form, "Ange ditt mobiltelefonnummer.", 2, null);
							break;
						}
						req.append("<account_reg_mobile ver=\"1.0\"><fnamn>");
						req.append(escapeXml(firstName));
						req.append("</fnamn><mobilnr>");
						req.append(escapeXml(entry[0]));
						req.append("</mobilnr></account_reg_mobile>");
						MessageScreen.getInstance().showWaiting(display);

						// Spara mobilnr ett tag.
						ServerGateway.getInstance().msisdn = entry[0];

						ServerGateway.getInstance().sendToHandler(req.toString(), this);
						break;
				}

			} else {
				// Avbryt; efter inloggning räknas rutinen som lyckad.
				if (form.step > 5) {
					listener.onResult(this, true);
				} else {
					// At step 1 this flow has not set a customer yet, so the gateway is left as it
					// is.
					if (form.step > 1) {
						// Släpp kunden som ansökan skapade.
						ServerGateway.getInstance().setCustomer(null);
					}
					listener.onResult(this, false);
				}
				// Reset comes after the listener call, so the listener still sees this run's data.
				reset();
			}

			// Meddelanderutan har stängts.
		} else if (entity == MessageScreen.getInstance()) {
			// The same end rules apply as for a cancel on the form. Only the error_response
			// message passes this as callback, so that message is what lands here.
			if (form.step > 5) {
				listener.onResult(this, true);
			} else {
				if (form.step > 1) {
					ServerGateway.getInstance().setCustomer(null);
				}
				listener.onResult(this, false);
			}
			reset();
		}
	}

// -------------------- implementerade ResponseHandler metoder --------------------  *

	/**
	 * @inheritDoc
	 */
	public final void onResult(ErrorException ex) {
	}
}

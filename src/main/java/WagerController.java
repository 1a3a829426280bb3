/*
 * Drives a bet purchase: it loads a guide text naming bags, shows a selection view, fetches two
 * bags plus round data, shows the bag that matches the server's day and time, then pays and shows
 * a confirmation. Every server reply comes back through onResult, which dispatches on the reply
 * type and on state, a small integer that also decides which commands addCommands installs. The
 * running flag marks an outstanding request: it keeps the waiting-screen thread looping and stops
 * payWager from sending twice. Campaign offers found after payment are fetched through
 * LoginScreen, whose callback resumes the confirmation.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class WagerController extends BaseController implements Callback, CommandListener, Runnable {
  private LottoRowsScreen view;
  /**
   * Values used here: 1 selection, 2 bag shown or being fetched, 3 payment requested, 4
   * confirmation shown, 6 waiting for campaign details.
   */
  private int state = 1;
  /**
   * Guide entries of the form name,id, split on ';' from the guide text and searched by bagIdFor.
   */
  private String[] bagEntries;
  private BetBag bag;
  /**
   * Payment reply held while campaign details download; cleared once the confirmation is shown.
   */
  private PayWagerResponse pendingBet;
  private Campaign offer;

  public static Command payCommand = new Command("Betala", Command.SCREEN, 1);
  public static Command backCommand = new Command("Tillbaka", Command.SCREEN, 2);

  /**
   * Set before a request, and cleared in onResult or when sending fails; run() loops on it.
   */
  private boolean running = false;

  public WagerController(final Display display, final DialogListener listener) {
    super(display, listener, true);
  }

  public final void onStart() {
    fetchGuide();
  }

  /**
   * Called once the guide reply arrives; the view does not exist before that, so methods that use
   * view must not run earlier.
   */
  private void createView() {
    view = new LottoRowsScreen(this);
    showView();
  }

  /**
   * Returns to selection mode and reinstalls the commands for state 1.
   */
  private void showView() {
    state = 1;
    setupCommands(view);
    view.setMode(state);
    display.setCurrent(view);
  }

  private void setupCommands(final Displayable d) {
    // Removing every command first keeps a state change from leaving stale or duplicate commands
    // on the screen.
    removeCommands(d);
    addCommands(d);
    updateLoginState();
    d.setCommandListener(this);
  }

  /**
   * States 2 and 3 add pay and back, state 1 adds select, and every state ends with the base
   * commands.
   */
  public void addCommands(final Displayable d) {
    if (state == 2) {
      d.addCommand(payCommand);
      d.addCommand(backCommand);
      super.addCommands(d);
    } else if (state == 1) {
      d.addCommand(GraphicsResources.cmdSelect);
      super.addCommands(d);
    } else if (state == 3) {
      d.addCommand(payCommand);
      d.addCommand(backCommand);
      super.addCommands(d);
    } else {
      super.addCommands(d);
    }
  }

  public void removeCommands(final Displayable d) {
    super.removeCommands(d);
    d.removeCommand(payCommand);
    d.removeCommand(backCommand);
    d.removeCommand(GraphicsResources.cmdPay);
    d.removeCommand(GraphicsResources.cmdSelect);
    d.removeCommand(GraphicsResources.cmdCancel);
    d.removeCommand(GraphicsResources.cmdBack);
  }

  public void onEnter() {
    display.setCurrent(view);
  }

  /**
   * Shows exactly one of login or logout, depending on whether the gateway has a customer.
   */
  public void updateLoginState() {
    final Customer customer = ServerGateway.getInstance().customer;
    if (customer != null) {
      view.removeCommand(GraphicsResources.cmdLogin);
      view.addCommand(GraphicsResources.cmdLogout);
    } else {
      view.removeCommand(GraphicsResources.cmdLogout);
      view.addCommand(GraphicsResources.cmdLogin);
    }
    view.repaint();
  }

  public Displayable currentScreen() {
    return view;
  }

  public void onResult(final Object obj, final boolean success) {
    // Any reply ends the outstanding request, which also stops the waiting loop in run().
    running = false;
    if (obj instanceof MessageScreen) {
      // A transfer prompt goes to the base handler; any other message returns to the selection
      // view.
      if ("transfer".equals(((MessageScreen) obj).pendingAction)) {
        super.onResult(obj, success);
      } else {
        showView();
      }
    } else if (obj instanceof LoginScreen) {
      // State 6 means this callback follows the campaign-details request. findNextCampaign steps
      // to the next offer after the current one, and the method returns before the login handling
      // below.
      switch (state) {
        case 6:
          /*
           * CampaignDetails is now downloaded Request details for next campaign
           * (if offer contains one or more items)
           */
          offer = LoginScreen.getInstance().findNextCampaign(offer);
          if (offer != null) {
            showPaymentConfirmation(pendingBet, bag, offer);
          } else {
            showPaymentConfirmation(pendingBet, bag);
          }
          pendingBet = null;
          return;
        default:
      }
      // Reacts only when the login was shown over this view. A successful login during payment
      // (state 3) replays the pay command so the bet is sent.
      if (LoginScreen.getInstance().context == view) {
        setupCommands(view);
        if (success) {
          if (state == 3) {
            commandAction(payCommand, view);
          } else {
            display.setCurrent(view);
          }
        } else {
          display.setCurrent(view);
        }
      }
    } else if (obj instanceof ResponseParser) {
      final ResponseParser parser = (ResponseParser) obj;
      final Vector responses = parser.responses;

      Vector betBags = new Vector();
      // Responses are handled in order, and an error code ends the whole method, so later
      // responses in the same reply are skipped.
      for (int i = 0; i < responses.size(); i++) {
        final Object elem = responses.elementAt(i);
        if (elem instanceof ResultHandler) {
          final ResultHandler rh = (ResultHandler) elem;
          final ServerResult sr = rh.getResult();
          // Results of round replies are skipped here. Code 0 continues; the default case calls
          // onResult again with the message string. A String matches none of the type branches, so
          // it ends in the final branch with success false.
          if (sr != null && rh instanceof RoundsResponse == false) {
            switch (sr.code) {
              case 0:
                // SUCCESS:Don't do anything
                break;
              case 20507:
                // The transfer prompt is shown only when AppUtils.hasFunc(501) is false; in both
                // cases the method returns.
                if (!AppUtils.hasFunc(501)) {
                  MessageScreen.getInstance().pendingAction = "transfer";
                  MessageScreen.getInstance().show(display, view, "Du har inte tillräckligt med pengar på ditt spelkonto. Vill du göra en överföring?",
                      "Överför", "Avbryt", this);
                }
                return;
              case 20610:
                MessageScreen.getInstance().showMessage(display, view, sr.message, 2, this);
                return;
              default:
                ConsoleLog.warn(sr.message);
                onResult(sr.message, false);
                return;
            }
          } else if (sr != null && sr.code != 0 && rh instanceof RoundsResponse && sr.errorClass.equals("INFO")) {
            MessageScreen.getInstance().showMessage(display, view, sr.message, 2, this);
            return;
          }
        }
        if (elem instanceof BetBag) {
          // Add all BetBags from the response to the vector
          betBags.addElement(elem);
        } else if (elem instanceof GuideResponse) {
          final GuideResponse gr = (GuideResponse) elem;
          // Each guide reply replaces bagEntries and builds a new view.
          bagEntries = AppUtils.splitToArray(gr.guideText, ";");
          createView();
        } else if (elem instanceof PayWagerResponse) {
          final PayWagerResponse payRsp = (PayWagerResponse) elem;
          final Customer customer = ServerGateway.getInstance().customer;
          if (customer != null) {
            customer.balance = payRsp.accountBalance;
          }
          // The payment relates to the bag chosen earlier. An offer for its product switches to
          // state 6 and asks LoginScreen for details; the confirmation is then shown from the
          // LoginScreen callback.
          offer = LoginScreen.getInstance().findCampaignByProduct(bag.productId);
          if (offer != null) {
            state = 6;
            pendingBet = (PayWagerResponse) elem;
            LoginScreen.getInstance().requestCampaignDetails(this);
          } else {
            showPaymentConfirmation((PayWagerResponse) elem, bag);
          }
        }
      }
      // A bag is chosen only after all responses are collected, since the pick needs both
      // candidates and the server time.
      if (betBags.size() > 0) {
        // Find the correct bag in the vector and show it
        bag = chooseBag(betBags, parser.serverTime);
        showBag(bag);
      }
    } else if (obj instanceof BankCardScreen && state == 3) {
      if (view instanceof LottoRowsScreen) {
        MessageScreen.getInstance().pendingAction = null;
        final LottoRowsScreen lrs = view;
        payWager(lrs.game);
        lrs.reset();
      }
    } else {
      // Replies of any other type end here; a failure shows a generic error message before the
      // base handler runs.
      if (!success) {
        MessageScreen.getInstance().showMessage(display, view, "Ett fel inträffade - var god kontrollera ditt spel under \"Mina Spel - Pågående\"", 2,
            this);
      }
      super.onResult(obj, success);
    }
  }

  public void commandAction(final Command cmd, final Displayable d) {
    if (cmd == GraphicsResources.cmdSelect) {
      final LottoRowsScreen lrs = (LottoRowsScreen) d;
      // Values 1 to 3 map to bag-name pairs; any other value does nothing.
      switch (lrs.getSelectedValue()) {
        case 1:
          fetchBags("S5", "W5");
          break;
        case 2:
          fetchBags("S10", "W10");
          break;
        case 3:
          fetchBags("S15", "W15");
          break;
      }
    } else if (cmd == backCommand) {
      showView();
    } else if (cmd == GraphicsResources.cmdCancel) {
      showView();
    } else if (cmd == payCommand) {
      if (view instanceof LottoRowsScreen) {
        final LottoRowsScreen lrs = view;
        payWager(lrs.game);
        lrs.reset();
      }
    } else {
      super.handleCommand(cmd, d);
    }
  }

  public void run() {
    // Reshows the waiting screen every 500 ms until running is cleared; an interrupt just starts
    // the next pass.
    while (running) {
      MessageScreen.getInstance().showWaiting(display);
      try {
        Thread.sleep(500);
      } catch (final InterruptedException e) {
      }
    }
  }

  /**
   * Closing times are built on the server's date by setting only hour and minute, so their seconds
   * and milliseconds match currentTime, and after() is true only once the minute is past the
   * cutoff. Example: Saturday 16:45 still gives the product 8 bag, while 16:46 gives the product
   * 22 bag.
   */
  private BetBag chooseBag(final Vector responses, final Date currentTime) {
    final BetBag bag;
    final Calendar saturdayClosingCal = Calendar.getInstance();
    saturdayClosingCal.setTime(currentTime);
    saturdayClosingCal.set(Calendar.HOUR_OF_DAY, 16);
    saturdayClosingCal.set(Calendar.MINUTE, 45);
    final Calendar wednesdayClosingCal = Calendar.getInstance();
    wednesdayClosingCal.setTime(currentTime);
    wednesdayClosingCal.set(Calendar.HOUR_OF_DAY, 17);
    wednesdayClosingCal.set(Calendar.MINUTE, 45);
    final Calendar currentCal = Calendar.getInstance();
    currentCal.setTime(currentTime);
    // Product 8 is picked on Thursday, Friday, Saturday up to 16:45 and Wednesday after 17:45;
    // product 22 is picked on every other day and time.
    switch (currentCal.get(Calendar.DAY_OF_WEEK)) {
      case Calendar.SATURDAY:
        if (currentCal.after(saturdayClosingCal)) {
          bag = findWednesdayBag(responses);
        } else {
          bag = findSaturdayBag(responses);
        }
        break;
      case Calendar.SUNDAY:
        bag = findWednesdayBag(responses);
        break;
      case Calendar.THURSDAY:
      case Calendar.FRIDAY:
        bag = findSaturdayBag(responses);
        break;
      case Calendar.WEDNESDAY:
        if (currentCal.after(wednesdayClosingCal)) {
          bag = findSaturdayBag(responses);
        } else {
          bag = findWednesdayBag(responses);
        }
        break;
      case Calendar.MONDAY:
      case Calendar.TUESDAY:
        bag = findWednesdayBag(responses);
        break;
      // Reached only if DAY_OF_WEEK falls outside the seven named days; the error text logs the
      // server time and both cutoffs.
      default:
        final String errorMessage = "Ambiguous time data - Server time = " + currentTime + "\nSaturday close = " + saturdayClosingCal.getTime()
            + "\nWednesday close = " + wednesdayClosingCal.getTime();
        ConsoleLog.warn(errorMessage);
        throw new RuntimeException(errorMessage);
    }
    return bag;
  }

  private BetBag findWednesdayBag(final Vector responses) {
    return findBagById(responses, 22);
  }

  private BetBag findSaturdayBag(final Vector responses) {
    return findBagById(responses, 8);
  }

  /**
   * Returns the first bag with the given product id, or null when none matches.
   */
  private BetBag findBagById(final Vector responses, final int productId) {
    for (int i = 0; i < responses.size(); i++) {
      final Object elem = responses.elementAt(i);
      if (elem instanceof BetBag) {
        final BetBag bag = (BetBag) elem;
        if (bag.productId == productId)
          return bag;
      }
    }
    return null;
  }

  /**
   * Each entry is split at its first comma: "S5,123" gives name "S5" and id 123. An entry without
   * a comma makes substring throw, and an unknown name throws RuntimeException.
   */
  private int bagIdFor(final String bagName) {
    for (int i = 0; i < bagEntries.length; i++) {
      final String entry = bagEntries[i];
      final String name = entry.substring(0, entry.indexOf(","));
      final int id = Integer.parseInt(entry.substring(entry.indexOf(",") + 1));
      if (name != null && name.equals(bagName)) {
        return id;
      }
    }
    throw new RuntimeException("Could not find product id for bag = " + bagName);
  }

  private void showBag(final BetBag bag) {
    state = 2;
    setupCommands(view);
    view.setGame(bag, state);
    display.setCurrent(view);
  }

  /**
   * The discount wording is used only when bonusAmount is present and not "0.00" or "0"; the
   * four-letter markers are replaced with formatted amounts. An offer adds a line naming its
   * product.
   */
  private void showPaymentConfirmation(final PayWagerResponse rsp, final BetBag bag, final Campaign offer) {
    state = 4;
    setupCommands(view);
    String message = "";
    if (rsp.bonusAmount != null && rsp.bonusAmount.equals("0.00") == false && rsp.bonusAmount.equals("0") == false) {
      message = "Du deltar med spel för QQQQ\nRabatt WWWW\nDu har betalat ZZZZ";
      message = AppUtils.replaceAll(message, "QQQQ", AppUtils.formatKronor(bag.price));
      message = AppUtils.replaceAll(message, "WWWW", AppUtils.formatKronor(rsp.bonusAmount));
      message = AppUtils.replaceAll(message, "ZZZZ", AppUtils.formatKronor(rsp.totalPayedAmount));
      message = message
          + "\nDitt spel hittar du under Mina Spel (i menyn). Där kan du också rätta spelen. Observera att spel på Lotto och Joker inte går att annullera via mobilen.";
    } else {
      message = "Du har betalat Lotto med Joker för ZZZZ";
      message = AppUtils.replaceAll(message, "ZZZZ", AppUtils.formatKronor(rsp.totalPayedAmount));
      message = message
          + "\nDitt spel hittar du under Mina Spel (i menyn). Där kan du också rätta spelen. Observera att spel på Lotto och Joker inte går att annullera via mobilen.";
    }

    if (offer != null) {
      message += "\n\nDu har ett nytt erbjudande på spelet " + AppUtils.productName(offer.productId);
    }
    MessageScreen.getInstance().showPlain(display, view, message, 2, this);
  }

  private void showPaymentConfirmation(final PayWagerResponse rsp, final BetBag bag) {
    showPaymentConfirmation(rsp, bag, null);
  }

  /**
   * The waiting thread starts before the send; if sendRequest returns false, clearing running ends
   * that thread's loop.
   */
  private void fetchGuide() {
    running = true;
    new Thread(this).start();

    if (!ServerGateway.getInstance().sendRequest("<get_guide ver=\"1.0\"><guide_id>2109</guide_id></get_guide>", new ResponseParser(this)))
      running = false;
  }

  private void fetchBags(final String bag1, final String bag2) {
    state = 2;
    running = true;
    MessageScreen.getInstance().showWaiting(display);
    final ResponseParser parser = new ResponseParser(this);
    // Both names are resolved before any request is built, so an unknown name throws first.
    final String bagId1 = Integer.toString(bagIdFor(bag1));
    final String bagId2 = Integer.toString(bagIdFor(bag2));
    // The CDATA marker is a placeholder that is replaced by the bag id.
    String b1 = "<get_bag ver=\"1.0\"><bag_id><![CDATA[ BAGID ]]></bag_id></get_bag>";
    b1 = AppUtils.replaceAll(b1, "<![CDATA[ BAGID ]]>", bagId1);
    String b2 = "<get_bag ver=\"1.0\"><bag_id><![CDATA[ BAGID ]]></bag_id></get_bag>";
    b2 = AppUtils.replaceAll(b2, "<![CDATA[ BAGID ]]>", bagId2);
    // Get rounds for product
    String request = "<get_rounds ver=\"1.0\"><product_id><![CDATA[ ROUNDID ]]></product_id></get_rounds>";
    request = AppUtils.replaceAll(request, "<![CDATA[ ROUNDID ]]>", Integer.toString(8));
    request = request + AppUtils.replaceAll("<get_rounds ver=\"1.0\"><product_id><![CDATA[ ROUNDID ]]></product_id></get_rounds>", "<![CDATA[ ROUNDID ]]>",
        Integer.toString(22));
    // One send carries the second bag, the first bag and round requests for products 8 and 22; the
    // replies come back together to onResult.
    final String allRequests = b2 + b1 + request;
    if (!ServerGateway.getInstance().sendRequest(allRequests, parser))
      running = false;
  }

  private void payWager(final BetBag bag) {
    // State 3 is set before the login check, so a login that finishes in this state replays the
    // pay command.
    state = 3;
    if (ServerGateway.getInstance().customer == null) {
      LoginScreen.getInstance().show(display, view, this);
    } else {
      // Ignores a second payment while one is outstanding.
      if (running)
        return;
      running = true;
      MessageScreen.getInstance().showWaiting(display);
      final ResponseParser parser = new ResponseParser(this);
      final StringBuffer buff = new StringBuffer();
      buff.append("<pay_wager ver=\"1.0\">");
      buff.append(bag.toXml());
      buff.append("</pay_wager>");
      if (!ServerGateway.getInstance().sendToHandler(buff.toString(), parser))
        running = false;
    }
  }

}

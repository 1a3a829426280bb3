/*
 * Drives the screen for one scratch ticket and its follow-up heads-or-tails doubling card. A byte
 * state tracks the flow: 0 an unbought default ticket, 1 awaiting the purchase answer, 2 showing
 * the purchase message, 3 ready to scratch, 4 scratching begun, 5 doubling card ready, 6 doubling
 * scratch begun, 7 final win message. setupCard and setupDoubleCard install a new animator canvas
 * and command set, commandAction and keyPressed advance the flow, and onResult reacts to
 * MessageScreen answers according to the current state. The ticket, animator, message and most
 * commands are inherited from StatusScreen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class TiaCardScreen extends StatusScreen implements Callback
{
    private final Command doubleCommand = new Command("Dubblera", Command.SCREEN, 1);

    private final Command checkWinCommand = new Command("Vann jag?", Command.SCREEN, 1);
    private final Command scratchCommand = new Command("Autoskrap", Command.SCREEN, 1);

    private final Command scratchHeadsCommand = new Command("Autoskrap", Command.SCREEN, 1);
    private final Command checkWinAfterScratchCommand = new Command("Vann jag?", Command.SCREEN, 1);

    /**
     * Read by onResult to decide what a closed MessageScreen means, and by keyPressed to gate the
     * number keys and the first-scratch command swap.
     */
    private byte state = 0;

    public TiaCardScreen(WagerScreen session, Display display, ScratchGameInfo gameInfo, Image[] images)
    {
        super(session, display, gameInfo, images);
    }

    private final void setupCard(DrawInfo ticket)
    {
        stopRepainting();

        // Dropping both references before System.gc() leaves the previous canvas unreachable, so
        // its memory can be reclaimed before the new canvas is allocated.
        this.ticket = null;
        animator = null;

        System.gc();

        BetTicketCanvas canvas = new BetTicketCanvas(getWidth(), getHeight(), ticket, gameInfo, images);

        this.ticket = ticket;
        animator = canvas;

        message = "";

        removeCommand(scratchCommand);
        removeCommand(planCommand);
        removeCommand(checkWinCommand);
        removeCommand(confirmCommand);
        removeCommand(buyTicketCommand);
        removeCommand(okCommand);

        // A default ticket offers buying and the prize plan in state 0; any other ticket is ready
        // to scratch in state 3.
        if (ticket.isDefault)
        {
            state = 0;

            addCommand(buyTicketCommand);
            addCommand(planCommand);
        }
        else
        {
            state = 3;
            addCommand(scratchCommand);

            addCommand(planCommand);
        }

        startRepainting(40);
    }

    public final void onTicketChanged(final DrawInfo ticket)
    {
        setupCard(ticket);

        this.display.setCurrent(this);

        // An already opened ticket skips scratching and goes straight to the reveal and the double
        // offer.
        if (ticket.isOpen)
        {
            enableDoubleChoice();
        }
    }

    private final void setupDoubleCard(DrawInfo ticket)
    {
        stopRepainting();

        this.ticket = null;
        animator = null;

        System.gc();

        // Same teardown as setupCard, but builds a BoardPanel for the heads-or-tails card and
        // enters state 5.
        BoardPanel canvas = new BoardPanel(getWidth(), getHeight(), ticket, gameInfo, images);

        this.ticket = ticket;
        animator = canvas;

        message = "";

        state = 5;

        removeCommand(planCommand);
        removeCommand(doubleCommand);

        addCommand(scratchHeadsCommand);
        addCommand(planCommand);

        startRepainting(40);
    }

    private final void showDoubleCard(DrawInfo ticket)
    {
        setupDoubleCard(ticket);

        this.display.setCurrent(this);

        // An opened doubling ticket shows its outcome at once instead of waiting to be scratched.
        if (ticket.isOpen)
        {
            showDoubleResult();
        }
    }

    /**
     * Even ticket ids count as KRONA doublings; for example id 4 gives true and id 5 gives false.
     */
    public final static boolean isKronaDoubling(DrawInfo info)
    {
        if ((info.ticketId % 2) == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * A ticket counts as doubled only when its row index is exactly 1.
     */
    public final static boolean isDoubled(DrawInfo info)
    {
        if (info.rowIndex == 1)
        {
            return true;
        }

        return false;
    }

    /**
     * @return 0 = KRONA, 1 = KLAVE
     */
    public final static int getHeadsTailsResult(DrawInfo info)
    {
        // The result is 0 when isKronaDoubling and isDoubled agree and 1 when they differ; for
        // example id 4 with row 1 gives 0, id 5 with row 1 gives 1, and id 5 with row 0 gives 0.
        if (isKronaDoubling(info))
        {
            if (isDoubled(info))
            {
                return 0;
            }

            return 1;
        }

        if (isDoubled(info))
        {
            return 1;
        }

        return 0;
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c.equals(buyTicketCommand))
        {
            // check user account
            Customer customer = ServerGateway.getInstance().customer;

            // Without a logged-in customer, the login screen is shown and no purchase is offered
            // yet.
            if (customer == null)
            {
                LoginScreen.getInstance().show(display, this, session);

                return;
            }

            StringBuffer message = new StringBuffer();
            message.append("Du vill betala en Tia-lott för 10 kr.");
            message.append(" Observera att köpt lott inte går att annullera.");

            MessageScreen.getInstance().show(display, null, message.toString(), "Köp", "Avbryt", this);

            // State 1 tells onResult that the next MessageScreen answer is the purchase decision.
            state = 1;
        }
        else if (c.equals(planCommand))
        {
            session.showPrizePlan();
        }
        else if (c.equals(scratchCommand))
        {
            // Auto-scratch finishes the path with false as its flag, then swaps in the check-win
            // command.
            animator.finishPath(false);
            removeCommand(scratchCommand);
            addCommand(checkWinCommand);
        }
        else if (c.equals(checkWinCommand))
        {
            enableDoubleChoice();
        }
        else if (c.equals(scratchHeadsCommand))
        {
            animator.finishPath(false);
            removeCommand(scratchHeadsCommand);
            addCommand(checkWinAfterScratchCommand);
        }
        else if (c.equals(checkWinAfterScratchCommand))
        {
            showDoubleResult();
        }
        else if (c.equals(okCommand))
        {
            showWinMessage();
        }
        else if (c.equals(confirmCommand))
        {
            session.showUnpaidCard();
        }
        else if (c.equals(doubleCommand))
        {
            // Any Throwable from building the doubling card is logged and shown as a message
            // instead of propagating.
            try
            {
                showDoubleCard(ticket);
            }
            catch (Throwable t)
            {
                ConsoleLog.error("Problem with showHeadsTails() " + t.getMessage());

                MessageScreen.getInstance().showMessage(this.display, d, "Problem with showHeadsTails() " + t.toString(), 2, null);
            }
        }
        else
        {
            session.commandAction(c, d);
        }
    }

    public final void onResult(Object source, boolean result)
    {
        // Answers count only when they come from the shared MessageScreen, and what they mean
        // depends on the state set when that message was shown.
        if ((source == MessageScreen.getInstance()) && (state == 1))
        {
            // In state 1, confirming calls requestLogin on the session, while cancelling returns
            // to the unpaid card.
            if (result)
            {
                session.requestLogin();
            }
            else
            {
                session.showUnpaidCard();

                return;
            }
        }
        else if ((source == MessageScreen.getInstance()) && (state == 2))
        {
            // Closing the purchase message leaves the bought ticket ready to scratch.
            state = 3;

            return;
        }
        else if ((source == MessageScreen.getInstance()) && (state == 7))
        {
            session.showUnpaidCard();

            return;
        }
    }

    public final void onTicketMessage(DrawInfo ticket, String message)
    {
        setupCard(ticket);

        StringBuffer s = new StringBuffer();

        // A discount line is shown only when bonusAmount is present and is neither "0.00" nor "0";
        // otherwise the plain payment text is used.
        if ((ticket.bonusAmount != null) && (!ticket.bonusAmount.equals("0.00")) && (!ticket.bonusAmount.equals("0")))
        {
            s.append("Du deltar med spel för 10 kr\n");
            s.append("Rabatt ").append(ticket.bonusAmount).append(" kr\n");
            s.append("Du har betalat ").append(ticket.totalPaid).append("\n\n");
        }
        else
        {
            s.append("Du har betalat en Tia-lott för 10 kr. Pengarna har dragits från ditt spelkonto.\n\n");
        }

        s.append("Vid vinst ges möjlighet att skrapa KRONA/KLAVE för chans att dubbla vinsten\n\n");
        s.append("Lottens kontrollnr är ").append(ticket.label).append(".").append(message);

        MessageScreen.getInstance().show(display, this, s.toString(), "Ok", "", this);

        // State 2 makes onResult move to state 3 when this message is closed.
        state = 2;
    }

    public final void onTicketBought(DrawInfo ticket)
    {
        onTicketChanged(ticket);

        state = 3;
    }

    public final void showWinMessage()
    {
        // State 7 makes onResult return to the unpaid card when this message is closed.
        state = 7;

        String message = "\nTyvärr ingen vinst.";

        if (ticket.hasDraw())
        {
            String prefix = "<red><b>Grattis!</b></red>\n";

            // A draw value of 1 takes precedence over the high-win label, which needs a total of
            // at least 10000.
            if (ticket.getDrawValue() == 1)
            {
                prefix = "<red><b>STJÄRNVINST!</b></red>\nGrattis! ";
            }
            else if (ticket.totalWin >= 10000)
            {
                prefix = "<red><b>HÖGVINST!</b></red>\nGrattis! ";
            }

            message = prefix + "Du vann totalt " + AppUtils.formatKronor("" + ticket.totalWin) + "! Vinsten är nu insatt på ditt spelkonto.";
        }

        MessageScreen.getInstance().showPlain(display, this, message, 2, this);
    }

    public final void enableDoubleChoice()
    {
        // Stops the animation, hides the animator and finishes its path with true before firing
        // onPathEnd; showDoubleResult uses the same sequence.
        animator.stopPath();
        animator.visible = false;
        animator.finishPath(true);
        animator.onPathEnd();

        removeCommand(scratchCommand);
        removeCommand(checkWinCommand);

        // A losing ticket is claimed at once and offers only OK, which leads to showWinMessage.
        if (!ticket.hasDraw())
        {
            message = "\nTyvärr ingen vinst.";

            session.claimWin(ticket);

            addCommand(okCommand);

            return;
        }

        // The prize shown here comes from gameInfo.symbolIds at the ticket's drawIndex, not from
        // totalWin as in showWinMessage.
        int win = this.gameInfo.symbolIds[this.ticket.drawIndex];

        message = "";

        if (ticket.getDrawValue() == 1)
        {
            message = "STJÄRNVINST!";
        }
        else if (win >= 10000)
        {
            message = "HÖGVINST!";
        }
        else
        {
            message = "Vinst " + AppUtils.formatKronor("" + win) + "!";
        }

        message = "Grattis! " + message + "\nNu kan du dubbla din vinst!";

        addCommand(this.doubleCommand);
    }

    public final void showDoubleResult()
    {
        animator.stopPath();
        animator.visible = false;
        animator.finishPath(true);
        animator.onPathEnd();

        if (!ticket.isOpen)
        {
            session.claimWin(ticket);
        }

        removeCommand(scratchHeadsCommand);
        removeCommand(checkWinAfterScratchCommand);

        addCommand(okCommand);

        String c = "KRONA";

        // The coin side comes from getHeadsTailsResult and the wording from isDoubled, so ticket
        // id 4 with row 0 reports KLAVE without doubling.
        if (getHeadsTailsResult(ticket) == 1)
        {
            c = "KLAVE";
        }

        if (isDoubled(ticket))
        {
            message = c + " dubblerade din vinst!";
        }
        else
        {
            message = c + " dubblerade inte din vinst.";
        }
    }

    public final void keyPressed(int key)
    {
        this.animator.handleKey(key);

        // Number keys are ignored in state 0; keys 1 to 9 select path indexes 0 to 8 and key 0
        // selects index 9, each followed by one step.
        if ((key >= KEY_NUM1) && (key <= KEY_NUM9) && (state != 0))
        {
            int index = key - KEY_NUM1;

            animator.goToIndex(index);

            animator.step();
        }
        else if ((key == KEY_NUM0) && (state != 0))
        {
            animator.goToIndex(9);

            animator.step();
        }
        else if (!animator.idle && (state == 3))
        {
            // The first other key that leaves the animator busy counts as manual scratching: state
            // 3 becomes 4 and 5 becomes 6, and the auto-scratch command gives way to the check-win
            // one.
            state = 4;

            removeCommand(scratchCommand);
            addCommand(checkWinCommand);
        }
        else if (!animator.idle && (state == 5))
        {
            state = 6;

            removeCommand(scratchHeadsCommand);
            addCommand(checkWinAfterScratchCommand);
        }
    }

    public final void handle(Observable o)
    {
    }
}

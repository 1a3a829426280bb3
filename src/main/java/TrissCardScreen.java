/*
 * Drives one Triss scratch card through its lifecycle: buying, scratching the ticket, revealing
 * the prize, scratching the multiplier panel and showing the final result. The ticket and the
 * animator it is drawn with are shared by every method. showTicket and showMultiplierView replace
 * them. The byte state, together with the commands currently added, decides what commands, keys
 * and dialog answers do next. The usual order is UNPAID, CONFIRM_BUY, SHOW_TICKET, UNSCRATCHED,
 * REVEAL, then SCRATCH_ALL, REVEAL_ALL and WIN_RESULT. Dialog answers come back through onResult.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class TrissCardScreen extends StatusScreen implements Callback {
    
    private final Command multiplyCommand = new Command("Multiplicera", Command.SCREEN, 1);
    
    private final Command revealCommand = new Command("Vann jag?", Command.SCREEN, 1);
    
    private final Command scratchCommand = new Command("Autoskrap", Command.SCREEN, 1);
    
    /**
     * Has the same label as scratchCommand but is a separate instance, so commandAction can tell
     * scratching the multiplier panel apart from scratching the ticket.
     */
    private final Command scratchAllCommand = new Command("Autoskrap", Command.SCREEN, 1);
    
    /**
     * Has the same label as revealCommand but is a separate instance; it ends the multiplier step
     * instead of the ticket reveal.
     */
    private final Command revealAllCommand = new Command("Vann jag?", Command.SCREEN, 1);
    
    /**
     * Current step of the card flow. The constant values are not in flow order, so compare states
     * only for equality.
     */
    private byte state = 0;
    
    private static final byte CONFIRM_BUY = 1;
    
    private static final byte UNPAID = 0;
    
    private static final byte SHOW_TICKET = 2;
    
    private static final byte UNSCRATCHED = 3;
    private static final byte REVEAL = 4;
    private static final byte SCRATCH_ALL = 5;
    private static final byte REVEAL_ALL = 6;
    private static final byte WIN_RESULT = 7;
    
    public TrissCardScreen(TrissGame session, Display display, ScratchGameInfo gameInfo,
    Image[] images) {
        super(session, display, gameInfo, images);
    }

    /**
     * Builds a fresh BoardScreen for the ticket and resets the commands to match whether the
     * ticket is paid. Repainting is stopped while the board is swapped and restarts at the end.
     */
    private final void showTicket(DrawInfo ticket) {
        stopRepainting();
        // Release the old board before the new one is built
        this.ticket = null;
        animator = null;
        
        System.gc();

        // The fields are assigned only after construction, so if building the board throws, ticket
        // and animator stay null rather than pointing at the old board.
        BoardScreen board = new BoardScreen(getWidth(), getHeight(),
        ticket, gameInfo, images);
        System.gc();

        this.ticket = ticket;
        animator = board;
        message = "";
        
        //Scratch card
        removeCommand(scratchCommand);
        // Every command this screen can add is removed first, so the resulting set depends only on
        // this ticket and not on the previous state.
        removeCommand(planCommand);
        removeCommand(revealCommand);
        removeCommand(confirmCommand);
        removeCommand(buyTicketCommand);
        removeCommand(okCommand);
        removeCommand(multiplyCommand);
        removeCommand(scratchAllCommand);
        removeCommand(revealAllCommand);
        
        // A default ticket is an unpaid placeholder, so only buying and the prize plan are
        // offered.
        if (ticket.isDefault) {
            state = UNPAID;
            addCommand(buyTicketCommand);
            addCommand(planCommand);
        } else {
            state = UNSCRATCHED;
            addCommand(scratchCommand);
            addCommand(planCommand);
        }
        
        startRepainting(40);
    }

    /**
     * Shows the ticket and brings this screen to the front. A ticket that is already open skips
     * scratching and goes straight to the reveal.
     */
    public final void onTicketChanged(DrawInfo ticket) {
        showTicket(ticket);
        
        display.setCurrent(this);
        
        if (ticket.isOpen) {
            revealWinnings();
        }
    }

    /**
     * Same swap as showTicket, but with a MultiplierPanel, and the state moves to SCRATCH_ALL.
     */
    private final void showMultiplierView(DrawInfo ticket) {
        stopRepainting();
        // Release the old board before the new one is built
        this.ticket = null;
        animator = null;
        
        System.gc();

        MultiplierPanel multiplier = new MultiplierPanel(getWidth(), getHeight(),
        ticket, gameInfo, images);
        System.gc();

        this.ticket = ticket;
        animator = multiplier;
        message = "";
        
        state = SCRATCH_ALL;
        // planCommand is removed and added again after scratchAllCommand, so both are added in the
        // same order as in showTicket.
        removeCommand(planCommand);
        removeCommand(multiplyCommand);
        addCommand(scratchAllCommand);
        addCommand(planCommand);
        
        startRepainting(40);
    }
    
    private final void showMultiplier(DrawInfo ticket) {
        showMultiplierView(ticket);
        
        display.setCurrent(this);
        
        if (ticket.isOpen) {
            finishMultiplier();
        }
    }

    public final void commandAction(Command command, Displayable owner) {
        if (command.equals(buyTicketCommand)) {            
            // Without a logged-in customer the login screen is shown and the state stays
            // unchanged, so no purchase confirmation is pending.
            if (ServerGateway.getInstance().customer == null) {
                LoginScreen.getInstance().show(display, this, session);
            } else {    
                MessageScreen.getInstance().show(display, null, "Du vill " +
                "betala en Triss f\u00f6r 25 kr. Observera att k\u00f6pt lott inte g\u00e5r " + 
                "att annullera.", "K\u00f6p", "Avbryt", this);
                
                // Set after the dialog is shown so that onResult reads the answer as the purchase
                // decision.
                state = CONFIRM_BUY;
            }
        } else if (command.equals(planCommand)) {
            session.showPrizePlan();
        } else if (command.equals(scratchCommand)) {
            // Finishes the scratch path, then swaps to the reveal command, as a key press that
            // starts scratching does.
            animator.finishPath(false);            
            state = REVEAL;
            removeCommand(scratchCommand);
            addCommand(revealCommand);
        } else if (command.equals(revealCommand)) {
            revealWinnings();
        } else if (command.equals(scratchAllCommand)) {
            animator.finishPath(false);            
            state = REVEAL_ALL;
            removeCommand(scratchAllCommand);
            addCommand(revealAllCommand);
        } else if (command.equals(revealAllCommand)) {
            finishMultiplier();
        } else if (command.equals(okCommand)) {
            showWinResult();
        } else if (command.equals(confirmCommand)) {
            session.showUnpaidCard();
        } else if (command.equals(multiplyCommand)) {
        	// Catching Throwable also covers errors raised while the panel is built; they are
        	// logged and shown in a dialog instead of leaving the command unhandled.
        	try {
            	showMultiplier(ticket);
            } catch (Throwable e) {
            	ConsoleLog.error("Problem with showMultiplier() " + e.getMessage());                    
                MessageScreen.getInstance().showMessage(display, owner,
                "Problem with showMultiplier() " + e.toString(), 2,
                null);
            }
        } else {
            // Commands this screen does not own are passed to the session.
            session.commandAction(command, owner);
        }
    }
    
    public final void onResult(Object info, boolean result) {
        // The MessageScreen singleton is the info for every dialog here, so the state decides
        // which dialog is being answered.
        if (info == MessageScreen.getInstance() && state == CONFIRM_BUY) {
            if (result) {
                session.requestLogin();
            } else {
                session.showUnpaidCard();
            }
        } else if (info == MessageScreen.getInstance() && state == SHOW_TICKET) {
            // Dismissing the purchase receipt lets scratching begin.
            state = UNSCRATCHED;
        } else if (info == MessageScreen.getInstance() && state == WIN_RESULT) {
            session.showUnpaidCard();
        }
    }
    
    /**
     * Shows the bought ticket, then a receipt dialog over it. The state becomes SHOW_TICKET until
     * the dialog is answered.
     */
    public final void onTicketMessage(DrawInfo ticket, String message) {        
        showTicket(ticket);
        
        StringBuffer buffer = new StringBuffer();
        
        // A null bonus, "0.00" or "0" counts as no bonus. A bonus of "5.00" instead gives the
        // three-line breakdown of price, discount and total paid.
        if (ticket.bonusAmount != null && !ticket.bonusAmount.equals("0.00")
        && !ticket.bonusAmount.equals("0")) {
            buffer.append("Du deltar med spel f\u00f6r ");
            buffer.append(ticket.wagerPrice);
            buffer.append(" kr\nRabatt ");
            buffer.append(ticket.bonusAmount);
            buffer.append(" kr\nDu har betalat ");
            buffer.append(ticket.totalPaid);
            buffer.append("\n\n");
        } else {
            buffer.append("Du har betalat en Triss f\u00f6r ");
            buffer.append(ticket.wagerPrice);
            buffer.append(" kr. Pengarna har dragits fr\u00e5n ditt " + 
            "spelkonto.\n\n");
        }
        
        buffer.append("Vid vinst ges m\u00f6jlighet att skrapa ");
        buffer.append("X-G\u00c5NGERVINSTEN f\u00f6r chans " +
        "att multiplicera vinsten\n\n");
        
        buffer.append("Lottens kontrollnr \u00e4r ");
        buffer.append(ticket.label);
        buffer.append(".");
        // The caller's message is appended directly after the period, with no separator added.
        buffer.append(message);
        
        MessageScreen.getInstance().show(display, this, buffer.toString(),
        "Ok", "", this);
        state = SHOW_TICKET;
    }
    
    /**
     * onTicketChanged may leave the state UNPAID for a default ticket; a bought ticket is forced
     * to UNSCRATCHED afterwards.
     */
    public final void onTicketBought(DrawInfo ticket) {
        onTicketChanged(ticket);
        state = UNSCRATCHED;
    }
    
    /**
     * Builds the final dialog text from the ticket's total win. Its answer reaches onResult with
     * state WIN_RESULT, which returns to the unpaid card.
     */
    public final void showWinResult() {
        state = WIN_RESULT;
        
        String message  = "\nTyv\u00e4rr ingen vinst.";
        
        if (ticket.hasDraw()) {
            int value = ticket.getDrawValue();
            if (value == 1) {
                message = "<red><b>Grattis! TV-Triss.</b></red>\nKontakta " + 
                "Kundservice p\u00e5 0000-000000 f\u00f6r mer information";
            } else if (value == 2) {
            	message = "<red><b>Grattis! M\u00e5nadskl\u00f6ver.</b></red>\n" + 
                "Kontakta Kundservice p\u00e5 0000-000000 f\u00f6r mer information";
            } else {
                // The high-win wording starts at exactly 10000: a totalWin of 9999 uses the normal
                // text, and 10000 uses the high-win text.
                if (ticket.totalWin < 10000) {
                    message = "<red><b>Grattis!</b></red>\nDu vann totalt " + 
                    AppUtils.formatKronor(ticket.totalWin + "") + "! " +
                    "Vinsten \u00e4r nu insatt p\u00e5 ditt spelkonto.";
                } else {                
                    message = "<red><b>H\u00f6gvinst!</b></red>\nGrattis! " +
                    "Du vann totalt " + AppUtils.formatKronor(ticket.totalWin
                    + "") + "! " + "Vinsten \u00e4r nu insatt p\u00e5 " + 
                    "ditt spelkonto.";
                }
            }
        }
        
        MessageScreen.getInstance().showPlain(display, this, message,
        2, this);
    }
    
    /**
     * Stops the board animation, completes it and ends its path, then sets the status message and
     * the next command from the draw.
     */
    public final void revealWinnings() {
        animator.stopPath();
        animator.visible = false;
        animator.finishPath(true);
        animator.onPathEnd();
        
        //Scratch card
        removeCommand(scratchCommand);
        removeCommand(revealCommand);
        
        // With no draw the ticket is claimed now and only OK is offered. With a draw the claim
        // waits for finishMultiplier.
        if (!ticket.hasDraw()) {
            message = "\nTyv\u00e4rr ingen vinst.";
            session.claimWin(ticket);            
            addCommand(okCommand);
        } else {
            // The base prize comes from gameInfo.symbolIds at drawIndex, not from ticket.totalWin,
            // so this message shows the amount before any multiplication.
            int prize = gameInfo.symbolIds[ticket.drawIndex];
            
            int value = ticket.getDrawValue();
            
            if (value == 1) {
                message = "TV-Triss!";
            } else if (value == 2) {
                message = "M\u00e5nadskl\u00f6ver!";
            } else {
                if (prize < 10000) {
                    message = "Vinst " + AppUtils.formatKronor(prize + "") + "!";
                } else {
                    message = "H\u00d6GVINST!";
                }
            }
            
            message = "Grattis! " + message + "\nMultiplicera din vinst!";
            addCommand(multiplyCommand);
        }
    }
    
    /**
     * Ends the multiplier step and shows the total win; the OK command then leads to
     * showWinResult.
     */
    public final void finishMultiplier() {
        animator.stopPath();
        animator.visible = false;
        animator.finishPath(true);
        
        // An already open ticket is not claimed again.
        if (!ticket.isOpen) {
            session.claimWin(ticket);
        }
        
        int value = ticket.getDrawValue();
        
        if (value == 1) {
            message = "Grattis!\nTV-Triss!";
        } else if (value == 2) {
            message = "Grattis!\nM\u00e5nadskl\u00f6ver!";
        } else {
            if (ticket.totalWin >= 10000) {
                message = "Grattis! H\u00d6GVINST!\nDu vann totalt " +
                 AppUtils.formatKronor(ticket.totalWin + "") + ".";
            } else {
                message = "Grattis! Du vann totalt " +
                 AppUtils.formatKronor(ticket.totalWin + "") + "!";
            }
        }
            
        removeCommand(scratchAllCommand);
        removeCommand(revealAllCommand);            
        addCommand(okCommand);        
    }
    
    /**
     * Forwards every key to the animator first. Digit keys also jump to a field and step it,
     * except while the card is unpaid.
     */
    public final void keyPressed(int keyCode) {
        animator.handleKey(keyCode);
        
        if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9 &&
        state != UNPAID) {
            // KEY_NUM1 to KEY_NUM9 map to indexes 0 to 8; for example, key 5 selects index 4.
            animator.goToIndex(keyCode - Canvas.KEY_NUM1);            
            animator.step();
        }
        
        // A key that set the animator moving counts as scratching started, so the auto-scratch
        // command is swapped for the matching reveal command.
        if (!animator.idle && state == UNSCRATCHED) {
            state = REVEAL;
            removeCommand(scratchCommand);
            addCommand(revealCommand);
        } else if (!animator.idle && state == SCRATCH_ALL) {
            state = REVEAL_ALL;
            removeCommand(scratchAllCommand);
            addCommand(revealAllCommand);
        }
    }
    
    public final void handle(Observable info) {
        
    }
    
}

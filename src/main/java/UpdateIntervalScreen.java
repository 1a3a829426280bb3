/*
 * Settings screen for how often the goal service updates. show loads the saved choice into
 * focusIndex; paint draws the text, four option boxes and a footnote below them. UP and DOWN move
 * focusIndex and scroll together. On its first paint the screen measures how far the footnote
 * overflows, which can let focus move past the last option so the footnote can be scrolled into
 * view. Select or FIRE stores the choice in the "interval" record and returns to the screen given
 * by returnAction.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class UpdateIntervalScreen extends BaseScreen2 implements
CommandListener {
    private Command selectCommand = new Command("Välj", Command.SCREEN,
    1);
    
    private GoalServiceController controller;
    
    /**
     * Chooses the screen saveAndClose returns to: 2 to 5 each select a view, and any other value
     * returns to the leagues.
     */
    private byte returnAction = 0;
    
    private int viewTop = 30;
    private int textWidth;
    private int marginX = 5;
    
    private String[] intervalLabels = new String[4];
    
    private int cursorY = 0;
    /**
     * Zero means the footnote overflow has not been measured yet; paint computes it while it is
     * zero.
     */
    private int extraLines = 0;
    
    public final void show(Display display, GoalServiceController controller, byte action) {
        this.display = display;
        this.controller = controller;
        returnAction = action;
        
        intervalLabels[0] = "Manuellt";
        intervalLabels[1] = "30 sek";
        intervalLabels[2] = "1 min";
        intervalLabels[3] = "3 min";

        textWidth = getContentWidth() - marginX;
        
        try {
            // The record holds the focus index as text. If it is missing or unparsable, the empty
            // catch leaves focusIndex at its previous value.
            focusIndex = Integer.parseInt(AppUtils.readRecordString(
            "interval"));
        } catch (Exception e) {}
         
        // Focus starts limited to the four options; paint may raise this limit.
        lastFocus = intervalLabels.length - 1;
        extraLines = 0;
        scrollY = 0;
        
        addCommand(selectCommand);
        setCommandListener(this);
    }
    
    public final void paint(Graphics g) {
        // Clear screen
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        GraphicsResources.drawHeader(g);
        
        // The content is drawn shifted up by scrollY, starting just below the header.
        cursorY = viewTop - scrollY;
        
        GraphicsResources.setTextColor(g, 0xffffff);
        GraphicsResources.font.drawWrappedTextAt(g, "<b>Inställningar</b>\n" +
        "Här anger du hur ofta du vill att målservicen skall " +
        "uppdateras.", marginX, cursorY, textWidth,
        4, viewTop);
        
        cursorY += GraphicsResources.font.measureHeight(
        "<b>Inställningar</b>\n" + "Här anger du hur ofta du vill att målservicen skall " +
        "uppdateras.", textWidth);
        
        GraphicsResources.font.drawWrappedTextAt(g, "Uppdateringsfrekvens:",
        marginX, cursorY, textWidth, 4,
        viewTop);
        
        cursorY += BaseScreen2.padding;
        
        g.setColor(0x000000);
        
        int x;
        for (int i = 0; i < intervalLabels.length; i++) {
            x = getWidth() - 70;            
            // Option rows scrolled up to or above viewTop are skipped so they do not draw over the
            // header.
            if (cursorY > viewTop) {                
                // Focus indexes above 3 exist only for scrolling, so the last option stays marked
                // as selected.
                if (focusIndex == i || (focusIndex > 3 &&
                i == intervalLabels.length - 1)) {
                    g.fillRect(x, cursorY, 10, 10);
                }
                
                g.drawRect(x, cursorY, 10, 10);
                
                GraphicsResources.font.drawWrappedText(g, intervalLabels[i],
                x + 14, cursorY, textWidth, 4);
            }
            
            cursorY += BaseScreen2.padding + 2;
        }
        
        GraphicsResources.font.drawWrappedText(g, "Observera att du alltid " +
        "kan uppdatera manuellt genom att gå till Meny-knappen. " +
        "Datatrafiken kostar olika beroende på ditt mobilabonnemang.",
        marginX, cursorY, textWidth, 4);
               
        if (extraLines == 0) {
            int textHeight = GraphicsResources.font.measureHeight(
            "Observera att du alltid kan uppdatera manuellt genom att gå till Meny-knappen. " +
            "Datatrafiken kostar olika beroende på ditt mobilabonnemang.", textWidth);
            int remainingHeight = getHeight() - cursorY;
            
            int extraHeight = textHeight - remainingHeight;
            // Integer division truncates. With padding 15, 40 pixels of overflow gives 40/15 + 1 =
            // 3 lines. Text that fits gives a negative or small value, which is not remeasured
            // unless the result is exactly 0.
            extraLines = (extraHeight / BaseScreen2.padding) + 1;

            if (extraLines > 3) {
                // This leaves lastFocus equal to extraLines. For example, 6 extra lines let DOWN
                // reach index 6 and scroll the footnote up.
                lastFocus += extraLines - lastFocus;
            }            
        }
    }
    
    private void saveAndClose() {
        // Scroll-only indexes are saved as the last option, so the stored value is always between
        // 0 and 3.
        if (focusIndex > 3) {
            focusIndex = 3;
        }
        AppUtils.writeRecordString("interval",
        focusIndex + "");
        
        // Go back
        if (returnAction == 2) {
            controller.showPlayGames();
        } else if (returnAction == 3) {
            controller.showLatestGoals();
        } else if (returnAction == 4) {
            controller.showMyGames();
        } else if (returnAction == 5) {
            controller.showResults();
        } else {
            controller.showLeagues();
        }
    }
    
    public final void commandAction(Command command, Displayable display) {
        if (command == selectCommand) {
            saveAndClose();
        } else if (controller != null) {
            controller.commandAction(command, display);
        }
    }

    public final void handleGameAction(int action) {
        if (action == Canvas.UP || action == Canvas.DOWN) {
            if (action == Canvas.UP) {
                if (focusIndex > 0) {
                    focusIndex--;
                    
                    // UP scrolls back one padding step, but never above the top.
                    scrollY -= BaseScreen2.padding;
                    scrollY = scrollY < 0 ? 0 : scrollY;                
                }
            } else if (action == Canvas.DOWN) {
                if (focusIndex < lastFocus) {
                    focusIndex++;
                    
                    // The top line of the list should be in focus
                    scrollY = focusIndex * BaseScreen2.padding;
                }
            }            
        } else if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            // Horizontal keys are ignored
        } else if (action == Canvas.FIRE) {
                saveAndClose();
        }

        // Repaints after every action, including the ignored horizontal keys.
        repaint();
    }
}

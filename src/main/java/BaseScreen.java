/*
 * Gives every screen one shared context: the rounds, slip, controller, display and header tabs
 * that setup stores in static fields, plus a current-screen pointer that show and showNotify keep
 * up to date. setup has to run before the first paint, since drawLabels reads the header labels
 * and tab offsets it stores. The first paint of any screen works out a shared column layout once,
 * then each paint clears the canvas and draws the tab header. drawLabels sets titleHeight, and
 * getContentY adds the screen's own offsetY to it, so content positions are only correct after a
 * paint. Screens link to a parent, and goBackTo follows that chain.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen extends BaseScreen2 {
    
    /**
     * Screen that goBackTo moves to next when it walks back up the chain.
     */
    public BaseScreen parent;
    public static BaseScreen current;
    public static BoardRow[] rounds;
    public static BettingSlip slip;
    public int screenId;
    public static int titleHeight;
    public static int columnWidth;
    public static int columns;
    public static int[] columnOffsets;
    /**
     * Set once the first paint has computed columnWidth and columnOffsets; later paints reuse
     * them.
     */
    private static boolean layoutDone = false;
    public static int bottomMargin = 0;
    public static Controller controller;
    
    /**
     * Vertical scroll added to titleHeight by getContentY.
     */
    public int offsetY = 0;
    
    private static String[] headerLabels;
    private static int[] tabOffsets;
    /**
     * Tab index shown as focused in the header; -1 means no tab has focus, and show resets it to
     * -1.
     */
    public static int focusedIndex = -1;
    
    
    public static final BaseScreen getCurrent() {
        return BaseScreen.current;
    }
    
    /**
     * The prev argument is not used; only the id and parent link are stored.
     */
    public final void init(int screenId, BaseScreen parent, BaseScreen prev) {
        this.screenId = screenId;
        this.parent = parent;
    }
    
    public static final void setup(int columns, BoardRow[] rounds, Display display,
            BettingSlip slip, Controller controller,
            String[] headerLabels, int[] tabOffsets) {
        BaseScreen.columns = columns;
        BaseScreen.rounds = rounds;
        BaseScreen2.display = display;
        BaseScreen.slip = slip;
        BaseScreen.controller = controller;
        BaseScreen.headerLabels = headerLabels;
        BaseScreen.tabOffsets = tabOffsets;
    }

    /**
     * refresh rebuilds the content first, and restore makes this canvas the displayed one. This
     * screen becomes current in either case, and a negative focusIndex is raised to 0. In live
     * mode a pending server request is cancelled so it does not come back to a screen that is no
     * longer shown.
     */
    public void show(BaseScreen prev, boolean refresh, boolean restore) {
        if (refresh) {
            refresh();
        }   
        if (restore) {
            BaseScreen2.display.setCurrent( this );
        }
        BaseScreen.current = this;
        focusedIndex = -1;
        if (this.focusIndex<0) {
            this.focusIndex=0;
        }
        if (MixenController.liveMode && ServerGateway.getInstance().busy) {
                ServerGateway.getInstance().cancel();
        }
    }
    
	/**
	 * Keeps current correct when the display shows this canvas by some path other than show.
	 */
	public final void showNotify() {
		BaseScreen.current = this;
	}
    
    public void paint(Graphics graphics) {
        if (layoutDone == false) {
            GraphicsResources.panelWidth = this.getWidth();
            BaseScreen2.padding = GraphicsResources.fontHeight;
            columnOffsets = new int[BaseScreen.columns];
            // Worked example: width 240 with 3 columns gives columnWidth 79, pos 161 and step 80,
            // so the offsets are 0, 80 and 161 and the last column sits flush right. step divides
            // by columns-1, so at least two columns are needed.
            columnWidth = this.getWidth() / BaseScreen.columns - 1;
            int pos = this.getWidth() - columnWidth;
            int step = pos / (BaseScreen.columns-1);
            for (int i=0; i < BaseScreen.columns; ++i) {
                columnOffsets[i] = i == BaseScreen.columns-1? pos : (i*step);
            }
            layoutDone = true;
        }

        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        drawLabels( graphics, 0, this.screenId, focusedIndex );
    }
    
    private void drawLabels(Graphics graphics, int y, 
            int selectedTab, int focusedTab) {
        // Screens 130 pixels wide or less get no tab header, only a 3-pixel top margin. Wider
        // screens use a 26-pixel header for more than three labels and a 16-pixel header
        // otherwise, each with 3 pixels of spacing added after drawing.
        if (PaymentScreen.screenWidth > 130) {
            if (headerLabels.length > 3) {
                titleHeight = 26;
            } else {
                titleHeight = 16;
            }
            GraphicsResources.drawTabsSelected( graphics, y, titleHeight,
                    55, headerLabels, tabOffsets,
                    selectedTab, focusedTab );
            titleHeight+=3;
        } else {
            titleHeight = 3;
        }
    }

    public final int getContentY() {
        return titleHeight + offsetY;
    }
    
    public abstract void refresh();

    /**
     * Starts at the current screen and follows parent links for at most columns steps. It shows
     * and repaints the first screen whose id matches, without refreshing it. If no screen matches
     * within that many steps, nothing happens.
     */
    public final void goBackTo(int screenId) {
        BaseScreen prev = getCurrent();
        for (int x=0; x < BaseScreen.columns; ++x) {
            if (prev.screenId == screenId) {
                prev.show( this, false , true );
                prev.repaint();
                return;
            }
            prev = prev.parent;
        }
    }

}

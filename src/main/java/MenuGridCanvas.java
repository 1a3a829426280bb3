/*
 * Grid menu screen with one icon per available function. Selection moves with game actions and is
 * activated by FIRE or the select command. The constructor lists each function id for which
 * AppUtils.hasFunc returns false, adds an upgrade entry when versionStatus exceeds 1, and adds the
 * matching commands. paint lays out the icons left to right in wrapping rows, and drawItem records
 * each icon's bottom edge in itemBottoms. handleGameAction uses those bottoms to change scrollY so
 * the selected icon stays visible. Activated items and commands are passed on to the midlet.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuGridCanvas extends BaseScreen2 implements CommandListener {
	private static final int ID_UPGRADE = 507;
	private static final int ID_BECOME_CUSTOMER = 500;
	private static final int ID_RECOMMEND = 504;
	private static final int ID_INFO = 503;
	private static final int ID_TRANSFER = 501;
	private static final int ID_GOAL_SERVICE = 506;
	private static final int ID_MY_GAMES = 502;
	private static final int ID_GAME_TIP = 508;
	private static final int MARGIN = 5;
	private int[] itemBottoms;
	private int[] itemIds;
	private int selectedIndex = 0;
	private SvenskaSpelMidlet midlet;
	private int contentTop;
	public static final Command systemInfoCommand;
	private final Command selectCommand = new Command("V\u00e4lj", Command.SCREEN, 1);
	private final Command gameTipCommand = new Command("Speltips", Command.SCREEN, 4);

	public MenuGridCanvas(Display d, SvenskaSpelMidlet midlet) {
		this.display = d;
		this.midlet = midlet;
		setCommandListener(this);
		Vector v = new Vector();
		// An entry is listed only when hasFunc returns false for its id. The commands below use
		// the same tests, so the grid and the command menu offer the same functions.
		if (!AppUtils.hasFunc(ID_MY_GAMES)) {
			v.addElement(new Integer(ID_MY_GAMES));
		}
		if (!AppUtils.hasFunc(ID_TRANSFER)) {
			v.addElement(new Integer(ID_TRANSFER));
		}
		if (!AppUtils.hasFunc(ID_INFO)) {
			v.addElement(new Integer(ID_INFO));
		}
		if (!AppUtils.hasFunc(ID_RECOMMEND)) {
			v.addElement(new Integer(ID_RECOMMEND));
		}
		if (!AppUtils.hasFunc(ID_GAME_TIP)) {
			v.addElement(new Integer(ID_GAME_TIP));
		}
		
		if(AppUtils.versionStatus > 1) {
			v.addElement(new Integer(ID_UPGRADE));
		}
		
		// lastFocus is the last item index; paint uses lastFocus+1 as the scrollbar page count.
		lastFocus = v.size()-1;
		// itemBottoms is filled in during paint, so scrolling uses positions from the most recent
		// paint.
		itemBottoms = new int[v.size()];
		itemIds = new int[v.size()];
		for (int i = 0; i < v.size(); i++) {
			itemIds[i] = ((Integer) (v.elementAt(i))).intValue();
		}
		addCommand(selectCommand);
		addCommand(GraphicsResources.cmdBack);
		if (!AppUtils.hasFunc(ID_MY_GAMES)) {
			addCommand(GraphicsResources.cmdMyGames);
		}
		if (!AppUtils.hasFunc(ID_TRANSFER)) {
			addCommand(GraphicsResources.cmdTransfer);
		}
		if (!AppUtils.hasFunc(ID_INFO)) {
			addCommand(GraphicsResources.cmdAbout);
		}
		if (!AppUtils.hasFunc(ID_RECOMMEND)) {
			addCommand(GraphicsResources.cmdRecommend);
		}
		if (!AppUtils.hasFunc(ID_GAME_TIP)) {
			addCommand(gameTipCommand);
		}
		if(AppUtils.versionStatus > 1) {
			addCommand(GraphicsResources.cmdNewVersion);
		}
		addCommand(systemInfoCommand);
	}
	
	public void show() {
		display.setCurrent(this);
		repaint();
	}
	
	public void paint(Graphics g) {
		paintFrame(g);
		// Content starts two font lines down. The clip leaves out the scrollbar column so icons
		// never draw over it.
		contentTop = GraphicsResources.fontHeight*2;
		g.setClip(0, contentTop, getWidth() - scrollbar.barWidth,
				getHeight());
		// Icons start 3 pixels below the content top and move up by scrollY.
		int startTop = contentTop + 3 - scrollY;
		int startLeft = MARGIN;
		Boundary start = new Boundary(startLeft, startTop);

		for (int i = 0; i < itemIds.length; i++) {
			// drawItem returns the start point for the next icon, which chains the layout from one
			// icon to the next.
			start = drawItem(g, itemImage(itemIdAt(i)), start, i);
		}

		// The clip is switched to the scrollbar column before the scrollbar is painted.
		g.setClip(getWidth() - scrollbar.barWidth, contentTop,
				scrollbar.barWidth, getHeight());
		scrollbar.setPageCount(lastFocus+1);
		scrollbar.setPosition(selectedIndex);
		int h = getHeight()-contentTop-padding;
		scrollbar.paint(g, contentTop, h, getWidth());
	}

	public void handleGameAction(int action) {
		switch (action) {
		case Canvas.UP:
		case Canvas.LEFT:
			// Moving back reduces scrollY by the gap between the screen height and the item's
			// bottom plus 6. With height 200 and bottom 120, scrollY drops by 74, then is clamped
			// at 0.
			if (selectedIndex > 0) {
				selectedIndex--;
				if (selectedIndex < itemBottoms.length) {
					scrollY -= getHeight()
							- (itemBottoms[selectedIndex] + 6);
				}
				if (scrollY <= 0) {
					scrollY = 0;
				}
			}
			break;
		case Canvas.DOWN:
		case Canvas.RIGHT:
			// Moving forward scrolls only when the item's bottom plus 6 reaches the screen height,
			// and only by the overshoot. With bottom 230 and height 200, scrollY grows by 36.
			if (selectedIndex < itemBottoms.length - 1) {
				selectedIndex++;
				if (itemBottoms[selectedIndex] + 6 >= getHeight()) {
					scrollY += itemBottoms[selectedIndex] + 6
							- getHeight();
				}
			}
			break;
		case Canvas.FIRE:
			activateItem();
			break;
		}
		// Every action repaints, including actions not handled above.
		repaint();
	}

	public void activateItem() {
		// Ids with no case here, including ID_BECOME_CUSTOMER and -1, act as Back. ID_RECOMMEND
		// does nothing when hasFunc is true for it.
		switch (itemIdAt(selectedIndex)) {
		case ID_MY_GAMES:
			midlet.showMyGames();
			return;
		case ID_TRANSFER:
			midlet.showTransfer();
			return;
		case ID_INFO:
			GuideScreen.getInstance().show(display, this);
			return;
		case ID_RECOMMEND:
			if(!AppUtils.hasFunc(ID_RECOMMEND)) {
				midlet.showTipFriend();
				return;
			}
			break;
		case ID_GOAL_SERVICE:
			midlet.showGoalService();
			return;
		case ID_GAME_TIP:
			midlet.showGameTip();
			return;
		case ID_UPGRADE:
			midlet.showUpgrade(this);
			return;
		default:
			commandAction(GraphicsResources.cmdBack, this);
		}
	}

	/**
	 * ID_BECOME_CUSTOMER gets a new 58x52 image with image 21 drawn 5 pixels from the left. Ids
	 * without an icon return null.
	 */
	private Image itemImage(int id) {
		switch (id) {
		case ID_MY_GAMES:
			return GraphicsResources.getImage(23);
		case ID_BECOME_CUSTOMER:
			Image img = Image.createImage(58, 52);
			Graphics g = img.getGraphics();
			g.drawImage(GraphicsResources.getImage(21), 5, 0,
					Graphics.TOP | Graphics.LEFT);
			return img;
		case ID_RECOMMEND:
			if(!AppUtils.hasFunc(ID_RECOMMEND)) {
				return GraphicsResources.getImage(26);
			}
			break;
		case ID_INFO:
			return GraphicsResources.getImage(25);
		case ID_TRANSFER:
			return GraphicsResources.getImage(24);
		case ID_GOAL_SERVICE:
			return GraphicsResources.getImage(22);
		case ID_UPGRADE:
			return GraphicsResources.getImage(27);
		case ID_GAME_TIP:
			return GraphicsResources.getImage(47);
		}
		return null;
	}

	private int itemIdAt(int index) {
	    // Returns -1 only when index is larger than the array length.
	    if(index > itemIds.length) {
	        return -1;
	    }
		return itemIds[index];
	}

	public void commandAction(Command c, Displayable s) {
		if (c == GraphicsResources.cmdBack) {
			// Back is sent to the midlet as the Home command. Commands not matched here go to the
			// midlet unchanged.
			midlet.commandAction(GraphicsResources.cmdHome, s);
		} else if(c == systemInfoCommand) {
			openSystemInfo();
		} else if (c == selectCommand) {
			activateItem();
		} else if (c == gameTipCommand) {
			midlet.showGameTip();
		} else {
			midlet.commandAction(c, s);
		}
	}

	/**
	 * w is the width between the two margins of MARGIN+3, not counting the scrollbar. The row is
	 * split into tiles columns of w/tiles pixels each. With width 176, barWidth 6 and a 48-pixel
	 * icon: w=154, tiles=3, column 51. The first icon moves to x=9. The next x is 9+51+3=63, and
	 * the one after is 117. Since 117+48 exceeds 162, that icon wraps to x=9, one icon height plus
	 * 3 lower.
	 */
	private Boundary drawItem(Graphics g, Image img, Boundary start, int i) {
		if (img == null)
			return null;
		int x = start.xStart;
		int y = start.yStart;
		int w = getWidth() - scrollbar.barWidth - (MARGIN + 3) * 2;
		int tiles = w / (img.getWidth() + 3);
		if (x + img.getWidth() > MARGIN+3 + w) {
			x = (MARGIN+3 + w / tiles / 2) - img.getWidth() / 2;
			y += img.getHeight() + 3;
		} else if (x < (MARGIN+3 + w / tiles) - img.getWidth() / 2) {
			x = (MARGIN+3 + w / tiles / 2) - img.getWidth() / 2;
		}
		g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		if (i == selectedIndex) {
			drawFrame(g, x, y, img.getWidth(), img.getHeight());
		}
		// Stores this icon's bottom edge for the scroll steps in handleGameAction.
		itemBottoms[i] = y + img.getHeight();
		x += w / tiles;
		// When an icon plus its 3-pixel gap fills the whole column, 3 more pixels are added to
		// keep neighbouring icons apart.
		if (img.getWidth() + 3 >= w / tiles) {
			x += 3;
		}
		return new Boundary(x, y);
	}
	
	private void drawFrame(Graphics g, int x, int y, int w, int h) {
		// Two nested rectangles, one pixel apart, make a 2-pixel red frame around the selected
		// icon.
		GraphicsResources.drawRectColored(g, x, y, w, h, 0xCC0000);
		GraphicsResources.drawRectColored(g, x-1, y-1, w+2, h+2, 0xCC0000);
	}
	
	private void openSystemInfo() {
		// A new info screen is built on every call.
		display.setCurrent(new MidletInfoScreen(
				display, midlet, midlet, this));
	}
	
	static {
		systemInfoCommand = new Command("System Info", Command.SCREEN, 9);
	}
}

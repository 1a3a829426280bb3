/*
 * Shows a scrollable tree of games from a polling model, with mode 0 to 4 choosing which model
 * list is drawn. show() sets the title and mode, builds the soft-key commands and starts a
 * 2-second tick thread that refreshes the clock text, toggles a blink flag, plays a sound on new
 * events and repaints. paint() draws tabs or a title header, renders each node through a shared
 * Counter, then a scrollbar and a footer. Key handling moves focus over rows, with focus -1
 * meaning the tab row, and keeps scrollY at or below zero. Commands and tab selection hand
 * navigation to the controller.
 */
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameListScreen
extends BaseScreen2 implements Callback, CommandListener
{

	/**
	 * Picks the list in getCurrentItems (0 active, 1 product, 2 latest results, 3 history, 4
	 * previous) and also indexes the four tabs; mode 4 shows only Back.
	 */
	private byte mode = 0;
	/**
	 * The running tick loop continues only while this field still refers to it, so nulling or
	 * replacing the field ends the old loop after its current sleep.
	 */
	private Thread updateThread = new Thread();
	private Command sportCommand = new Command ("Sport/Liga", Command.SCREEN, 1);
	private Command productCommand = new Command ("Per produkt", Command.SCREEN, 2);
	private Command lateGoalsCommand = new Command ("Sen. m\u00e5len", Command.SCREEN, 3);
	private Command myGamesCommand = new Command ("Mina spel", Command.SCREEN, 4);
	private Command refreshCommand = new Command ("Uppdatera", Command.SCREEN, 5);
	private Command leaguesCommand = new Command ("V\u00e4lj ligor", Command.SCREEN, 6);
	private Command yesterdayResultsCommand = new Command ("Resultat ig\u00e5r", Command.SCREEN, 7);
	private Command settingsCommand = new Command ("Inst\u00e4llningar", Command.SCREEN, 8);

	private String time;
	private String updatedAt = "10:23:30";
	private String title;
	private GameEventPoller model;
	private GoalServiceController controller;
	private boolean blinkPhase = false;
	/**
	 * Set by the refresh command so the next paint shows the updating box before refresh() is
	 * called.
	 */
	private boolean refreshPending = false;
	public boolean soundOff = false;

	/**
	 * paint sets this to 30 when tabs are drawn, else font height plus 4; moveUp and adjustScroll
	 * treat it as the top edge of the list.
	 */
	private int headerHeight = GraphicsResources.fontHeight + 4;
	/**
	 * At 130 pixels wide or less no tabs are drawn, so mode switching is offered through commands
	 * instead.
	 */
	private boolean narrowScreen = false;
	private String[] tabLabels =
	{
		"Sport\n/Liga", "Per\nprodukt", "Sen.\nm\u00e5len", "Mina\nspel"
	};
	private int[] tabPositions =
	{
		5, 45, 85, 125
	};
	/**
	 * Tab with key focus, or -1 while focus is in the list; it is static, so every instance shares
	 * it.
	 */
	public static int selectedTab = -1;

	public GameListScreen (GameEventPoller model, GoalServiceController controller)
	{
		super();
		this.model = model;
		this.controller = controller;
		narrowScreen = getWidth() <= 130;
	}

	public final void show (Display display, String title, byte mode)
	{
		this.title = title;
		this.mode = mode;
		super.display = display;
		TreeNode.setMode (mode);
		resetScroll();

		if (mode == 4)
		{
			addCommand (GraphicsResources.cmdBack);
			removeCommand (leaguesCommand);
			removeCommand (yesterdayResultsCommand);
			removeCommand (refreshCommand);
			removeCommand (sportCommand);
			removeCommand (myGamesCommand);
			removeCommand (productCommand);
			removeCommand (lateGoalsCommand);
		}
		else
		{
			removeCommand (GraphicsResources.cmdBack);
			addCommand (refreshCommand);
			if (mode == 0)
			{
				addCommand (leaguesCommand);
				addCommand (yesterdayResultsCommand);
			}
			else
			{
				removeCommand (leaguesCommand);
				removeCommand (yesterdayResultsCommand);
			}
			addCommand (settingsCommand);

			if (narrowScreen)
			{
				removeCommand (sportCommand);
				removeCommand (productCommand);
				removeCommand (lateGoalsCommand);
				removeCommand (myGamesCommand);
				// The four mode commands are rebuilt so the tab after the current one (wrapping
				// from 3 to 0) gets priority 0, the highest in MIDP; e.g. mode 1 gives late goals
				// priority 0, and the current mode's own command is not added.
				sportCommand = new Command ("Sport/Liga", Command.SCREEN, mode == 3 ? 0 : 1);
				productCommand = new Command ("Per produkt", Command.SCREEN, mode == 0 ? 0 : 2);
				lateGoalsCommand = new Command ("Sen. m\u00e5len", Command.SCREEN, mode == 1 ? 0 : 3);
				myGamesCommand = new Command ("Mina spel", Command.SCREEN, mode == 2 ? 0 : 4);
				if (mode != 0) addCommand (sportCommand);
				if (mode != 1) addCommand (productCommand);
				if (mode != 2) addCommand (lateGoalsCommand);
				if (mode != 3) addCommand (myGamesCommand);

			}
		}

		setCommandListener (this);

		scheduleRefresh();
	}

	private void scheduleRefresh()
	{
		// The screen tick runs every 2000 ms whatever the model's poll interval is.
		startUpdateThread (2000);

		String intervalStr = AppUtils.readRecordString ("interval");
		// Integer.parseInt throws NumberFormatException if the stored text is not a number.
		int interval = Integer.parseInt (intervalStr);
		if (interval > 0)
		{
			// Codes 1 to 3 become 30 s, 1 min and 3 min; any other positive value is passed on as
			// given, and 0 leaves the poll interval unset.
			switch (interval)
			{
				case 1:
					interval = 30*1000;
					break;
				case 2:
					interval = 60*1000;
					break;
				case 3:
					interval = 3*60*1000;
					break;
			}

			model.setPollInterval (interval);
		}
	}

	public final void refresh()
	{
		model.refreshGameEvents();
	}

	private Vector getCurrentItems()
	{
		if (mode == 1)
		{
			return model.productGames;
		}
		if (mode == 3)
		{
			return model.historyGames;
		}
		if (mode == 2)
		{
			return model.latestResults;
		}
		if (mode == 4)
		{
			return model.previousGames;
		}
		return model.activeGames;
	}

	private final void startUpdateThread (final int refreshTime)
	{
		// Assigning the field before start() makes any earlier tick thread stop at its next check.
		updateThread = new Thread()
		{
			private final int intervalMs;

			{
				intervalMs = refreshTime;
			}

			public final void run()
			{
				// Number of ticks per minute; the screen is repainted at least once a minute
				int oneMinute = 60000 / intervalMs;
				int oneMinuteCounter = 0;
				// Every tick repaints until this runs out (12 ticks, 24 s at 2000 ms), and a new
				// event resets it; after that only the minute counter repaints.
				int repaintCount = 12;
				Thread current = Thread.currentThread();
				while (updateThread == current)
				{
					// Starting from 0, the first tick reaches -1 and repaints at once; afterwards,
					// at 2000 ms, it repaints every 31 ticks (about 62 s).
					oneMinuteCounter--;
					time = model.currentTimeText();
					updatedAt = model.timeStamp;
					blinkPhase = !blinkPhase;
					// Mode 4 never plays the alert sound, but the repaint window still resets only
					// for modes below 4.
					if (model.consumeNewEvents() && mode < 4)
					{
						playAlertSound();
						repaintCount = 12;
					}

					if (model.requestCount >= 30)
					{
						// stopUpdates nulls the field, so this loop ends after its sleep; the
						// answer arrives in onResult.
						askContinueUpdates();
					}
					else if (repaintCount > 0)
					{
						repaint();
						repaintCount--;
					}
					if (oneMinuteCounter < 0)
					{
						repaint();
						oneMinuteCounter = oneMinute;
					}

					try
					{
						Thread.sleep (intervalMs);
					}
					catch (InterruptedException e)
					{
						// An interrupt does not stop the loop; only the field check does.
						e.printStackTrace();
					}
				}
			}
		};
		updateThread.start();
	}

	private void askContinueUpdates()
	{
		stopUpdates();
		MessageScreen.getInstance().show (display, null,
				"Uppdatering har gjorts 30 g\u00e5nger, vill du forts\u00e4tta?", "Ok", "Avbryt", this);
	}

	public final void stopUpdates()
	{
		updateThread = null;
		model.stopPolling();
	}

	private void playAlertSound()
	{
		if (!soundOff)
		{
			AlertType.INFO.playSound (display);
		}
	}

	public final void paint (Graphics g)
	{
		// Row count becomes the upper bound for moveDown and the scrollbar page count.
		this.lastFocus = countRows();

		g.setColor (0xffffff);
		g.fillRect (0, 0, getWidth(), getHeight());

		int listHeight = getHeight() - padding * 2;
		Counter counter;

		if (!narrowScreen && mode < 4)
		{
			GraphicsResources.drawTabsSelected (
					g, 3, 26, 40, tabLabels, tabPositions, mode, selectedTab);
			headerHeight = 30;
			listHeight = getHeight() - padding - headerHeight;
		}
		else
		{
			headerHeight = GraphicsResources.fontHeight + 4;
			GraphicsResources.setTextColor (g, 0xffffff);
			String titleText = "<b>" + title + "</b>";
			GraphicsResources.font.drawText (g, titleText, borderWidth, 0);
		}

		// Clipping below the header stops scrolled rows from drawing over the tabs or title.
		g.setClip (0, headerHeight, getWidth(), getHeight());
		// scrollY is zero or negative, so with header 30 and scrollY -40 the first row starts at y
		// = -7.
		int yp = this.scrollY + headerHeight+3;

		// Each node's render takes the running y and focus in this Counter and returns it updated
		// for the next node.
		counter = new Counter();
		counter.bottom = this.getHeight();
		counter.y = yp;
		counter.focusIndex = this.focusIndex;
		counter.blinkPhase = blinkPhase;
		for (int i=0; i<getCurrentItems().size(); i++)
		{
			TreeNode node = (TreeNode) (getCurrentItems().elementAt (i));
			// After a league selection change in mode 0 only selected nodes are drawn; countRows
			// applies the same filter, so focus indices match the drawn rows.
			if (mode == 0 && TreeNode.selectionChanged)
			{
				if (node.selected)
				{
					counter = node.render (g, getContentWidth()-3, 0, counter);
				}
			}
			else
			{
				counter = node.render (g, getContentWidth()-3, 0, counter);
			}
		}

		// Also shown for an empty list, with "Laddar spel..." instead of "Uppdaterar...".
		if (model.busy || refreshPending || getCurrentItems().size() <= 0)
		{
			int width = 80;
			int height = 20;
			int x = (getWidth()- width)/2;
			int y = getHeight()/2 - height;
			GraphicsResources.setTextColor (g, 0xffffff);
			g.fillRect (x, y, width, height);
			g.setColor (0x000000);
			g.drawRect (x, y, width, height);
			String loading = getCurrentItems().size() > 0 ? "Uppdaterar..." : "Laddar spel...";
			GraphicsResources.font.drawTextAligned (g, loading, x+width/2, y+3, Graphics.HCENTER);
		}

		scrollbar.setPageCount(this.lastFocus);
		scrollbar.setPosition(this.focusIndex);
		scrollbar.paint(g, headerHeight, listHeight, getWidth());

		GraphicsResources.setTextColor (g, 0);
		g.fillRect (0, getHeight()-padding, getWidth(), padding);

		GraphicsResources.font.drawText (g, "Tid: " + time, borderWidth, getHeight()-padding);
		String upd = "Uppdaterad: " + updatedAt;
		int width = GraphicsResources.font.textWidth (upd);
		GraphicsResources.font.drawText (g, upd, getWidth()-width, getHeight()-padding);

		if (refreshPending)
		{
			// Refreshing after the box has been drawn lets the user see the updating notice first.
			refresh();
			refreshPending = false;
		}
	}

	private void resetScroll()
	{
		this.focusIndex = 0;
		this.scrollY = 0;
	}

	private int countRows()
	{
		int total = 0;
		for (int i=0; i<getCurrentItems().size(); i++)
		{
			TreeNode node = (TreeNode) (getCurrentItems().elementAt (i));
			if (TreeNode.selectionChanged && mode <= 0 && !node.selected)
			{
				continue;
			}
			total += node.countItems();
		}

		return total;
	}

	public final void onResult (Object o, boolean result)
	{
		if (o == MessageScreen.getInstance())
		{
			// A false answer stores interval 0, so scheduleRefresh restarts only the tick thread
			// and sets no poll interval.
			model.resetRequestCount();
			display.setCurrent (this);

			if (!result)
			{
				AppUtils.writeRecordString ("interval", "0");
			}
			scheduleRefresh();
		}
		else if (o instanceof GameEventPoller)
		{
			repaint();
			display.setCurrent (this);
		}
	}

	public final void commandAction (Command cmd, Displayable displayable)
	{
		// Every command is ignored while the model is busy.
		if (model.busy)
		{
			return;
		}
		if (cmd == refreshCommand)
		{
			refreshPending = true;
			repaint();
		}
		else if (cmd == settingsCommand)
		{
			stopUpdates();
			// Settings receives mode + 1, so modes 0 to 3 arrive as 1 to 4.
			controller.showSettings ((byte) (mode + 1));
		}
		else if (cmd == sportCommand)
		{
			controller.showLeagues();
		}
		else if (cmd == myGamesCommand)
		{
			controller.showMyGames();
		}
		else if (cmd == productCommand)
		{
			controller.showPlayGames();
		}
		else if (cmd == lateGoalsCommand)
		{
			controller.showLatestGoals();
		}
		else if (cmd == yesterdayResultsCommand)
		{
			controller.showResults();
		}
		else if (cmd == leaguesCommand)
		{
			stopUpdates();
			controller.showLeagueChoice();
		}
		else if (cmd == GraphicsResources.cmdBack)
		{
			controller.showLeagues();
		}
		else if (controller != null)
		{
			controller.commandAction (cmd, displayable);
		}
	}

	public final void handleGameAction (int gameAction)
	{
		if (gameAction == Canvas.UP || gameAction == Canvas.DOWN)
		{
			int focus = this.focusIndex;
			if (gameAction == Canvas.UP)
			{
				moveUp (focus);
			}
			else if (gameAction == Canvas.DOWN)
			{
				moveDown (focus);
			}
		}
		else if (gameAction == Canvas.RIGHT && !narrowScreen && !model.busy && this.focusIndex < 0)
		{
			if (selectedTab < tabLabels.length -1)
			{
				selectedTab += 1;
			}
		}
		else if (gameAction == Canvas.LEFT && !narrowScreen && !model.busy && this.focusIndex < 0)
		{
			if (selectedTab > 0)
			{
				selectedTab -= 1;
			}
		}
		else if (gameAction == Canvas.FIRE)
		{
			if (this.focusIndex < 0)
			{
				// moveUp set selectedTab to the mode when focus entered the tab row; the
				// controller then opens the matching view.
				mode = (byte) selectedTab;
				if (mode == 0)
				{
					controller.showLeagues();
				}
				else if (mode == 3)
				{
					controller.showMyGames();
				}
				else if (mode == 1)
				{
					controller.showPlayGames();
				}
				else if (mode == 2)
				{
					controller.showLatestGoals();
				}
				selectedTab = -1;
			}
			else
			{
				TreeNode current = TreeNode.getCurrent();
				// FIRE on a row collapses an expanded node, or else expands it and collapses any
				// expanded sibling.
				if (current.expanded)
				{
					current.expanded = false;
				}
				else
				{
					TreeNode father = current.parent;
					boolean expanding = false;
					int top = current.top;
					boolean doRemoval = false;
					int updateTo = 0;
					int updateFrom = 0;

					if (father != null)
					{
						// Collapse the expanded sibling; rows above the current one shift the focus index
						Vector children = father.children;
						for (int i=0; i<children.size(); i++)
						{
							TreeNode child = (TreeNode) (children.elementAt (i));

							// The sibling after a collapsed one supplies updateTo, so updateTo
							// minus updateFrom is the collapsed sibling's height.
							if (doRemoval)
							{
								doRemoval = false;
								updateTo = child.top;
							}

							if (child.expanded)
							{
								doRemoval = true;
								updateFrom = child.top;
								int items;
								if (child instanceof MatchNode)
								{
									MatchNode matchNode = (MatchNode) child;
									// A match node counts its match items; other nodes subtract
									// one for their own row.
									items = matchNode.match.items == null ? 0 : matchNode.match.items.size();
								}
								else
								{
									items = child.countItems() - 1;
								}
								child.expanded = false;
								// expanding turns true only when an expanded sibling comes before
								// the current node, since its removed rows sit above focus; e.g. 3
								// rows removed move focus from 5 to 2.
								expanding = !expanding;

								if (expanding)
								{
									this.focusIndex -= items;
								}
							}

							if (current == child)
							{
								expanding = !expanding;
							}
						}
					}
					current.expanded = true;
					// With sibling tops 40 and 100 and padding 20, the view scrolls back by 40;
					// any positive scrollY is then folded into the node's top and reset to 0.
					int autoScroll = updateTo - updateFrom - padding;
					if (autoScroll > 0)
					{
						this.scrollY += autoScroll;
					}
					int correctedTop = top;
					if (this.scrollY > 0)
					{
						correctedTop -= this.scrollY;
						this.scrollY = 0;
					}
					adjustScroll (correctedTop, current);
				}
			}
		}
		repaint();
	}

	private void moveUp (int focus)
	{
		// Leaving row 0 puts focus on the tab row, selects the current mode's tab and scrolls to
		// the top.
		focus--;
		if (focus < 0)
		{
			this.focusIndex = -1;
			selectedTab = mode;
			this.scrollY = 0;
		}
		else
		{
			this.focusIndex = focus;
			TreeNode node = TreeNode.getPrevious();
			if (node.top < headerHeight)
			{
				// With header 30 and the previous node at top 10, scrollY rises by 20.
				this.scrollY += headerHeight - node.top;
			}
		}
		if (this.scrollY > 0)
		{
			this.scrollY = 0;
		}
	}

	private boolean moveDown (int focus)
	{
		selectedTab = -1;
		focus++;
		if (focus < this.lastFocus)
		{
			TreeNode node = TreeNode.getNext();
			// With height 200 and padding 20 the limit is 178; a row at top 170 and height 16 ends
			// at 186, so scrollY drops by 8.
			int bottom = getHeight() - (padding + 2);
			int ypos = node.top + node.rowHeight;
			// Leave three extra lines below the last match row in mode 3
			if (focus == this.lastFocus-1 && mode == 3 && node instanceof MatchNode)
			{
				ypos += (GraphicsResources.fontHeight + 2) * 3;
			}
			int delta = ypos - bottom;
			if (delta > 0)
			{
				this.scrollY -= delta;
			}
			adjustScroll (node.top, node);
			this.focusIndex = focus;
			return true;
		}

		return false;
	}

	private void adjustScroll (int top, TreeNode node)
	{
		// Scrolls up so the whole node fits above the footer, but never pushes its top above the
		// header; with limit 178, top 150 and measure 60 the shift is 32, while top 50 and measure
		// 200 are capped at 20.
		int node_measure = node.measure();
		if (top + node_measure > getHeight()-(padding+2))
		{
			int yShift = (top + node_measure) - (getHeight()-(padding+2));
			int maxShift = top - headerHeight;
			if (maxShift < yShift)
			{
				yShift = maxShift;
			}
			this.scrollY -= yShift;
			if (this.scrollY > 0) this.scrollY = 0;
		}
	}
}

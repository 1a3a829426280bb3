import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * "Välj ligor": the sport and league tree of Målservice, drawn in tree mode 5
 * with a check box per league. FIRE checks or unchecks the focused node and
 * the nodes under it; the Sport/Liga list then shows the checked leagues only.
 */
public final class LeagueChoiceScreen
extends BaseScreen2 implements CommandListener
{

	private GameEventPoller model;
	private GoalServiceController controller;
	/**
	 * The title row is one font height plus 4 pixels tall; paint clips the tree below it, and the
	 * scroll checks treat it as the top edge of the view.
	 */
	private int headerHeight = GraphicsResources.fontHeight + 4;

	public LeagueChoiceScreen (GameEventPoller model, GoalServiceController controller)
	{
		super();
		this.model = model;
		this.controller = controller;
		addCommand (GraphicsResources.cmdBack);
		setCommandListener (this);
	}

	public final void show (Display display, byte mode)
	{
		super.display = display;
		TreeNode.setMode (mode);
		// Each show starts at the first node and unscrolled, whatever the last visit left.
		this.focusIndex = 0;
		this.scrollY = 0;
		// The sports are drawn open in tree mode 5, so they are counted open
		for (int i=0; i<model.activeGames.size(); i++)
		{
			((TreeNode) model.activeGames.elementAt (i)).expanded = true;
		}
	}

	// Forgets the choice when Målservice is left, so the next tree is shown unfiltered
	public final void clear()
	{
		TreeNode.selectionChanged = false;
	}

	public final void paint (Graphics g)
	{
		g.setColor (0xffffff);
		g.fillRect (0, 0, getWidth(), getHeight());

		GraphicsResources.setTextColor (g, 0xffffff);
		GraphicsResources.font.drawText (g, "<b>V\u00e4lj ligor</b>", borderWidth, 0);

		g.setClip (0, headerHeight, getWidth(), getHeight());
		Counter counter = new Counter();
		counter.bottom = getHeight();
		// scrollY is zero or negative, so a scrolled tree starts above the header and is clipped
		// there; the extra 3 pixels separate the first row from the title.
		counter.y = this.scrollY + headerHeight + 3;
		counter.focusIndex = this.focusIndex;
		// lastFocus is recounted on every paint and holds the node count, not the last index.
		// handleGameAction's DOWN bound and FIRE guard rely on a paint having run first.
		this.lastFocus = 0;
		for (int i=0; i<model.activeGames.size(); i++)
		{
			TreeNode node = (TreeNode) (model.activeGames.elementAt (i));
			counter = node.render (g, getContentWidth()-3, 0, counter);
			this.lastFocus += node.countItems();
		}

		scrollbar.setPageCount (this.lastFocus);
		scrollbar.setPosition (this.focusIndex);
		scrollbar.paint (g, headerHeight, getHeight() - headerHeight, getWidth());
	}

	public final void handleGameAction (int gameAction)
	{
		if (gameAction == Canvas.UP && this.focusIndex > 0)
		{
			this.focusIndex--;
			TreeNode node = TreeNode.getPrevious();
			// Scroll down by exactly the part hidden under the title. With a header of 16 and a
			// node top of 10, scrollY grows by 6.
			if (node.top < headerHeight)
			{
				this.scrollY += headerHeight - node.top;
			}
		}
		else if (gameAction == Canvas.DOWN && this.focusIndex < this.lastFocus-1)
		{
			this.focusIndex++;
			TreeNode node = TreeNode.getNext();
			// This is how far the node's bottom edge is below the screen. That much is scrolled
			// away so the whole row shows.
			int overflow = node.top + node.rowHeight - getHeight();
			if (overflow > 0)
			{
				this.scrollY -= overflow;
			}
		}
		else if (gameAction == Canvas.FIRE && this.lastFocus > 0)
		{
			TreeNode node = TreeNode.getCurrent();
			// The focused node comes from the last paint, so FIRE acts on the row that was drawn
			// with the focus.
			node.setSelected (!node.selected, true);
			// A checked league keeps its sport shown in the Sport/Liga list
			for (TreeNode up = node.parent; node.selected && up != null; up = up.parent)
			{
				// Only checking walks up the tree. Unchecking a league leaves its sport and other
				// ancestors checked.
				up.selected = true;
			}
		}
		repaint();
	}

	public final void commandAction (Command cmd, Displayable displayable)
	{
		if (cmd == GraphicsResources.cmdBack)
		{
			controller.showLeagues();
		}
	}
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The start page ("Startsida"): the guide text, the games with their
 * jackpots and the open live rounds. FIRE or "V\u00e4lj" opens the focused
 * game through the midlet's entries.
 */
public final class MainScreen extends BaseScreen2 {
	private static final int MARGIN = 2;

	/** The games offered on the start page, in the order they are listed. */
	private static final int[] PRODUCTS = {1, 2, 5, 9, 16, 17, 30, 32, 42};

	private SvenskaSpelMidlet midlet;
	private String guideText;
	private Jackpot[] jackpots;

	// One entry per listed game or live round
	private int[] productIds;
	private String[] titles;
	private String[] jackpotTexts;

	public MainScreen(SvenskaSpelMidlet midlet, String guideText, int textType, NamedValue[] liveRounds, Jackpot[] jackpots) {
		this.midlet = midlet;
		this.guideText = guideText;
		// jackpots must be set before setLiveRounds, because jackpotText reads it for every game.
		// A null array fails there.
		this.jackpots = jackpots;
		setLiveRounds(liveRounds);

		addCommand(GraphicsResources.cmdGameService);
		addCommand(GraphicsResources.cmdGoalService);
		// Each optional command is added only when AppUtils.hasFunc is false for its number.
		if (!AppUtils.hasFunc(500)) {
			addCommand(GraphicsResources.cmdBecomeCustomer);
		}
		if (!AppUtils.hasFunc(502)) {
			addCommand(GraphicsResources.cmdMyGames);
		}
		if (!AppUtils.hasFunc(501)) {
			addCommand(GraphicsResources.cmdTransfer);
		}
		if (!AppUtils.hasFunc(503)) {
			addCommand(GraphicsResources.cmdAbout);
		}
		if (AppUtils.versionStatus > 1) {
			addCommand(GraphicsResources.cmdNewVersion);
		}
		addCommand(GraphicsResources.cmdExit);
		// Commands go to the midlet, which calls beforeCommand and selectCurrent on this page.
		setCommandListener(midlet);
	}

	/**
	 * Builds the entries: the games, then one entry per live round.
	 */
	public final void setLiveRounds(NamedValue[] liveRounds) {
		int liveCount = 0;
		// Null counts as no live rounds, which leaves just the games.
		if (liveRounds != null) {
			liveCount = liveRounds.length;
		}
		int count = PRODUCTS.length + liveCount;
		productIds = new int[count];
		titles = new String[count];
		jackpotTexts = new String[count];

		for (int i = 0; i < PRODUCTS.length; i++) {
			productIds[i] = PRODUCTS[i];
			titles[i] = AppUtils.productName(PRODUCTS[i]);
			jackpotTexts[i] = jackpotText(PRODUCTS[i]);
		}
		for (int i = 0; i < liveCount; i++) {
			// Every live round gets product id 132, so selectCurrent cannot tell them apart. Its
			// jackpot text stays null, so no jackpot line is drawn.
			productIds[PRODUCTS.length + i] = 132;
			titles[PRODUCTS.length + i] = AppUtils.productName(132) + ": " + liveRounds[i].name;
		}
		// There is always at least one entry per game, so lastFocus is never negative. A shorter
		// list pulls the focus back onto its last entry.
		lastFocus = count - 1;
		if (focusIndex > lastFocus) {
			focusIndex = lastFocus;
		}
	}

	/**
	 * Brings the focused entry into view and repaints.
	 */
	public final void activate() {
		scrollToFocus();
		repaint();
	}

	/**
	 * Called by the midlet before it runs a command of this page. The page
	 * has nothing to settle: the focus stays where it is.
	 */
	public final void beforeCommand() {
	}

	/**
	 * Opens the focused game through the midlet. A live round opens Live:
	 * the midlet's entry for 132 takes no round.
	 */
	public final void selectCurrent() {
		int productId = productIds[focusIndex];

		if (productId == 1) {
			midlet.setStryktipsetVisible(true);
		} else if (productId == 2) {
			midlet.setEuropatipsetVisible(true);
		} else if (productId == 30) {
			midlet.setBombenVisible(true);
		} else {
			// Games other than 1, 2 and 30 open through openGame with an empty second argument.
			midlet.openGame(productId, "");
		}
	}

	public void paint(Graphics g) {
		paintFrame(g);

		int top = GraphicsResources.fontHeight * 2;
		g.setClip(0, top, getContentWidth(), getHeight() - top);

		GraphicsResources.setTextColor(g, 0xFFFFFF);
		GraphicsResources.font.setBold(0);

		// The guide text scrolls with the entries; scrollY is measured from the top of the guide.
		int y = top + MARGIN - scrollY;
		GraphicsResources.font.drawWrappedText(g, guideText, MARGIN, y, textWidth(), Graphics.LEFT);
		y += guideHeight();

		for (int i = 0; i < productIds.length; i++) {
			y = paintEntry(g, i, y);
		}

		// The earlier clip stopped at the content width, so it is moved to the scrollbar strip on
		// the right.
		g.setClip(getWidth() - ScrollBar.barWidth, top, ScrollBar.barWidth, getHeight() - top);
		scrollbar.setPageCount(lastFocus + 1);
		scrollbar.setPosition(focusIndex);
		scrollbar.paint(g, top, getHeight() - top, getWidth());
	}

	public void handleGameAction(int action) {
		switch (action) {
		case Canvas.UP:
			if (focusIndex > 0) {
				focusIndex--;
			}
			break;
		case Canvas.DOWN:
			if (focusIndex < lastFocus) {
				focusIndex++;
			}
			break;
		case Canvas.FIRE:
			selectCurrent();
			// FIRE returns straight away: opening a game neither scrolls nor repaints this page.
			return;
		}
		scrollToFocus();
		repaint();
	}

	private int paintEntry(Graphics g, int i, int y) {
		Image img = GraphicsResources.getImage(4);
		int indent = img.getWidth() * 2;

		g.drawImage(img, MARGIN + 2, y + img.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		GraphicsResources.font.setBold(1);
		GraphicsResources.font.drawWrappedText(g, titles[i], MARGIN + indent, y, titleWidth(), Graphics.LEFT);
		GraphicsResources.font.setBold(0);
		if (jackpotTexts[i] != null) {
			// The jackpot line sits at the bottom of the entry, padding plus 2 pixels above the
			// next entry.
			GraphicsResources.font.drawText(g, jackpotTexts[i], MARGIN + indent, y + entryHeight(i) - padding - 2);
		}

		if (i == focusIndex) {
			GraphicsResources.drawRectColored(g, MARGIN, y, getContentWidth() - MARGIN * 2, entryHeight(i) - 2, 0xCC0000);
		}
		return y + entryHeight(i);
	}

	/**
	 * The jackpot line of a game, or null when it has no jackpot.
	 */
	private String jackpotText(int productId) {
		for (int i = 0; i < jackpots.length; i++) {
			String amount = jackpots[i].amount;
			// Amounts of "0" or "0.00" count as no jackpot. The first matching jackpot wins.
			if (jackpots[i].productId == productId && amount != null && !amount.equals("0") && !amount.equals("0.00")) {
				return "Jackpot: <red>" + AppUtils.formatKronor(amount) + "</red>";
			}
		}
		return null;
	}

	/**
	 * Scrolls so that the focused entry is visible; the guide text shows
	 * again when the first entry has the focus.
	 */
	private void scrollToFocus() {
		// The visible height below the two-line header, less the top margin.
		int view = getHeight() - GraphicsResources.fontHeight * 2 - MARGIN;
		// Entry tops are summed from the end of the guide text, in the same coordinates as
		// scrollY.
		int entryTop = guideHeight();
		for (int i = 0; i < focusIndex; i++) {
			entryTop += entryHeight(i);
		}
		int entryBottom = entryTop + entryHeight(focusIndex);

		// Focus on the first entry always scrolls to the top, so the guide text shows again.
		if (focusIndex == 0) {
			scrollY = 0;
		} else if (entryTop < scrollY) {
			scrollY = entryTop;
		} else if (entryBottom - scrollY > view) {
			scrollY = entryBottom - view;
		}
	}

	private int entryHeight(int i) {
		// the lines a long title wraps onto: it is drawn bold and wraps inside its focus frame
		GraphicsResources.font.setBold(1);
		// Only the lines beyond the first count here. A bold title that wraps to 3 lines at font
		// height 12 gives 36 - 12 = 24.
		int wrapHeight = GraphicsResources.font.measureHeight(titles[i], titleWidth()) - GraphicsResources.fontHeight;
		GraphicsResources.font.setBold(0);
		// An entry without a jackpot is one padding shorter.
		if (jackpotTexts[i] == null) {
			return wrapHeight + padding + 2;
		}
		return wrapHeight + padding * 2 + 2;
	}

	private int guideHeight() {
		// as AppUtils.drawTextBlock: bold words wrap wider than measured
		return GraphicsResources.font.measureHeight(guideText, textWidth()) + GraphicsResources.fontHeight * (guideText.indexOf("<b>") > -1 ? 2 : 1);
	}

	private int textWidth() {
		return getContentWidth() - MARGIN * 2;
	}

	private int titleWidth() {
		// Titles are indented by twice the icon width, so they wrap that much narrower than the
		// guide text.
		return textWidth() - GraphicsResources.getImage(4).getWidth() * 2;
	}
}

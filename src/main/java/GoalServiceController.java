/*
 * Drives a goal-service section. It checks a feature flag, builds the screens around one shared
 * GameEventPoller, and routes menu choices to list views. Each show method records its view in
 * `open` and then goes through three stages: with no stored "interval" it opens settings, with no
 * active games it starts a refresh, and otherwise it loads any missing data and shows listScreen
 * with a title and mode byte. When the poller or guide screen reports back through onResult,
 * `open` picks which show method to run again, so a view asked for before data arrived appears
 * once it lands. Leaving for other screens stops polling first.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class GoalServiceController extends BaseController implements Callback,
		CommandListener, Runnable {

	/**
	 * View codes: 1 leagues, 2 play games, 3 latest goals, 4 my games, 5 results. Any other value,
	 * including the initial 0, routes to showMyGames in onResult.
	 */
	private byte open = 0;
	private Command soundOnCommand = new Command("Ljud på", Command.SCREEN, 9);
	private Command soundOffCommand = new Command("Ljud av", Command.SCREEN, 9);
	/**
	 * Returned by currentScreen() and passed to the login and guide screens as the screen to
	 * return to.
	 */
	public BaseScreen2 currentScreen;

	private GameListScreen listScreen;
	private UpdateIntervalScreen intervalScreen;
	private LeagueChoiceScreen leagueScreen;
	private GameEventPoller gameData = null;

	public GoalServiceController(Display display, DialogListener listener,
			boolean extraCommand) {
		super(display, listener, extraCommand);
	}

	/**
	 * When AppUtils.hasFunc(506) is true, a notice is shown with a title that onResult recognises
	 * and answers by exiting. Otherwise the screens are built.
	 */
	public final void checkAvailability() {
		if (AppUtils.hasFunc(506)) {
			MessageScreen messageScreen = MessageScreen.getInstance();
			messageScreen.setTitle("Tjänsten är inte tillgänglig just nu.");
			messageScreen.showMessage(this.display, null,
					"Tjänsten är inte tillgänglig just nu.",
					2, this);
		} else {
			this.buildScreens();
		}
	}

	/**
	 * The interval screen is built first because its content width, minus 58, sizes the poller.
	 * The poller's listener is set once listScreen exists.
	 */
	private void buildScreens() {
		this.intervalScreen = new UpdateIntervalScreen();
		this.gameData = new GameEventPoller(this.intervalScreen.getContentWidth()
				- 58, this);
		this.listScreen = new GameListScreen(this.gameData, this);
		this.leagueScreen = new LeagueChoiceScreen(this.gameData, this);
		this.gameData.listener = this.listScreen;
		this.addCommands(this.intervalScreen);
		this.addCommands(this.listScreen);
		// Runs only after gameData exists, because it may clear the poller's history.
		this.updateLoginState();
		// Loading reports back through onResult, which calls onEnter on success or shows an error
		// message on failure.
		GraphicsResources.load(this);
	}

	/**
	 * Always adds the sound-off entry; updateSoundCommand later swaps it to match
	 * listScreen.soundOff.
	 */
	public final void addCommands(Displayable displayable) {
		displayable.addCommand(this.soundOffCommand);
		displayable.addCommand(GraphicsResources.cmdAbout);
		if (this.homeCommandEnabled) {
			displayable.addCommand(GraphicsResources.cmdHome);
		}
		displayable.addCommand(GraphicsResources.cmdExit);
	}

	private void updateSoundCommand(Displayable displayable) {
		if (this.listScreen.soundOff) {
			displayable.removeCommand(this.soundOffCommand);
			displayable.addCommand(this.soundOnCommand);
		} else {
			displayable.removeCommand(this.soundOnCommand);
			displayable.addCommand(this.soundOffCommand);
		}
	}

	/**
	 * run() shows a waiting screen and sleeps, so it runs on its own thread rather than the
	 * caller's.
	 */
	public final void onEnter() {
		new Thread(this).start();
	}

	/**
	 * When logged out, the history games are dropped so data from an earlier login is not kept.
	 */
	public final void updateLoginState() {
		Customer customer = ServerGateway.getInstance().customer;
		if (customer == null) {
			this.gameData.historyGames.removeAllElements();
		}
	}

	public final Displayable currentScreen() {
		return this.currentScreen;
	}

	public final void showSettings(byte screenId) {
		this.intervalScreen.show(this.display, this, screenId);
		this.display.setCurrent(this.intervalScreen);
	}

	public final void showLeagues() {
		this.currentScreen = this.listScreen;
		this.open = 1;
		String interval = AppUtils.readRecordString("interval");
		// An empty stored interval means no update interval has been chosen, so settings are shown
		// first.
		if (interval.equals("")) {
			this.showSettings((byte) 1);
		} else if (this.gameData.activeGames.isEmpty()) {
			this.gameData.startRefresh();
		} else {
			this.listScreen.show(this.display, "Sport/Liga",
					(byte) 0);
			this.display.setCurrent(this.listScreen);
		}
	}

	public final void showPlayGames() {
		this.currentScreen = this.listScreen;
		this.open = 2;
		String interval = AppUtils.readRecordString("interval");
		if (interval.equals("")) {
			this.showSettings(this.open);
		} else if (this.gameData.activeGames.isEmpty()) {
			this.gameData.startRefresh();
		} else {
			// Product games are only fetched when the list is empty.
			if (this.gameData.productGames.isEmpty()) {
				this.gameData.refreshProducts();
			}
			this.listScreen.show(this.display, "Spel",
					(byte) 1);
			this.display.setCurrent(this.listScreen);
		}
	}

	public final void showMyGames() {
		this.currentScreen = this.listScreen;
		Customer customer = ServerGateway.getInstance().customer;
		// When not logged in, polling stops and the login screen opens. `open` is left unchanged,
		// and onResult decides what to show after login.
		if (customer == null) {
			this.gameData.stopPolling();
			LoginScreen.getInstance().show(this.display, this.currentScreen,
					this);
		} else {
			this.open = 4;
			String interval = AppUtils.readRecordString("interval");
			if (interval.equals("")) {
				this.showSettings(this.open);
			} else if (this.gameData.activeGames.isEmpty()) {
				this.gameData.startRefresh();
			} else {
				if (this.gameData.historyGames.isEmpty()) {
					this.gameData.refreshHistory();
				}
				this.listScreen.show(this.display, "Mina pågående spel",
						(byte) 3);
				this.display.setCurrent(this.listScreen);
			}
		}
	}

	public final void showLatestGoals() {
		this.currentScreen = this.listScreen;
		this.open = 3;
		String interval = AppUtils.readRecordString("interval");
		if (interval.equals("")) {
			this.showSettings(this.open);
		} else if (this.gameData.activeGames.isEmpty()) {
			this.gameData.startRefresh();
		} else {
			// Game events are fetched again whenever at most one latest result is held.
			if (this.gameData.latestResults.size() <= 1) {
				this.gameData.retryGameEvents();
			}
			this.listScreen.show(this.display, "Senaste mål",
					(byte) 2);
			this.display.setCurrent(this.listScreen);
		}
	}

	public final void showResults() {
		this.currentScreen = this.listScreen;
		this.open = 5;
		String interval = AppUtils.readRecordString("interval");
		if (interval.equals("")) {
			this.showSettings(this.open);
		} else if (this.gameData.activeGames.isEmpty()) {
			this.gameData.startRefresh();
		} else {
			if (this.gameData.previousGames.isEmpty()) {
				this.gameData.refreshPrevious();
			}
			this.listScreen.show(this.display, "Resultat igår",
					(byte) 4);
			this.display.setCurrent(this.listScreen);
		}
	}

	public final void showLeagueChoice() {
		this.leagueScreen.show(this.display, (byte) 5);
		this.display.setCurrent(this.leagueScreen);
	}

	/**
	 * Routes callbacks from resource loading, the poller or guide screen, message screens and the
	 * login screen; all others go to the base controller.
	 */
	public final void onResult(Object source, boolean success) {
		if (source == GraphicsResources.getInstance()) {
			if (!success) {
				MessageScreen messageScreen = MessageScreen.getInstance();
				messageScreen.showMessage(this.display,
						this.display.getCurrent(), ConsoleLog.defaultMessage(),
						2, this);
			} else {
				this.onEnter();
			}
		} else if (source == this.gameData
				|| source == GuideScreen.getInstance()) {
			// Codes 4 and 0 both fall through to showMyGames.
			if (this.open == 1) {
				this.showLeagues();
			} else if (this.open == 2) {
				this.showPlayGames();
			} else if (this.open == 3) {
				this.showLatestGoals();
			} else if (this.open == 5) {
				this.showResults();
			} else {
				this.showMyGames();
			}
		} else if (source instanceof MessageScreen) {
			MessageScreen message = (MessageScreen) source;
			// The unavailability notice is identified by its title and leads to exiting the
			// section.
			if ("Tjänsten är inte tillgänglig just nu.".equals(message.getTitle())) {
				this.listener.commandAction(GraphicsResources.cmdExit, null);
			}
		} else if (source == LoginScreen.getInstance()) {
			this.updateLoginState();
			// Login success while the list is current reopens my games; anything else shows latest
			// goals.
			if (success && this.currentScreen == this.listScreen) {
				this.showMyGames();
			} else {
				this.showLatestGoals();
			}
		} else {
			super.onResult(source, success);
		}
	}

	public final void commandAction(Command command, Displayable screen) {
		// Both screens get the sound entry swapped so their menus agree with listScreen.soundOff.
		if (command == this.soundOffCommand || command == this.soundOnCommand) {
			if (command == this.soundOnCommand) {
				this.listScreen.soundOff = false;
			} else {
				this.listScreen.soundOff = true;
			}
			this.updateSoundCommand(this.listScreen);
			this.updateSoundCommand(this.intervalScreen);
		} else {
			if (command == GraphicsResources.cmdExit) {
				this.listener.commandAction(GraphicsResources.cmdExit, screen);
			} else if (command == GraphicsResources.cmdAbout) {
				// Polling stops while the guide is open. The guide reports back through onResult,
				// which shows the `open` view again.
				this.gameData.stopPolling();
				GuideScreen.getInstance().show(this.display,
						this.currentScreen, this);
			} else {
				// Home also clears the league choice before the base controller handles it.
				if (command == GraphicsResources.cmdHome) {
					this.leagueScreen.clear();
				}
				this.gameData.stopPolling();
				super.handleCommand(command, screen);
			}
		}
	}

	/**
	 * Shows a waiting screen for 500 ms, ignores interruption, and then opens the leagues view.
	 */
	public final void run() {
		MessageScreen messageScreen;
		(messageScreen = MessageScreen.getInstance()).showWaiting(this.display);
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e) {
		}
		this.showLeagues();
	}
}

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * "Ny version": shows the server's message about a new version and offers
 * the download. With status 2 the user may wait ("Senare"); from status 3
 * on, declining ends the program.
 */
public final class UpgradeScreen extends HeaderCanvas implements CommandListener {
	/**
	 * Single instance; each call to start replaces the display, return screen and listener.
	 */
	private static UpgradeScreen instance;

	private Command upgradeCommand = new Command("Uppgradera", Command.SCREEN, 1);
	private Command laterCommand = new Command("Senare", Command.SCREEN, 2);

	private Display display;
	private Displayable returnScreen;
	private String message = "";
	private SvenskaSpelMidlet midlet;
	private Callback listener;

	public static final UpgradeScreen getInstance() {
		if (instance == null) {
			instance = new UpgradeScreen();
		}
		return instance;
	}

	private UpgradeScreen() {
		addCommand(upgradeCommand);
		setCommandListener(this);
	}

	/**
	 * Shows the screen. An empty message (the menu entries) keeps the message
	 * of the version check.
	 */
	public final void start(Display display, Displayable returnScreen, String message, int status, SvenskaSpelMidlet midlet, Callback listener) {
		this.display = display;
		this.returnScreen = returnScreen;
		this.midlet = midlet;
		this.listener = listener;
		if (!"".equals(message)) {
			this.message = message;
		}

		// Both optional commands are removed first, so repeated starts leave exactly one of them.
		removeCommand(laterCommand);
		removeCommand(GraphicsResources.cmdExit);
		// Statuses below 3 offer "Senare"; status 3 and above offer only exit.
		if (status < 3) {
			addCommand(laterCommand);
		} else {
			addCommand(GraphicsResources.cmdExit);
		}

		display.setCurrent(this);
		repaint();
	}

	public final void paint(Graphics g) {
		super.paint(g);

		// Text starts below the two-line header; with fontHeight 12, y is 26 and the message
		// starts at 40. The clip keeps the text off the header.
		int y = GraphicsResources.fontHeight * 2 + 2;
		g.setClip(0, y, getWidth(), getHeight() - y);

		GraphicsResources.setTextColor(g, 10);
		// The font's bold flag is shared, so it is reset after the heading.
		GraphicsResources.font.setBold(1);
		GraphicsResources.font.drawText(g, "Ny version", 3, y);
		GraphicsResources.font.setBold(0);

		GraphicsResources.setTextColor(g, 0xFFFFFF);
		y += GraphicsResources.fontHeight + 2;
		GraphicsResources.font.drawWrappedText(g, message, 3, y, getWidth() - 6, Graphics.LEFT);
	}

	/**
	 * "Uppgradera" opens the download page and ends the program, as the
	 * midlet's help link does; "Senare" returns; "Avsluta" ends the program.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == upgradeCommand) {
			try {
				midlet.platformRequest("http://wap.lottery.example");
			} catch (ConnectionNotFoundException err) {
				// A failed request is only printed; the listener still receives false.
				err.printStackTrace();
			}
			listener.onResult(this, false);
		} else if (c == laterCommand) {
			// The return screen is shown before the listener hears true.
			display.setCurrent(returnScreen);
			listener.onResult(this, true);
		} else {
			listener.onResult(this, false);
		}
	}
}

/*
 * Settings screen holding a single checkbox for receiving tips by SMS inside a focus list. The
 * setting is exchanged as an int, 1 for checked and 0 otherwise, and keys go to the list first
 * before up and down move its selection.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Inställningsmenyn
 */
public final class SettingsScreen extends HeaderCanvas {

	private FocusList menu = null;
	private CheckBox smsOption = null;

	public SettingsScreen() {
		super();
		menu = new FocusList(10, 50);
		smsOption = new CheckBox(false);
		smsOption.title = "F\u00e5 speltips via SMS:";
		smsOption.label = "Ja, tack!";
		menu.addItem(smsOption);
	}

	// getSmsSetting
	//-------------------------------------------------------
	public final int getSmsSetting() {
		// Returns 1 when the box is checked and 0 when it is not.
		return smsOption.checked ? 1 : 0 ;
	}
	//=======================================================

	// setSmsSetting
	//-------------------------------------------------------
	public final void setSmsSetting(int value) {
		// Only 1 checks the box; every other value, including −1, clears it.
		if (value == 1) {
			smsOption.checked = true;
		} else {
			smsOption.checked = false;
		}
		repaint();
	}
	//=======================================================

	public final void paint(Graphics g) {
		super.paintFrame(g);

		// Content begins two text lines down, below the header frame drawn by paintFrame.
		int y = GraphicsResources.fontHeight * 2;
		g.setClip(0, y, getWidth(), getHeight());
		y += 3;

		GraphicsResources.setTextColor(g, 10);
		GraphicsResources.font.setBold(Font.STYLE_BOLD);
		GraphicsResources.font.drawText(g, "Mina  inst\u00e4llningar", 10, y);
		GraphicsResources.font.setBold(Font.STYLE_PLAIN);
		y += 15;

		GraphicsResources.setTextColor(g, 16507875);
		g.fillRect(0, y, getWidth(), GraphicsResources.fontHeight * 20);

		menu.paintItems(g);		
	}

	/**
	 * The list sees every key first, so up and down both reach handleKey and then move the
	 * selection.
	 */
	public final void keyPressed(int keyCode) {
		menu.handleKey(keyCode);

		if (keyCode == KeyCodes.UP) {
			menu.selectPrevious();
		}
		else if (keyCode == KeyCodes.DOWN) {
			menu.selectNext();
		}
		repaint();
	}
}

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Grundklass som tar hand om navigeringen i skärmarna samt ritar
 * bakgrund och sidhuvud.
 */
public abstract class BaseScreen2 extends FormCanvas {

	/**
	 * Aktuellt displayobjekt för applikationen.
	 */
	public static Display display;

// -------------------- Klassattribut --------------------  *

	/**
	 * Position för den komponent som har fokus.
	 */
	public int focusIndex = 0;
	public int lastFocus = -1;

	public int lastItemIndex = 0;

	/**
	 * Hur långt innehållet har rullats.
	 */
	public int scrollY = 0;

	/**
	 * Rullningsindikator (scrollbar) på höger sida av displayen.
	 */
	public ScrollBar scrollbar = new ScrollBar();

	public static int borderWidth = 2;

	/**
	 * Inledande padding.
	 */
	public static int padding = GraphicsResources.fontHeight + 2;

// -------------------- publika metoder --------------------  *

	/**
	 * Returnerar bredden som blir kvar bredvid rullningsindikatorn.
	 */
	public final int getContentWidth() {
		// Leaves out the scrollbar width plus a 2 pixel gap, the same amount ListScreen takes from
		// its list area.
		return getWidth() - ScrollBar.barWidth - 2;
	}

	/**
	 * Metod anropas när användaren lyft fingret från en knapp.
	 * Stoppar timern, om den körs.
	 */
	public final void keyReleased(int keyCode) {
		if (repeatTimer != null) repeatTimer.cancel();
	}

	/**
	 * Skickar upprepade tangenttryck vidare som spelhändelser.
	 */
	public void keyRepeated(int keyCode) {
		// Repeats take the same path as presses. ListScreen overrides this to ignore them.
		handleGameAction(getGameAction(keyCode));
	}

	/**
	 * Skickar tangenttryck vidare som spelhändelser.
	 */
	public void keyPressed(int keyCode) {
		// Hantera actionhändelser (bokstavsknappar saknar actionobjekt).
		handleGameAction(getGameAction(keyCode));
	}

	/**
	 * Utför actionkommandot i en underklass
	 */
	public abstract void handleGameAction(int action);

	/**
	 * Ritar bakgrund och sidhuvud.
	 *
	 * @param g grafikobjekt för utritning
	 */
	public final void paintFrame(Graphics g) {

		// Kom ihåg aktuell panelbredd i displayen.
		GraphicsResources.panelWidth = getWidth();

		// Rita upp bakgrunden.
		clearBackground(g);

		// Drawn after the background so that the fill does not cover it.
		GraphicsResources.drawHeader(g);
	}

// ---------------------------------------------------------------  *

	/**
	 * Fyller hela skärmen med vit bakgrund.
	 *
	 * @param g grafikobjekt att rita på
	 */
	public final void clearBackground(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

// -------------------- implementerade objektmetoder --------------------  *

	private static Timer repeatTimer;

	/**
	 * Ritar om skärmen när ett observerat objekt ändras.
	 */
	public void handle(Observable obj) {
		// Any change in an observed object repaints the whole canvas.
		repaint();
	}


}

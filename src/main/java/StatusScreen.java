/*
 * Abstract canvas for a game screen that draws its SpriteAnimator, then a footer with the
 * logged-in customer's name and balance and, above it, either a message or the ticket's control
 * number. startRepainting runs a background thread that calls animator.step and repaint at a fixed
 * interval. The thread keeps running only while the repaintThread field still refers to it, so
 * stopRepainting or a new start ends it after its current sleep. Subclasses supply command
 * handling and the ticket callbacks; animator and ticket must be set before the first paint.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class StatusScreen extends FormCanvas implements
		CommandListener {
	public final Command okCommand = new Command("Ok", Command.SCREEN, 1);
	public final Command confirmCommand = new Command("Ok", Command.SCREEN, 1);
	public final Command planCommand = new Command("Vinstplan", Command.SCREEN,
			20);
	public final Command buyTicketCommand = new Command("Köp lott",
			Command.SCREEN, 1);
	public SpriteAnimator animator;
	/**
	 * The initial thread is never started; it only holds the field until startRepainting replaces
	 * it.
	 */
	private Thread repaintThread = new Thread();
	public WagerScreen session;
	public Display display;
	public ScratchGameInfo gameInfo;
	public DrawInfo ticket;
	public final BitmapFont font = GraphicsResources.font;
	public String message = "";
	public Image[] images;

	public StatusScreen(final WagerScreen session, Display display,
			ScratchGameInfo gameInfo, Image[] images) {
		this.session = session;
		this.display = display;
		this.gameInfo = gameInfo;
		this.images = images;
		this.setCommandListener(this);
	}

	public final void startRepainting(int repaintInterval) {
		stopRepainting();
		repaintThread = new Thread() {
			private final int delay;
			private final StatusScreen owner;
			{
				this.owner = StatusScreen.this;

				this.delay = repaintInterval;
			}

			public final void run() {
				// Checked on each pass, so replacing or clearing the field ends this loop without
				// an interrupt.
				while (StatusScreen.getRepaintThread(this.owner) == this) {
					this.owner.animator.step();
					this.owner.repaint();
					try {
						Thread.sleep(this.delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		this.repaintThread.start();
	}

	public final void stopRepainting() {
		// The running thread notices on its next check, so at most one more step and repaint can
		// happen after this call.
		this.repaintThread = null;
	}

	public final void setMuted(boolean value) {
		this.animator.setMute(value);
	}

	public final void paint(Graphics g) {
		this.animator.draw(g);

		int w = getWidth();
		int h = getHeight();

		// Screens under 128 pixels tall show only the animation, with no footer or labels.
		if (h < 128)
			return;

		// Example: a 10-pixel glyph gives a 12-pixel footer starting at h-12.
		int footerHeight = this.font.glyphHeight('A') + 2;
		int footerTop = h - footerHeight;
		g.setColor(0);
		g.fillRect(0, footerTop, w, footerHeight);

		this.font.colorIndex = 0;
		Customer customer;
		if ((customer = ServerGateway.getInstance().customer) == null) {
			this.font.drawText(g, "Du är inte inloggad", 2,
					footerTop + 2);
		} else {
			// Screens wider than 128 add a balance label after the short name; the amount is
			// always right-aligned.
			if (w > 128) {
				this.font.drawText(g, new StringBuffer()
						.append(customer.getShortName()).append(". Saldo:")
						.toString(), 2, footerTop + 1);
			} else {
				this.font.drawText(g, customer.getShortName(), 2,
						footerTop + 1);
			}
			this.font.drawTextAligned(g, AppUtils.formatKronor(customer.balance),
					w - 3, 1 + footerTop, Graphics.RIGHT);
		}

		if (this.message.length() > 0) {
			int top = h - footerHeight;
			// Example: h 160 with a 12-pixel footer puts the message top at 118; screens exactly
			// 128 tall use the smaller 25-pixel lift.
			if (h > 128)
				top -= 30;
			else {
				top -= 25;
			}
			// Text colour index follows the darkness of the ticket's first colour, so the message
			// stays readable on it.
			if (GraphicsResources.isDarkColor(this.ticket.rgb[0]))
				this.font.colorIndex = 0;
			else {
				this.font.colorIndex = 2;
			}
			this.font.drawText(g, this.message, 2, 1 + top);
		} else if (!this.ticket.isDefault) {
			int top;
			int height;
			String text;
			// Taller screens get a labelled control number in a full-height box; at exactly 128
			// the bare label sits in a box 2 pixels shorter.
			if (h > 128) {
				top = h - footerHeight - 20;
				height = footerHeight;
				text = new StringBuffer().append("Kontrollnr: ")
						.append(this.ticket.label).toString();
			} else {
				top = h - (footerHeight - 2) - 15;
				height = footerHeight - 2;
				text = this.ticket.label;
			}
			int width = this.font.textWidth(text) + 10;
			g.setColor(16777130);
			g.fillRect(0, top, width, height);
			this.font.colorIndex = 2;
			this.font.drawText(g, text, 5, top + 1);
		}
	}

	public abstract void onTicketMessage(DrawInfo info,
			String text);

	public abstract void onTicketBought(DrawInfo info);

	public abstract void onTicketChanged(DrawInfo info);

	public abstract void commandAction(Command command,
			Displayable displayable);

	public static final Thread getRepaintThread(StatusScreen statusScreen) {
		return statusScreen.repaintThread;
	}
}

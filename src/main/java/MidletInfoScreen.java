/*
 * Lists MIDlet descriptor properties, a stored "rid" record, system properties, memory figures and
 * time zones as label/value rows, and scrolls them by one font line per key press. Each paint
 * clears `rows` and redraws everything shifted up by scrollOffset. Each drawRow appends the y just
 * below its row, so the last element gives the content bottom that keyPressed checks before
 * scrolling down. Back returns to the parent canvas.
 */
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MidletInfoScreen extends HeaderCanvas implements
		CommandListener {
	private Displayable parent;
	private MIDlet midlet;
	/**
	 * Bottom y of each row from the last paint; only the last element is read.
	 */
	private Vector rows = new Vector();
	/**
	 * Bottom of the last row in screen coordinates. It shrinks as scrollOffset grows, which ends
	 * downward scrolling once everything fits.
	 */
	private int contentHeight;
	private Display display;
	private int scrollOffset;

	public MidletInfoScreen(Display display, Callback listener, MIDlet midlet,
			Canvas parent) {
		this.contentHeight = 0;
		this.scrollOffset = 0;
		this.display = display;
		this.midlet = midlet;
		this.parent = parent;
		this.setCommandListener(this);
		this.addCommand(GraphicsResources.cmdBack);
	}

	public final void paint(Graphics graphics) {
		super.paintFrame(graphics);
		int y = GraphicsResources.fontHeight * 2;
		// The clip starts below the two-line header so scrolled rows never overwrite the frame.
		graphics.setClip(0, y, this.getWidth(), this.getHeight());
		this.rows.removeAllElements();
		this.drawInfo(graphics, y + 2 - this.scrollOffset);
		this.contentHeight = ((Integer) this.rows.lastElement()).intValue();
	}

	/**
	 * Up and left move back one font line while the offset is positive. Down and right move
	 * forward while the content bottom is below the screen: with a bottom of 600 on a 320-pixel
	 * screen, each press lowers it by one line until it is 320 or less.
	 */
	public final void keyPressed(int key) {
		switch (this.getGameAction(key)) {
		case Canvas.UP:
		case Canvas.LEFT:
			if (this.scrollOffset > 0) {
				this.scrollOffset -= GraphicsResources.fontHeight;
				this.repaint();
			}
			break;
		case Canvas.DOWN:
		case Canvas.RIGHT:
			if (this.contentHeight > this.getHeight()) {
				this.scrollOffset += GraphicsResources.fontHeight;
				this.repaint();
			}
			break;
		}
		this.repaint();
	}

	private void drawInfo(Graphics graphics, int yStart) {
		int y = yStart;
		int x;
		// Each draw call returns the next free y, which is threaded through the sequence. x is set
		// to 3 in the first row call and reused for every row.
		y = this.drawTitle(graphics, yStart, "MIDlet information");
		y = this.drawRow(graphics, "MIDlet Name: ", this.midlet
				.getAppProperty("MIDlet-Name"), x = 3, y);
		y = this.drawRow(graphics, "MIDlet ID: ", this.midlet
				.getAppProperty("Application-ID"), x, y);
		y = this.drawRow(graphics, "MIDlet Version: ", this.midlet
				.getAppProperty("MIDlet-Version"), x, y);
		y = this.drawRow(graphics, "Build date: ", this.midlet
				.getAppProperty("Build-Date"), x, y);
		String label = this.midlet.getAppProperty("Build-Label");
		// Only the first underscore becomes a space, so "abc_def_g" shows as "abc def_g".
		if (label != null && label.indexOf("_") != -1) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(label.substring(0, label.indexOf("_")));
			buffer.append(" ");
			buffer.append(label.substring(label.indexOf("_") + 1));
			label = buffer.toString();
		}
		y = this.drawRow(graphics, "Build label: ", label, x, y);
		y = this.drawRow(graphics, "MIDlet Jar Size: ", this.midlet
				.getAppProperty("MIDlet-Jar-Size"), x, y);
		y = this.drawRow(graphics, "Application-GUID: ",
				this.midlet.getAppProperty("Application-GUID"), x, y);
		y = this.drawRow(graphics, "Mobile-MSISDN: ", this.midlet
				.getAppProperty("Mobile-MSISDN"), x, y);
		y = this.drawRow(graphics, "RunMode: ", this.midlet
				.getAppProperty("RunMode"), x, y);
		y = this.drawRow(graphics, "Target env: ", this.midlet
				.getAppProperty("DeployEnv"), x, y);
		y = this.drawRow(graphics, "VSID: ", this.midlet
				.getAppProperty("vsid"), x, y);
		y = this.drawRow(graphics, "RID: ", AppUtils.readRecordString("rid"), x,
				y);
		// A separator line comes before the system section title.
		y = this.drawTitle(graphics, this.drawSeparator(graphics, y),
				"System information");
		y = this.drawRow(graphics, "Configuration: ", System
				.getProperty("microedition.configuration"), x, y);
		String platform = System.getProperty("microedition.platform");
		// The first slash is padded with spaces, so "A/B" shows as "A / B".
		if (platform != null && platform.indexOf("/") != -1) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(platform.substring(0, platform.indexOf("/")));
			buffer.append(" / ");
			buffer.append(platform.substring(platform.indexOf("/") + 1));
			platform = buffer.toString();
		}
		y = this.drawRow(graphics, "Platform: ", platform, x, y);
		y = this.drawRow(graphics, "Profiles: ", System
				.getProperty("microedition.profiles"), x, y);
		y = this.drawRow(graphics, "microedition.jtwi.version: ", System
				.getProperty("microedition.jtwi.version"), x, y);
		y = this.drawRow(graphics, "Locale: ", System
				.getProperty("microedition.locale"), x, y);
		y = this.drawRow(graphics, "Encoding: ", System
				.getProperty("microedition.encoding"), x, y);
		y = this.drawRow(graphics, "Hostname: ", System
				.getProperty("microedition.hostname"), x, y);
		y = this.drawRow(graphics, "SMSC: ", System
				.getProperty("wireless.messaging.sms.smsc"), x, y);
		y = this.drawRow(graphics, "MMSC: ", System
				.getProperty("wireless.messaging.mms.mmsc"), x, y);
		y = this.drawRow(graphics, "Default TimeZone: ", TimeZone.getDefault()
				.getID(), x, y);
		y = this.drawRow(graphics, "Total memory: ",
				new StringBuffer().append(
						Long.toString(Runtime.getRuntime().totalMemory()))
						.append(" bytes").toString(), x, y);
		y = this.drawRow(graphics, "Free memory: ",
				new StringBuffer().append(
						Long.toString(Runtime.getRuntime().freeMemory()))
						.append(" bytes").toString(), x, y);
		// All available IDs are joined, each followed by a newline, into one value.
		String[] timeZones = TimeZone.getAvailableIDs();
		StringBuffer timeZonesBuffer = new StringBuffer();
		for (int i = 0; i < timeZones.length; i++) {
			timeZonesBuffer.append(timeZones[i]).append('\n');
		}
		y = this.drawRow(graphics, "Available TimeZones: ", timeZonesBuffer
				.toString(), x, y);
	}

	/**
	 * The value width is measured in bold because the value is drawn bold, while the header is
	 * drawn regular. For example, on a 240-pixel screen the available width is 234; a header of 80
	 * and a value of 150 give 236, so the value moves to its own line and its wrapped height sets
	 * the next y.
	 */
	private int drawRow(Graphics graphics, String header, String value, int x,
			int currentY) {
		int availableWidth = this.getWidth() - 6;
		int headerWidth = GraphicsResources.font.textWidth(header);
		GraphicsResources.font.setBold(1);
		int valueWidth = GraphicsResources.font.textWidth(value);
		GraphicsResources.font.setBold(0);
		GraphicsResources.font.drawWrappedText(graphics, header, x, currentY,
				availableWidth, Graphics.TOP | Graphics.LEFT);
		int nextY;
		// Value goes on its own line when it does not fit beside the header
		if (headerWidth + valueWidth + 6 >= availableWidth) {
			currentY += GraphicsResources.fontHeight + 2;
			nextY = GraphicsResources.font.measureWrappedHeight(
					value, availableWidth, true) + currentY + 2;
		} else {
			// On the shared line the value starts right after the header text.
			x += GraphicsResources.font.textWidth(header);
			nextY = currentY + GraphicsResources.fontHeight + 2;
		}
		GraphicsResources.font.setBold(1);
		GraphicsResources.font.drawWrappedText(graphics, value, x,
				currentY, availableWidth, Graphics.TOP | Graphics.LEFT);
		GraphicsResources.font.setBold(0);
		// Records this row's bottom for paint to read the content height.
		this.rows.addElement(new Integer(nextY));
		return nextY;
	}

	/**
	 * Leaves 2 px on each side of a line inset 3 px from both edges.
	 */
	private int drawSeparator(Graphics graphics, int y) {
		y += 2;
		graphics.setColor(0);
		graphics.drawLine(3, y, this.getWidth() - 3, y);
		y += 2;
		return y;
	}

	/**
	 * The title is centred on half the width and advances one font line plus 2 px.
	 */
	private int drawTitle(Graphics graphics, int y, String title) {
		int x = this.getWidth() / 2;
		GraphicsResources.font.drawTextAligned(graphics, title, x, y,
				Graphics.HCENTER);
		y += GraphicsResources.fontHeight + 2;
		return y;
	}

	/**
	 * Only Back is handled; it makes the parent current again.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == GraphicsResources.cmdBack) {
			this.display.setCurrent(this.parent);
		}
	}
}

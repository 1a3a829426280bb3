import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class MessagePage extends Form {
	private StringItem messageItem = new StringItem( null, null);
	/**
	 * Creates the page with the given title
	 */
	public MessagePage(String title) {
		super(title);
		messageItem.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		this.append( messageItem);
	}
	/**
	 * Show message, or the error's message when an error is given
	 */
	public final void showMessage( String message, boolean hasCommands, ErrorException e) {
		if ( hasCommands && (e == null)) {
			clearCommands();
			this.addCommand(GraphicsResources.cmdOk);
		}
		if ( e != null) {
			clearCommands();
			this.addCommand( GraphicsResources.cmdHelp);
			this.addCommand( GraphicsResources.cmdExit);
			messageItem.setText( e.getMessage());
		} else {
            messageItem.setText(message);
        }
	}
	/**
	 * Clear commands before showing message
	 */
	public final void clearCommands() {
		this.removeCommand( GraphicsResources.cmdOk);
		this.removeCommand( GraphicsResources.cmdExit);
		this.removeCommand( GraphicsResources.cmdHelp);
	}
}

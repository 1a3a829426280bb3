/**
 * Exception that can carry the throwable that caused it.
 */
public class ChainedException extends Exception {
	/**
	 * Both constructors pass only the message to Exception, so the cause is kept only in this
	 * field.
	 */
	public Throwable cause;
		
	public ChainedException(String message) {
		super(message);
	}
		
	public ChainedException(String message, Throwable cause) {
		super(message);
		this.cause = cause;
	}
}

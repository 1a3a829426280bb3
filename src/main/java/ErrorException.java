/**
 * Undantag som skickas till svarshanterare när ett fel inträffar.
 */
public final class ErrorException extends ChainedException {

	/**
	 * Om åtgärden kan försökas igen (<text>false</text> som standard).
	 */
	public boolean retryable = false;

// -------------------- Konstruktorer --------------------  *

	/**
	 * Enkel konstruktor utan orsak.
	 */
	public ErrorException(String message) {
		super(message);
	}

	/**
	 * Konstruktor med orsak.
	 */
	public ErrorException(String message, Throwable cause, boolean retryable) {
		super(message, cause);
		// Only this constructor sets retryable. The message-only constructor leaves it false.
		this.retryable = retryable;
	}
}

/*
 * Throwable with a message and a cause; it extends Throwable directly, so catch (Exception) blocks
 * do not catch it.
 */
package zendenia.tubemate.slide;

public final class WrappedException extends Throwable {

	public WrappedException(String message, Throwable cause) {
		super(message, cause);
	}
}

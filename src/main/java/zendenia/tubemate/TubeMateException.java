/*
 * Checked exception for app errors that carries only a message.
 */
package zendenia.tubemate;

@SuppressWarnings("serial")
public final class TubeMateException extends Exception
{
	public TubeMateException(String message)
	{
		super(message);
	}
}

/*
 * Per-task callback for completion, byte counts and status text.
 */
package zendenia.tubemate.slide;

public interface TaskCallback
{
	void onComplete();
	void onBytes(long bytes);
	void onStatus(String status);
}

/*
 * Callback interface through which a long-running task reports its start, progress, messages and
 * outcome; onItem and onCheck return a boolean answer.
 */
package zendenia.tubemate;

import zendenia.tubemate.downloads.VideoInfo;

public interface TaskListener
{
	void onStart();
	
	void onLog(String log);
	
	void onProgress(String message, int p);
	
	void onFinished(boolean succss);
	
	void onMessage(String message);
	
	void onWarning(String log);
	
	void onError(String message);
	
	void onReset();
	
	boolean onItem(VideoInfo item);
	
	boolean onCheck(String ctx);
	
	void onPause();
}

/*
 * Item events: type 5 on updates, 0 on failure with msg.
 */
package zendenia.tubemate.slide;

import android.os.Bundle;

import zendenia.tubemate.downloads.DownloadItem;

public interface ItemEventListener
{
	void onItemEvent(int eventType, DownloadItem item, Bundle bundle);
}

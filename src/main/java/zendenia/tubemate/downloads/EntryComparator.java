/*
 * Orders DownloadItem objects by delegating to their compareWith method; any other element type
 * throws ClassCastException.
 */
package zendenia.tubemate.downloads;

import java.util.Comparator;

public final class EntryComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		DownloadItem e1 = (DownloadItem)o1, e2 = (DownloadItem)o2;
		return e1.compareWith(e2);
	}

}

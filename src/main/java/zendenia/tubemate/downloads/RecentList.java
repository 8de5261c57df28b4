/*
 * Most-recent-first list of strings capped at seven: adding a duplicate moves it to the front, and
 * a new string pushes out the oldest.
 */
package zendenia.tubemate.downloads;

import java.util.ArrayList;

public final class RecentList extends ArrayList {
	private int maxSize;

	public RecentList() {
		this.maxSize = 7;
	}
	
	@SuppressWarnings("unchecked")
	@Override public final boolean add(Object object) {
		String str = (String)object;
		int found = indexOf(str);
		if(found!=-1) remove(found);
		super.add(0, str);
		int size = size();
		// E.g. an eighth distinct string gives size 8, so index 7, the oldest, is removed.
		if(size()>maxSize) super.remove(--size);
		return true;
	}
}

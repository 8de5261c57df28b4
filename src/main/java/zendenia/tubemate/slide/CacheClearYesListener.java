/*
 * Handles the "yes" answer of the cache-clear prompt by asking the activity, reached through the
 * parent listener, to clear its cache.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class CacheClearYesListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		parent.mate.clearCache();
	}

	CacheClearYesListener(CacheClearCancelListener cacheClearCancelListener)
	{
		this.parent = cacheClearCancelListener;
	}

	final CacheClearCancelListener parent;
}

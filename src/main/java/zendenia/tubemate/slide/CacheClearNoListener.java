/*
 * Handles the "no" answer of the cache-clear prompt by closing the prompt and doing nothing else.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class CacheClearNoListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		// Guards against a null dialog argument.
		if (dialog != null)
			dialog.dismiss();
	}

	CacheClearNoListener(CacheClearCancelListener cacheClearCancelListener)
	{
		this.parent = cacheClearCancelListener;
	}

	final CacheClearCancelListener parent;
}

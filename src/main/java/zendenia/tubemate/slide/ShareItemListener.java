/*
 * Handles a pick in the share list. Item 0 asks the page script for its text through a javascript
 * URL, but only while the toolbar is visible; otherwise it shows a message. Other indexes go
 * straight to shareText.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class ShareItemListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int selected)
	{
		if (selected == 0)
		{
			if (parent.mate.urlBar.isToolbarVisible())
				parent.mate.loadPage("javascript:window.tubemate.a(1, [(typeof tgetT != 'undefined')?tgetT():'']);");
			else
				parent.mate.showMessageRes(R.string.share_not_video_page);
		}
		else
			parent.mate.shareText(selected, null);
	}
	
	ShareItemListener(ShareDialogRunnable runnable)
	{
		this.parent = runnable;
	}

	final ShareDialogRunnable parent;
}

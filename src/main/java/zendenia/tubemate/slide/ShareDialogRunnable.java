/*
 * Unless the activity is destroyed, shows a titled list of share options from the share array
 * resource. Each pick goes to ShareItemListener.
 */
package zendenia.tubemate.slide;

import android.app.AlertDialog;

final class ShareDialogRunnable implements Runnable
{
	ShareDialogRunnable(TubeMate tubeMate)
	{
		this.mate = tubeMate;
	}

	@Override
	public final void run()
	{
		if (!mate.destroyed)
			new AlertDialog.Builder(mate).setTitle(mate.getString(R.string.share_title))
					.setItems(R.array.share, new ShareItemListener(this)).show();
	}

	final TubeMate mate;
}

/*
 * Button handler in the player choice dialog. It records the app's own player as the choice, which
 * also resumes the pending play list, then closes the dialog.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;

final class InternalPlayerClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		parent.selectPlayer(true);
		dialog.dismiss();
	}

	InternalPlayerClickListener(PlayerChoiceRunnable runnable, Dialog dialog)
	{
		this.parent = runnable;
		this.dialog = dialog;
	}

	final PlayerChoiceRunnable parent;
	private final Dialog dialog;
}

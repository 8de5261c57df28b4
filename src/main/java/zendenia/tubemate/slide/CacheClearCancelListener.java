/*
 * When a dialog is cancelled, this builds a second, cancellable yes/no prompt on the owning
 * activity. Its yes listener clears the cache and its no listener only closes the prompt.
 */
package zendenia.tubemate.slide;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class CacheClearCancelListener implements DialogInterface.OnCancelListener
{
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mate);
		builder.setMessage(R.string.parser_clear_cache).setCancelable(true)
				.setPositiveButton(R.string.w_yes, new CacheClearYesListener(this))
				.setNegativeButton(R.string.w_no, new CacheClearNoListener(this));
		builder.show();
	}

	CacheClearCancelListener(TubeMate tubeMate)
	{
		this.mate = tubeMate;
	}

	final TubeMate mate;
}

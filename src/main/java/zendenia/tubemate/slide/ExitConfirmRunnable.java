/*
 * Shows a non-cancellable prompt, built on the root activity, that puts the exit question under
 * the given message. Yes finishes the activity; no keeps it open and loads a site page.
 */
package zendenia.tubemate.slide;

import android.app.AlertDialog;

import zendenia.util.AppUtils;

final class ExitConfirmRunnable implements Runnable
{
	ExitConfirmRunnable(TubeMate mate, String text)
	{
		this.mate = mate;
		message = text;
	}

	@Override
	public final void run()
	{
		// Any exception while building or showing the prompt is swallowed, so a failure leaves
		// nothing on screen.
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getRootActivity(mate));
			String tempMsg = String.format("%s\n%s", message, mate.getString(R.string.com_ask_exit));
			builder.setMessage(tempMsg).setCancelable(false).setPositiveButton(R.string.w_yes, new ExitYesListener(this))
					.setNegativeButton(R.string.w_no, new ExitNoListener(this));
			builder.show();
		}
		catch (Exception ignored)
		{
		}
	}

	final TubeMate mate;
	private final String message;
}

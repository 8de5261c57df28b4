package zendenia.tubemate.slide;

import android.content.DialogInterface;

/**
 * Disagree button of the terms dialog: the app closes.
 */
final class TermsDisagreeListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		main.finish();
	}

	TermsDisagreeListener(Main main)
	{
		this.main = main;
	}

	final Main main;
}

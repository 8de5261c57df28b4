package zendenia.tubemate.slide;

import android.content.DialogInterface;

/**
 * Agree button of the terms dialog: routing goes on, release notes first when connected.
 */
final class TermsAgreeListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		main.routeOnStart(true);
	}

	TermsAgreeListener(Main main)
	{
		this.main = main;
	}

	final Main main;
}

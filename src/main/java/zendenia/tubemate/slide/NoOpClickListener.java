/*
 * Dialog button handler with an empty body, for buttons that need no action beyond the click.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int btn)
	{
	}
	
	NoOpClickListener(TubeMate tubeMate)
	{
		this.mate = tubeMate;
	}
	
	final TubeMate mate;
}

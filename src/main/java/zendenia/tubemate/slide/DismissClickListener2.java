package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener2 implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		dialog.dismiss();
	}

	DismissClickListener2(TubeMate tubeMate, Dialog dialog)
	{
		this.mate = tubeMate;
		this.dialog = dialog;
	}
	
	final TubeMate mate;
	private final Dialog dialog;
}

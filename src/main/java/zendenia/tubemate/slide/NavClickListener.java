package zendenia.tubemate.slide;

import android.view.View;

final class NavClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		mate.webView.clearHooks();
	}
	
	NavClickListener(TubeMate tubeMate)
	{
		this.mate = tubeMate;
	}
	
	final TubeMate mate;
}

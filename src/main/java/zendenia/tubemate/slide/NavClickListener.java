/*
 * Click handler that asks the activity's web view to hide its fullscreen view.
 */
package zendenia.tubemate.slide;

import android.view.View;

final class NavClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		mate.webView.hideFullscreenView();
	}
	
	NavClickListener(TubeMate tubeMate)
	{
		this.mate = tubeMate;
	}
	
	final TubeMate mate;
}

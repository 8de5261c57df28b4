/*
 * Puts the web view back into the ad container if the container is empty and restores its saved
 * height.
 */
package zendenia.tubemate.webbridge;

import android.widget.AbsListView.LayoutParams;

final class ShowAdTask implements Runnable
{
	final JsBridge owner;

	ShowAdTask( JsBridge owner )
	{
		this.owner = owner;
	}

	public final void run( )
	{
		if( owner.container.getChildCount() == 0 )
			owner.container.addView(owner.webView);
		owner.container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, owner.containerHeight));
	}
}

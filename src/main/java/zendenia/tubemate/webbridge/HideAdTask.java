/*
 * Empties the ad container and shrinks it to one pixel high; ShowAdTask undoes both.
 */
package zendenia.tubemate.webbridge;

import android.widget.AbsListView.LayoutParams;

final class HideAdTask implements Runnable
{
	final JsBridge owner;

	HideAdTask( JsBridge owner )
	{
		this.owner = owner;
	}

	public final void run( )
	{
		owner.container.removeAllViews();
		owner.container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
	}
}

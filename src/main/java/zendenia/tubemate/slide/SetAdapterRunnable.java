/*
 * Attaches the given adapter to the activity's list view, so the call can be posted to the UI
 * thread.
 */
package zendenia.tubemate.slide;

import android.widget.ArrayAdapter;

final class SetAdapterRunnable implements Runnable
{
	@Override
	public final void run()
	{
		mate.listView.setAdapter(adapter);
	}

	SetAdapterRunnable(TubeMate tubeMate, ArrayAdapter adapter)
	{
		this.mate = tubeMate;
		this.adapter = adapter;
	}
	
	final TubeMate mate;
	private final ArrayAdapter adapter;
}

/*
 * Hands a captured intent to the activity's handleIntent, so the call can be posted and run later.
 */
package zendenia.tubemate.slide;

import android.content.Intent;

final class IntentHandlerRunnable implements Runnable
{
	@Override
	public final void run()
	{
		mate.handleIntent(intent);
	}

	IntentHandlerRunnable(TubeMate tubeMate, Intent intent)
	{
		this.mate = tubeMate;
		this.intent = intent;
	}
	
	final TubeMate mate;
	private final Intent intent;
}

/*
 * On each global layout pass, compares the root view height with the main layout height. A gap
 * over 100 pixels hides the ad. Otherwise a hidden ad is set from the ad setting while no media
 * plays.
 */
package zendenia.tubemate.slide;

import android.view.ViewTreeObserver;

import zendenia.tubemate.AppSettings;

// Keyboard 활성화 등으로 화면 Layout이 변경되었을때의 처리
final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	@Override
	public final void onGlobalLayout()
	{
		int heightDiff = mate.mainLayout.getRootView().getHeight() - mate.mainLayout.getHeight();	
		// Checked after measuring but before any ad call.
		if (mate.destroyed)
			return;
		// Example: root 1920 and layout 1100 give 820, so a visible ad is hidden; a gap of 60
		// takes the other branch.
		if (heightDiff > 100)
		{
			if (mate.adManager.isVisible())
				mate.adManager.setHidden(true);
		}
		else if (mate.adManager.isVisible() == false && mate.mediaPlayerManager.isPlaying() == false)
			mate.adManager.setHidden(AppSettings.showAds);
	}

	KeyboardLayoutListener(TubeMate tubeMate)
	{
		this.mate = tubeMate;
	}
	
	final TubeMate mate;
}

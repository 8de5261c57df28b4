package zendenia.tubemate.slide;

import android.view.View;

/**
 * Prev button of the setup wizard: saves the page's setting and slides back one page.
 */
final class PrevClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		wizard.saveFastModeSetting();
		wizard.flipper.setInAnimation(wizard.slideInLeft);
		wizard.flipper.setOutAnimation(wizard.slideOutRight);
		wizard.flipper.showPrevious();
		wizard.prevButton.setEnabled(wizard.flipper.getDisplayedChild() > 0);
	}

	PrevClickListener(SetupWizard wizard)
	{
		this.wizard = wizard;
	}

	final SetupWizard wizard;
}

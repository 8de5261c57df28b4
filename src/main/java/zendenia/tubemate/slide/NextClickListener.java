package zendenia.tubemate.slide;

import android.app.Activity;
import android.view.View;

/**
 * Next button of the setup wizard: saves the page's setting and slides on one page; on the last
 * page the wizard ends with RESULT_OK.
 */
final class NextClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		wizard.saveFastModeSetting();
		if (wizard.flipper.getDisplayedChild() == wizard.flipper.getChildCount() - 1)
		{
			wizard.setResult(Activity.RESULT_OK);
			wizard.finish();
			return;
		}
		wizard.flipper.setInAnimation(wizard.slideInRight);
		wizard.flipper.setOutAnimation(wizard.slideOutLeft);
		wizard.flipper.showNext();
		wizard.prevButton.setEnabled(true);
	}

	NextClickListener(SetupWizard wizard)
	{
		this.wizard = wizard;
	}

	final SetupWizard wizard;
}

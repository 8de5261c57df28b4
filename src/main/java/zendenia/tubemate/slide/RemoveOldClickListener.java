package zendenia.tubemate.slide;

import android.view.View;

/**
 * Remove button of the wizard's old-version page: uninstalls each listed package.
 */
final class RemoveOldClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		wizard.removeOldVersions();
	}

	RemoveOldClickListener(SetupWizard wizard)
	{
		this.wizard = wizard;
	}

	final SetupWizard wizard;
}

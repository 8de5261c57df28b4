package zendenia.tubemate.slide;

/**
 * Posted from SetupWizard.onCreate so the wizard starts once the screen is built.
 */
final class StartWizardRunnable implements Runnable
{
	@Override
	public final void run()
	{
		wizard.startWizard();
	}

	StartWizardRunnable(SetupWizard wizard)
	{
		this.wizard = wizard;
	}

	final SetupWizard wizard;
}

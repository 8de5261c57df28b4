package zendenia.tubemate.slide;

import android.content.Intent;
import android.view.View;

final class WizardPrefsClickListener implements View.OnClickListener {

    final SetupWizard wizard;

    WizardPrefsClickListener(SetupWizard activity) {
        this.wizard = activity;
    }

    @Override
    public final void onClick(View v) {
        // Opened from preferences, the wizard just closes; otherwise the button opens the preferences
        // screen, and a failure to start it is ignored.
        if (this.wizard.fromPrefs) {
            this.wizard.finish();
        } else {
            try {
                this.wizard.startActivity(new Intent(this.wizard,
                        TubeMatePref.class));
            } catch (Exception e) {
            }
        }
    }
}

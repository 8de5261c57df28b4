/*
 * Gives the ad dialog's chrome client the app name as its label, read from resources on each call.
 */
package zendenia.tubemate.slide;

import zendenia.ui.LabelProvider;

final class AppTitleProvider implements LabelProvider {
  final AdDialogRunnable owner;

  AppTitleProvider(AdDialogRunnable owner) {
    this.owner = owner;
  }

  @Override
  public final String getLabel() {
    return this.owner.mate.getString(R.string.app_name);
  }
}

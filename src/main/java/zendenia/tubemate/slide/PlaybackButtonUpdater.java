/*
 * Runnable that applies one player state code to the playback UI and does nothing once the
 * activity is destroyed. Code 0 and any code not listed show the play icon, 1 shows loading, 2
 * starts playback display and 10 tears the player down.
 */
package zendenia.tubemate.slide;

import android.view.View;

final class PlaybackButtonUpdater implements Runnable {

    private final int state;
    final TubeMate.MediaPlayerManager manager;

    PlaybackButtonUpdater(TubeMate.MediaPlayerManager owner, int state) {
        manager = owner;
        this.state = state;
    }

    public final void run() {
        if(!manager.activity.destroyed) {
        switch (state) {
            // State 0 also clears the download service notifier when a service exists.
            case 0:
                manager.playButton.setImageResource(R.drawable.ic_media_play);
                if(manager.activity.downloadService != null)
            	manager.activity.downloadService.notifier.clear();
                break;

            // State 2 starts the progress poller, switches to the pause icon, hides the loading
            // spinner and text, and calls adjustVideoSize.
            case 2:
                manager.startProgressThread();
                manager.playButton.setImageResource(R.drawable.ic_media_pause);
                manager.videoProgress.setVisibility(View.GONE);
                manager.videoText.setVisibility(View.GONE);
                manager.adjustVideoSize();
                break;

            // State 1 sets the title and resets both bars and the current time. The duration label
            // shows the localized loading word in parentheses with an ellipsis, and the loading
            // indicators are shown.
            case 1:
                manager.playButton.setImageResource(R.drawable.ic_media_pause);
                manager.titleView.setText(manager.player.title);

                String loadingText = String.format("(%s...)", manager.activity.getString(R.string.w_loading));
                manager.durationView.setText(loadingText);
                manager.currentTimeView.setText("");

                manager.seekBar.setProgress(0);
                manager.seekBar.setSecondaryProgress(0);
                manager.progressBar.setProgress(0);
                manager.progressBar.setSecondaryProgress(0);

                manager.videoProgress.setVisibility(View.VISIBLE);
                manager.videoText.setVisibility(View.VISIBLE);
                break;

            // State 10 stops and releases the player, clears the notifier when a service exists,
            // and unregisters the media button receiver.
            case 10:
                manager.player.stopPlayback();
                manager.releasePlayer();
                if(manager.activity.downloadService != null)
            	manager.activity.downloadService.notifier.clear();
                MediaButtonIntentReceiver.unregisterMediaButton(manager.activity);
                break;

            default:
                manager.playButton.setImageResource(R.drawable.ic_media_play);
                break;

        }
        }
    }
}

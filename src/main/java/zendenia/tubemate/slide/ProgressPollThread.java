/*
 * Background thread that waits for playback to begin. While the player plays, it posts
 * stateListener to the UI thread once a second, and it ends when the player is null or stops.
 */
package zendenia.tubemate.slide;

final class ProgressPollThread extends Thread {

    final TubeMate.MediaPlayerManager manager;

    ProgressPollThread(TubeMate.MediaPlayerManager owner) {
        manager = owner;
    }

    public final void run() {
        // Wait up to 20 seconds for playback to start
        for (int i = 0; i < 20; i++) {
            if (manager.player == null || manager.player.isPlaying())
                break;
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) { }
        }

        do {
            if (manager.player == null || !manager.player.isPlaying())
                break;
            try {
                manager.activity.runOnUiThread(manager.stateListener);
                Thread.sleep(1000L);
            } catch (InterruptedException e) { }
        } while (true);
    }
}

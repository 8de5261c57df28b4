/*
 * Runs when the overlay's hide animation ends and tears the overlay down. The container is hidden
 * and emptied, and the slide's views, adapters, pending item and current playlist are dropped, so
 * the next show rebuilds them. The null pager left behind is what onDismiss in PlaylistSlide
 * checks. Its own registration is removed, so each hide installs a fresh listener.
 */
package zendenia.tubemate.slide;

import android.view.View;
import android.view.animation.Animation;

final class PlaylistHideListener implements Animation.AnimationListener {
  final PlaylistSlide slide;

  PlaylistHideListener(PlaylistSlide playlistSlide) {
    this.slide = playlistSlide;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    slide.container.setVisibility(View.GONE);
    slide.container.removeAllViews();
    slide.itemList = null;
    slide.playlistList = null;
    slide.pager = null;
    slide.pendingItem = null;

    slide.playlistAdapter = null;
    if (slide.itemAdapter != null) {
      slide.itemAdapter.release();
      slide.itemAdapter = null;
    }
    slide.currentPlaylist = null;

    slide.hideAnimation.setAnimationListener(null);
    System.gc();
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}

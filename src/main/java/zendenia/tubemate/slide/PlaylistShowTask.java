/*
 * Rebuilds the playlist overlay on the UI thread. It inflates the layout and creates two drag-sort
 * lists, which the pager shows as page 0 (playlists) and page 1 (songs). It then binds the
 * playlists and registers the slide for buttons, page changes, clicks, long clicks and drags
 * before animating the container in. Playlists come from the download service only while the slide
 * holds none, and the song list gets its adapter later, when the slide shows a playlist.
 */
package zendenia.tubemate.slide;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import zendenia.tubemate.downloads.PlaylistListAdapter;
import zendenia.ui.DragSortListView;
import zendenia.ui.FixedDurationScroller;

import java.lang.reflect.Field;

/**
 * Builds the overlay views on the UI thread. When showItems is set, the song page is shown after
 * setup.
 */
final class PlaylistShowTask implements Runnable {
  final PlaylistSlide slide;
  private final boolean showItems;

  PlaylistShowTask(PlaylistSlide playlistSlide, boolean showItemsPage) {
    this.slide = playlistSlide;
    showItems = showItemsPage;
  }

  @Override
  public void run() {
    // Playlists come from downloadService.loadPlaylists(), so nothing is built without the service
    // or after destroy.
    if (slide.tubeMate_.destroyed || slide.tubeMate_.downloadService == null)
      return;
    // A refresh while the overlay is shown replaces the old views instead of stacking a second set.
    slide.container.removeAllViews();
    // Clearing currentPlaylist makes the slide's showCurrentPlaylist build an adapter for the new
    // itemList instead of skipping an unchanged playlist.
    slide.currentPlaylist = null;
    slide.container.addView(slide.tubeMate_.layoutInflater.inflate(
      R.layout.playlist, null));
    slide.itemList = new DragSortListView(slide.tubeMate_);
    slide.itemList.setSelector(android.R.color.transparent);
    slide.itemList.setDrawSelectorOnTop(false);

    slide.playlistList = new DragSortListView(slide.tubeMate_);
    slide.playlistList.setSelector(android.R.color.transparent);
    slide.playlistList.setDrawSelectorOnTop(false);

    slide.pager = (ViewPager) slide.container.findViewById(R.id.playlist_pager);
    slide.pager.setAdapter(new PlaylistPagerAdapter(slide));
    slide.pager.setOnPageChangeListener(slide);
    // If any of the three reflection exceptions is thrown, it is ignored and the pager keeps its
    // default scroller.
    try {
      // replace the pager's scroller through reflection
      Field mScroller = ViewPager.class.getDeclaredField("mScroller");
      mScroller.setAccessible(true);
      DecelerateInterpolator sInterpolator = new DecelerateInterpolator();
      FixedDurationScroller scroller =
        new FixedDurationScroller(slide.pager.getContext(), sInterpolator);
      mScroller.set(slide.pager, scroller);
    } catch (NoSuchFieldException e) {
    } catch (IllegalArgumentException e) {
    } catch (IllegalAccessException e) {
    }

    // Loaded only while the slide holds no list, so later refreshes reuse the list already in
    // memory.
    if (slide.playlists == null)
      slide.playlists = slide.tubeMate_.downloadService.loadPlaylists();
    slide.playlistAdapter =
        new PlaylistListAdapter(slide.tubeMate_, slide.playlists, slide);
    slide.playlistList.setAdapter(slide.playlistAdapter);
    slide.pager.setCurrentItem(0);

    slide.container.findViewById(R.id.playlist_play_v)
      .setOnClickListener(slide);
    slide.container.findViewById(R.id.playlist_play_a)
      .setOnClickListener(slide);
    slide.container.findViewById(R.id.playlist_edit).setOnClickListener(slide);
    slide.container.findViewById(R.id.playlist_add).setOnClickListener(slide);
    slide.container.findViewById(R.id.playlist_title).setOnClickListener(slide);
    slide.container.findViewById(R.id.playlist_btn_close)
      .setOnClickListener(slide);

    slide.container.setVisibility(View.VISIBLE);
    // Animations are loaded the first time the overlay is shown and kept afterwards.
    if (slide.showAnimation == null) {
      slide.loadAnimations();
    }
    slide.container.startAnimation(slide.showAnimation);

    slide.playlistList.backgroundColor = Color.argb(128, 0, 0, 128);
    slide.playlistList.setDragListener(slide);
    slide.playlistList.setDropListener(slide);
    slide.playlistList.setOnItemLongClickListener(slide);
    slide.playlistList.setOnItemClickListener(slide);

    // The slide's showPlaylists passes true here, so opening the overlay lands on the song page;
    // the refresh paths pass false and stay on the playlist page.
    if (showItems) {
      slide.pager.setCurrentItem(1);
    }
  }
}

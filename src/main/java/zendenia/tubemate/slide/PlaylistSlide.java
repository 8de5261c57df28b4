/*
 * Controls the playlist overlay, a two-page pager whose first page lists playlists and whose
 * second lists the songs of the selected one. selectedIndex_ ties the pages together: taps, page
 * changes, drops and the edit dialog all read or update it. Index 0 is special: it is never
 * deleted or moved, is not saved when a pending item is filed into it, and editing it on the song
 * page creates a copy. Views are built by PlaylistShowTask on each show or refresh and dropped by
 * PlaylistHideListener after the hide animation, so handlers that touch pager or the lists need
 * the overlay built. A pending item queued from elsewhere is filed into whichever playlist the
 * user taps next.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import zendenia.file.FileUtils;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.ItemActionListener;
import zendenia.tubemate.downloads.Playlist;
import zendenia.tubemate.downloads.PlaylistAdapter;
import zendenia.tubemate.downloads.PlaylistListAdapter;
import zendenia.tubemate.downloads.PlaylistItem;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.ui.DragListener;
import zendenia.ui.DragSortListView;
import zendenia.ui.DropListener;
import zendenia.util.AppUtils;

import java.util.ArrayList;

final class PlaylistSlide implements DialogInterface.OnDismissListener,
  ViewPager.OnPageChangeListener, View.OnClickListener,
  AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
  ItemActionListener, DragListener, DropListener {
  /**
   * Set by onDragChanged; onDrop ignores a drop unless it is set and clears it when it acts.
   */
  private boolean dragging_;
  final TubeMate tubeMate_;
  /**
   * Holds Playlist objects, is shared with the playlist adapter, and is indexed by selectedIndex_.
   */
  public ArrayList playlists;
  Animation showAnimation;
  Animation hideAnimation;
  /**
   * Position in playlists of the chosen playlist; each public show or refresh method resets it to
   * 0, and several handlers treat -1 as no selection.
   */
  private int selectedIndex_;
  Playlist currentPlaylist;
  /**
   * Set by the queue methods and consumed by the next tap on a playlist; the hide listener clears
   * it.
   */
  PlaylistItem pendingItem;
  DragSortListView itemList;
  DragSortListView playlistList;
  ViewPager pager;
  ViewGroup container;
  protected PlaylistListAdapter playlistAdapter;
  protected PlaylistAdapter itemAdapter;

  public PlaylistSlide(TubeMate tubeMate) {
    tubeMate_ = tubeMate;
    selectedIndex_ = 0;
    currentPlaylist = null;
    pendingItem = null;
    container = (ViewGroup) tubeMate.findViewById(R.id.main_playlist_layout);
  }

  final void loadAnimations() {
    showAnimation = AnimationUtils.loadAnimation(tubeMate_, R.anim.showup_top);
    hideAnimation =
      AnimationUtils.loadAnimation(tubeMate_, R.anim.showout_top);
  }

  final public void detach() {
    container = null;
  }

  /**
   * The flag becomes PlaylistShowTask's showItems, so true opens on the song page and false on the
   * playlist page.
   */
  private void refreshPlaylist(boolean animated) {
    tubeMate_.runOnUiThread(new PlaylistShowTask(this, animated));
  }

  final public void queuePendingItem(DownloadItem item) {
    pendingItem = new PlaylistItem(item);
    selectedIndex_ = 0;
    refreshPlaylist(false);
  }

  final public void queuePendingPlaylist(VideoInfo info, int format) {
    pendingItem = new PlaylistItem(info, format);
    selectedIndex_ = 0;
    refreshPlaylist(false);
    tubeMate_.showMessageRes(R.string.playlist_choose_playlist);
  }

  final public void reloadPlaylists() {
    selectedIndex_ = 0;
    refreshPlaylist(false);
  }

  final public void showPlaylists() {
    selectedIndex_ = 0;
    refreshPlaylist(true);
  }

  final public void toggle() {
    if (container.getVisibility() == View.VISIBLE)
      hidePlaylists();
    else
      showPlaylists();
  }

  private void showCurrentPlaylist(Playlist playlist) {
    // The adapter and listeners are rebuilt only for a different playlist; the title and icon are
    // refreshed every time.
    if (playlist != currentPlaylist) {
      tubeMate_.helpOverlay.show(R.layout.help_3_playlist);
      currentPlaylist = playlist;
      itemAdapter =
        new PlaylistAdapter(tubeMate_, currentPlaylist.songs, itemList, this);

      itemList.backgroundColor = Color.argb(128, 0, 0, 128);

      itemList.setAdapter(itemAdapter);
      itemList.setDragListener(this);
      itemList.setDropListener(this);
      itemList.setOnItemLongClickListener(this);
      itemList.setOnItemClickListener(this);
    }

    ((TextView) container.findViewById(R.id.playlist_title))
      .setText(playlist.title);
    ((ImageView) container.findViewById(R.id.playlist_icon)).setImageResource(playlist
      .iconResId());
  }

  /**
   * true means the song page, which shows play and edit and hides add; the edit button shows a
   * save icon for index 0 because editing there saves a copy.
   */
  private void updateButtons(boolean item) {
    ImageView editButton =
      (ImageView) container.findViewById(R.id.playlist_edit);
    View playAudioButton = container.findViewById(R.id.playlist_play_a);
    View playVideoButton = container.findViewById(R.id.playlist_play_v);
    View addButton = container.findViewById(R.id.playlist_add);
    if (item) {
      playAudioButton.setVisibility(View.VISIBLE);
      playVideoButton.setVisibility(View.VISIBLE);
      editButton.setVisibility(View.VISIBLE);
      addButton.setVisibility(View.GONE);
      if (selectedIndex_ == 0) {
        editButton.setImageResource(R.drawable.ic_menu_save);
      } else {
        editButton.setImageResource(R.drawable.ic_menu_edit);
      }
    } else {
      playAudioButton.setVisibility(View.GONE);
      playVideoButton.setVisibility(View.GONE);
      editButton.setVisibility(View.GONE);
      addButton.setVisibility(View.VISIBLE);
    }
  }

  private void hidePlaylists() {
    if (hideAnimation == null)
      loadAnimations();
    // A new listener is installed on every hide, and PlaylistHideListener removes it when the
    // animation ends.
    hideAnimation.setAnimationListener(new PlaylistHideListener(this));
    container.startAnimation(hideAnimation);
  }

  @Override
  public void onDrop(int oldIndex, int newIndex, int dropY) {
    View deleteLayout =
      container.findViewById(R.id.playlist_delete_layout);
    // Without the inflated layout there is no overlay to act on.
    if (deleteLayout == null)
      return;
    deleteLayout.setVisibility(View.GONE);
    if (!dragging_)
      return;
    dragging_ = false;
    if (pager.getCurrentItem() == 0) {
      // Drops past the end of the playlist list are ignored.
      if (newIndex >= playlistList.getCount())
        return;

      Playlist item = (Playlist) playlistAdapter.getItem(oldIndex);
      // dropped above the middle of the delete area: remove
      if (deleteLayout.getHeight() / 2 + dropY < 0) {
        // The first playlist is never deleted; deleting the selected one moves the selection back
        // to 0.
        if (oldIndex > 0) {
          playlistAdapter.remove(item);
          tubeMate_.downloadService.deletePlaylist(item);
          if (selectedIndex_ == oldIndex)
            selectedIndex_ = 0;
        }
      } else {
        // Moves into or out of slot 0 are refused, so the first playlist stays first.
        if (oldIndex == newIndex || newIndex == 0 || oldIndex == 0)
          return;
        if (playlistAdapter.getCount() == 1)
          return;
        // Example for the selection update below: moving 1 to 3 with selectedIndex_ 2 gives 1, and
        // moving 3 to 1 with selectedIndex_ 2 gives 3.
        playlistAdapter.remove(item);
        playlistAdapter.insert(item, newIndex);
        // The selection follows the moved playlist and the ones it passed.
        if (selectedIndex_ == oldIndex)
          selectedIndex_ = newIndex;
        else if (oldIndex < selectedIndex_ && selectedIndex_ <= newIndex)
          selectedIndex_--;
        else if (newIndex <= selectedIndex_ && selectedIndex_ < oldIndex)
          selectedIndex_++;
      }
      dragging_ = false;
      playlistAdapter.notifyDataSetChanged();
    } else {
      PlaylistItem item = (PlaylistItem) itemAdapter.getItem(oldIndex);
      // Unlike playlists, any song can be deleted, including the first and the last remaining one.
      if (deleteLayout.getHeight() / 2 + dropY < 0) {
        itemAdapter.remove(item);
      } else {
        if (oldIndex == newIndex)
          return;
        // A single song cannot be reordered, and the playlist is not saved in that case.
        if (itemAdapter.getCount() == 1)
          return;
        itemAdapter.remove(item);
        itemAdapter.insert(item, newIndex);
      }
      dragging_ = false;
      itemAdapter.notifyDataSetChanged();

      // Every song removal or move passes the whole selected playlist to savePlaylist.
      Playlist playlist = (Playlist) playlists.get(selectedIndex_);
      tubeMate_.downloadService.savePlaylist(playlist);
    }
  }

  @Override
  public void onDragChanged() {
    if (!dragging_)
      dragging_ = true;
  }

  /**
   * A null playlist opens the dialog for a new one.
   */
  private void showEditDialog(Playlist playlist) {
    PlaylistEditDialog dialog = new PlaylistEditDialog(tubeMate_,
                                              playlist);
    dialog.setOnDismissListener(this);
    dialog.show();
  }

  /**
   * A null pager means the overlay was hidden while the dialog was open, so there is nothing to
   * update. An empty title falls back to the default playlist word. The name is made unique by
   * probing with a title-only Playlist: "Mix", then "Mix (1)", then "Mix (2)". The playlist being
   * edited does not count against its own unchanged name.
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    if (pager == null) {
      return;
    }
    PlaylistEditDialog npDialog = (PlaylistEditDialog) dialog;
    String title = npDialog.getTitle();
    String baseName =
      FileUtils.sanitizeFileName(title.length() == 0 ? tubeMate_.getString(R.string.w_playlist) : title);
    int type = npDialog.getType();

    int count = 1;
    Playlist newItem;
    title = baseName;
    // Only on the song page with a selection other than 0 is a playlist renamed; in every other
    // case a new playlist is made, so every existing name counts as taken.
    Playlist edited = pager.getCurrentItem() != 0 && selectedIndex_ != 0 ? (Playlist) playlists.get(selectedIndex_) : null;
    // make the name unique with a numbered suffix
    while ((edited == null || !title.equals(edited.title)) && playlists.contains(new Playlist(title))) {
      title = String.format("%s (%d)", baseName, count++);
    }

    // On the playlist page a new empty playlist is added to the adapter only; it is not saved
    // here.
    if (pager.getCurrentItem() == 0) {
      newItem = new Playlist(title, type);
      playlistAdapter.add(newItem);
    } else {
      Playlist playlist = (Playlist) playlists.get(selectedIndex_);
      // Editing the first playlist saves a copy of its song list under the new name and moves the
      // selection to that copy.
      if (selectedIndex_ == 0) {
        newItem = new Playlist(title, (ArrayList) playlist.songs.clone(), type);
        playlistAdapter.add(newItem);
        tubeMate_.downloadService.savePlaylist(newItem);
        selectedIndex_ = playlistAdapter.getPosition(newItem);
        showCurrentPlaylist(newItem);
      } else {
        // renamePlaylist is called while playlist.title still holds the old name.
        if (!playlist.title.equals(title)) {
          tubeMate_.downloadService.renamePlaylist(playlist, title);
          playlist.title = title;
          ((TextView) container.findViewById(R.id.playlist_title))
            .setText(playlist.title);
        }
        // A type change is saved and the icon refreshed.
        if (playlist.type != type) {
          playlist.type = type;
          tubeMate_.downloadService.savePlaylist(playlist);
          ((ImageView) container.findViewById(R.id.playlist_icon))
            .setImageResource(playlist.iconResId());
        }
      }
    }

    playlistAdapter.notifyDataSetChanged();
  }

  /**
   * On the song page, back returns to the playlist page instead of hiding the overlay.
   */
  final public void onBackPressed() {
    if (pager.getCurrentItem() == 0) {
      hidePlaylists();
    } else {
      pager.setCurrentItem(0);
    }
  }

  @Override
  public void onItemAction(int position, int type) {
    // With no overlay or on the song page, position is a song index and that song's page is loaded
    // in the web view; on the playlist page, position selects a playlist that plays from its start
    // with the given type.
    if (pager == null || pager.getCurrentItem() != 0) {
      if (!TubeMate.isScrollMode())
        tubeMate_.scrollView.scrollToPage(0);
      try {
        String current =
          ((Playlist) playlists
            .get(selectedIndex_)).songs.get(position).getPageUrl();
        tubeMate_.loadPage(current);
      } catch (Exception e) {
        AppUtils.logError(e);
      }
    } else {
      selectedIndex_ = position;
      Playlist playlist = (Playlist) playlists.get(selectedIndex_);
      tubeMate_.mediaPlayerManager.postPlaylist(playlist, 0, type);
      if (tubeMate_.tracker != null) {
        tubeMate_.tracker.trackAction("play", String.format("%c/I/Plist", playlist.type == 1 ? 'V' : 'A'));
      }
    }

    // The overlay is hidden in both cases.
    hidePlaylists();
  }

  @Override
  final public void onClick(View view) {
    if (tubeMate_.destroyed) {
      return;
    }

    switch (view.getId()) {
    case R.id.playlist_btn_close:
      hidePlaylists();
      break;
    case R.id.playlist_add:
      showEditDialog(null);
      break;
    case R.id.playlist_edit:
      if (selectedIndex_ != -1)
        showEditDialog((Playlist) playlists.get(selectedIndex_));
      break;
    case R.id.playlist_play_a:
    case R.id.playlist_play_v: {
      if (selectedIndex_ != -1) {
        // play_v plays as type 1, tracked as V; play_a plays as type 0, tracked as A.
        int type =
          view.getId() == R.id.playlist_play_v ? 1
            : 0;
        Playlist playlist = (Playlist) playlists.get(selectedIndex_);
        tubeMate_.mediaPlayerManager.postPlaylist(playlist, 0, type);
        if (tubeMate_.tracker != null) {
          tubeMate_.tracker.trackAction("play", String.format("%c/I/Plist", type == 1 ? 'V' : 'A'));
        }
      }
      hidePlaylists();
    }
      break;
    }
  }

  @Override
  public void onPageScrolled(int position, float offset, int offsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageSelected(int position) {
    // An emptied container means the overlay was torn down, so there are no views to update.
    if (container.getChildCount() == 0) {
      return;
    }
    if (position == 0) {
      updateButtons(false);
      ((TextView) container.findViewById(R.id.playlist_title))
        .setText(R.string.w_playlist);
      ((ImageView) container.findViewById(R.id.playlist_icon)).setImageResource(R.drawable.playlist);
    } else {
      updateButtons(true);
      if (selectedIndex_ == -1)
        return;
      // Example: with three playlists and selectedIndex_ 2, deleting the one at index 1 leaves
      // size 2, so the selection falls back to 0.
      if (selectedIndex_ >= playlists.size())
        selectedIndex_ = 0;
      showCurrentPlaylist((Playlist) playlists.get(selectedIndex_));
    }
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    // Tapping a playlist selects it, files any pending item into it, then shows its songs. A
    // pending item with entries expands into one item per entry that offers the chosen format.
    // Entries without that format are skipped.
    if (parent == playlistList) {
      selectedIndex_ = position;
      Playlist playlist = (Playlist) playlists.get(position);
      if (pendingItem != null) {
        PlaylistItem item = pendingItem;
        // A pending item filed into the first playlist is added without saving it.
        boolean save = selectedIndex_ != 0;
        if (item.source != null && item.source.entries != null) {
          // add every entry that offers the chosen format
          for (VideoInfo entry : item.source.entries) {
            // Example: if two of three entries offer the chosen format, two songs are added.
            if (entry.findFormat(item.index) != null) {
              playlist.addSong(new PlaylistItem(entry, item.index));
            }
          }
        } else {
          playlist.addSong(item);
        }
        if (save) {
          tubeMate_.downloadService.savePlaylist(playlist);
        }
        pendingItem = null;
        tubeMate_.showMessageRes(R.string.playlist_added);
      }
      // Switching to the song page lets onPageSelected show the tapped playlist.
      pager.setCurrentItem(1);
    } else if (selectedIndex_ != -1) {
      Playlist playlist = (Playlist) playlists.get(selectedIndex_);
      // A tapped song plays the selected playlist from that position, passing -1 as the type.
      tubeMate_.mediaPlayerManager.postPlaylist(playlist, position, -1);
      if (tubeMate_.tracker != null) {
        tubeMate_.tracker.trackAction("play", String.format("%c/I/Plist", playlist.type == 1 ? 'V' : 'A'));
      }
      hidePlaylists();
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView parent, View view, int position,
                              long id) {
    // The delete area is shown while dragging; onDrop hides it again.
    container.findViewById(R.id.playlist_delete_layout)
      .setVisibility(View.VISIBLE);
    if (parent == playlistList) {
      playlistList.startDrag();
    } else {
      itemList.startDrag();
    }

    return false;
  }
}

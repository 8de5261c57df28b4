package zendenia.tubemate.slide;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Position 0 is playlistList and any other position is itemList. The pages are the list views
 * themselves, so b compares by identity.
 */
final class PlaylistPagerAdapter extends android.support.v4.view.aa {
  final PlaylistSlide slide;

  public PlaylistPagerAdapter(PlaylistSlide container) {
    this.slide = container;
  }

  @Override
  public boolean b(View view, Object object) {
    return view == object;
  }

  @Override
  public Object a(View collection, int position) {
    View layout =
        position == 0 ? slide.playlistList : slide.itemList;
    ((ViewPager) collection).addView(layout);
    return layout;
  }

  @Override
  public void a(View collection, Object view) {
    ((ViewPager) collection).removeView((View) view);
  }
}

package zendenia.tubemate.slide;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Position 0 is playlistList and any other position is itemList. The pages are the list views
 * themselves, so isViewFromObject compares by identity.
 */
final class PlaylistPagerAdapter extends PagerAdapter {
  final PlaylistSlide slide;

  public PlaylistPagerAdapter(PlaylistSlide slide) {
    this.slide = slide;
  }

  @Override
  public int getCount() {
    return 2;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public Object instantiateItem(View collection, int position) {
    View layout =
        position == 0 ? slide.playlistList : slide.itemList;
    ((ViewPager) collection).addView(layout);
    return layout;
  }

  @Override
  public void destroyItem(View collection, int position, Object view) {
    ((ViewPager) collection).removeView((View) view);
  }
}

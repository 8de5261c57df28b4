/*
 * Base type for one ad network's adapter held by an AdMediator host. A subclass builds its
 * network's view on the first load, passes it to applyLayout, adds it to the host's banner
 * container and keeps it in view; the host then shows or hides it through setVisibility and
 * isVisible. applyLayout reads host.sizeMode to pick a banner size in dp, converts it to pixels
 * with the activity's display metrics, and also hands the size to the view types it knows. state
 * starts at -2 and is only moved on by subclasses.
 */
package zendenia.ads;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.talravik.android.lsmsdk.SlotView;
import com.talravik.android.lsmsdk.ads.AdSize;
import com.millennialmedia.android.MMAdView;
import com.smaato.soma.AdDimension;
import com.smaato.soma.BannerView;

public abstract class AdBase
{
    /**
     * Shared with subclasses; applyLayout reads its sizeMode and activity.
     */
    final AdMediator host;
    protected int state; // -2: none, 0: loading, 1: loaded, 2: shown, -1: failed
    protected View view;
    protected String adUnitId;

    public AdBase(AdMediator adManager, String adUnitId) {
        this.host = adManager;
        this.state = -2;
        this.adUnitId = adUnitId;
    }

    public abstract void load();

    /**
     * Does nothing until a subclass has created view, so calls made before the first load are
     * ignored.
     */
    public final void setVisibility(int visibility) {
        if (this.view != null) {
            this.view.setVisibility(visibility);
        }
    }

    public final boolean isVisible() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public abstract boolean showInterstitial();

    protected final void applyLayout(ViewGroup view) {

        // 728x90 dp is kept for sizeMode 90 and for any value other than 50 or 60.
        int widthDP = 728;
        int heightDP = 90;

        switch (this.host.sizeMode) {
        case 60: widthDP = 468; heightDP = 60; break;
        case 50: widthDP = 320; heightDP = 50; break;
        }

        // banner size converted from dp to pixels
        int widthPX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDP, this.host.activity.getResources().getDisplayMetrics());
        // Example: at density 2.0, sizeMode 50 gives 320x50 dp, which becomes 640x100 px; the int
        // cast drops any fraction.
        int heightPX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDP, this.host.activity.getResources().getDisplayMetrics());
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(widthPX, heightPX);

        // Besides the layout params, known view types also get the size in their own terms;
        // MMAdView takes the dp width and height directly.
        if (view instanceof MMAdView) {
            ((MMAdView)view).setHeight(heightDP);
            ((MMAdView)view).setWidth(widthDP);
        }
        else if (view instanceof com.adsdk.sdk.banner.AdView) {
            ((com.adsdk.sdk.banner.AdView)view).setAdspaceWidth(widthDP);
            ((com.adsdk.sdk.banner.AdView)view).setAdspaceHeight(heightDP);
            // The adsdk AdView returns here, so it never receives the pixel LayoutParams built
            // above.
            return; // exit ><
        }
        else if (view instanceof BannerView) {
            // Smaato uses LEADERBOARD unless sizeMode is 50 or 60, and both of those use DEFAULT.
            AdDimension dimension = AdDimension.LEADERBOARD;
            switch (this.host.sizeMode) {
            case 60:
            case 50:
                dimension = AdDimension.DEFAULT;
                break;
            }
            ((BannerView)view).getAdSettings().setAdDimension(dimension);
        }
        else if (view instanceof SlotView) {
            // The initial value is always overwritten: 50 and 60 give 320x50 and anything else
            // gives 728x90. So with sizeMode 60 the view is laid out at 468x60 dp but asks for a
            // 320x50 slot.
            AdSize size = AdSize.SIZE_320x50;
            switch (this.host.sizeMode) {
            case 50:
            case 60:
                size = AdSize.SIZE_320x50;
                break;
            default:
                size = AdSize.SIZE_728x90;
                break;
            }
            ((SlotView)view).setSlotSize(size);
        }
        // Reached for every view except the adsdk AdView, including views of none of the listed
        // types.
        view.setLayoutParams(param);
    }

    public abstract int prepareAd(Runnable runnable);
    public abstract void destroy();
    public abstract void pause();
    public abstract void resume();
}

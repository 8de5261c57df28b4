/*
 * AdMob banner adapter. The first load picks an AdSize from host.sizeMode, builds a hidden AdView
 * with an AdmobListener and a single AdRequest, adds it to the host's banner container and loads
 * it; later loads reuse that view and request. Load results reach the AdMediator through
 * AdmobListener, which reads this class's manager field. destroy, pause and resume are passed on
 * to the AdView.
 */
package zendenia.ads;

import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class AdmobBanner extends AdBase
{
    final AdMediator manager;

    public AdmobBanner(AdMediator mgr, String adUnitId) {
        super(mgr, adUnitId);
        this.manager = mgr;
    }
    
    /**
     * Built once, when the view is first created, and reused by every later loadAd.
     */
    private AdRequest request;

    @Override
    public final void load() {
        try {
            // A missing unit id becomes a checked Exception, which sneakyThrow rethrows unwrapped.
            if (this.adUnitId == null) throw new Exception("AD Unit ID not found");
            if (this.view == null) {
                AdSize size;
                // 50 gives BANNER, 60 gives FULL_BANNER, and 90 or any other value gives
                // LEADERBOARD. These are the same three sizes that applyLayout sets in dp.
                switch (manager.sizeMode) {
                case 50:
                    size = AdSize.BANNER;
                    break;
                case 60:
                    size = AdSize.FULL_BANNER;
                    break;
                default:
                    size = AdSize.LEADERBOARD;
                    break;
                }

                AdView newView = new AdView(manager.activity); //setAdUnitId 로 설정해야 함.
                newView.setAdUnitId(this.adUnitId);
                newView.setAdSize(size);
                this.applyLayout(newView);
                newView.setAdListener(new AdmobListener(this));
                newView.setVisibility(View.GONE);
                request = new AdRequest.Builder().build();
                manager.bannerContainer.addView(newView);
                try {
                    newView.loadAd(request);
                }
                catch (ClassCastException ex) {
                    // On a ClassCastException the 'drt_ts' default-preference entry is removed and
                    // loadAd is tried once more; a second failure leaves through the outer catch.
                    PreferenceManager.getDefaultSharedPreferences(manager.activity).edit().remove("drt_ts").commit();
                    newView.loadAd(request); // try again
                }
                // Assigned only after loading succeeds. If loadAd throws, view stays null and the
                // next load builds another AdView.
                this.view = newView;
            }
            else {
                ((AdView)this.view).loadAd(request);
            }
        }
        catch (Throwable error) {
            // Rethrown as is, so callers see the original exception type.
            throw sneakyThrow(error);
        }
    }

    @Override
    public final boolean showInterstitial() { return false; }

    @Override
    public final void destroy() {
        // Exceptions are swallowed here and in pause and resume. Calling them while view is
        // still null before the first load does nothing.
        try { ((AdView)this.view).destroy(); } catch (Exception ex) { }
    }

    @Override
    public final void pause() {
        try { ((AdView)this.view).pause(); } catch (Exception ex) { }
    }

    @Override
    public final void resume() {
        try { ((AdView)this.view).resume(); } catch (Exception ex) { }
    }

    @Override
    public final int prepareAd(Runnable runnable) {
        // No prepared-ad support; -2 is the 'none' state.
        return -2;
    }

    // rethrows the original throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Drives Mobfox banners and interstitials for an AdMediator host. load builds one AdView on its
 * first call, picks its ad unit from the host's sizeMode, attaches it hidden with this adapter as
 * listener, and on later calls asks that view for its next ad. Banner outcomes are reported to the
 * host as AdNetwork.mobfox, and the view is paused after each one, found or not. showInterstitial
 * builds an AdManager on first use, listened to through a MobfoxAdListener wrapping this adapter,
 * and requests an ad.
 */
package zendenia.ads;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;

public final class MobfoxAdapter extends AdBase implements AdListener {

	/**
	 * Null until the first showInterstitial call, then reused for every later request.
	 */
	AdManager adManager;
	private String bannerId;
	final AdMediator host;
    private String interstitialId;

    public MobfoxAdapter(final AdMediator host, final String bannerId, final String interstitialId) {
        super(host, bannerId);
		this.host = host;
		this.bannerId = bannerId;
		this.interstitialId = interstitialId;
    }

    /* (non-Javadoc)
	 * @see zendenia.ads.AdBase#load()
	 */
	@Override
	public final void load() {
		if (this.view == null) {
			// The ad unit passed is adUnitId when the host's sizeMode equals 50, and bannerId
			// otherwise.
			AdView view = new AdView(this.host.activity, "http://my.mobfox.com/request.php",
				this.host.sizeMode == 50 ? this.adUnitId : this.bannerId,
				true,
				false
			);

			this.applyLayout(view);

			view.setAdListener(this);

			this.host.bannerContainer.addView(view);
	        view.setVisibility(View.GONE);
	        this.view = view;
		} else {
			((AdView) this.view).loadNextAd();
		}
    }

    /* (non-Javadoc)
	 * @see zendenia.ads.AdBase#destroy()
	 */
	@Override
	public final void destroy() {
		// do nothing
    }

    /* (non-Javadoc)
	 * @see zendenia.ads.AdBase#pause()
	 */
	@Override
	public final void pause() {
        // do nothing
    }

    /* (non-Javadoc)
	 * @see zendenia.ads.AdBase#resume()
	 */
	@Override
	public final void resume() {
        // do nothing
    }

	/* (non-Javadoc)
	 * @see zendenia.ads.AdBase#showInterstitial()
	 */
	@Override
	public final boolean showInterstitial() {
		// true means only that the request was sent without an exception; the outcome arrives
		// through the MobfoxAdListener.
		boolean ok = true;

        try {
            if (this.adManager == null) {
                this.adManager = new AdManager(this.host.activity, "http://my.mobfox.com/request.php", this.interstitialId, true);
				this.adManager.setListener(new MobfoxAdListener(this));
            }

			this.adManager.requestAd();
        } catch (Exception e) {
            ok = false;
        }

        return ok;
	}

    /* (non-Javadoc)
	 * @see zendenia.ads.AdBase#prepareAd(java.lang.Runnable)
	 */
	@Override
	public final int prepareAd(final Runnable onLoad) {
        // Returns -2 on every call and never runs onLoad.
        return -2;
    }

	/* (non-Javadoc)
	 * @see com.adsdk.sdk.AdListener#adLoadSucceeded(com.adsdk.sdk.Ad)
	 */
	public final void adLoadSucceeded(final Ad ad) {
		try {
			// Centers the SDK's first child view inside the banner; if the view is not a
			// ViewGroup, has no child, or the child lacks FrameLayout params, the exception is
			// swallowed and the ad is still reported.
			final ViewGroup layout = (ViewGroup) this.view;
			final View adView = layout.getChildAt(0);
			final FrameLayout.LayoutParams lp =
				(FrameLayout.LayoutParams) adView.getLayoutParams();
			lp.gravity = Gravity.CENTER;
			adView.setLayoutParams(lp);
		} catch (Exception ignored) {}

		// The view is paused after a success here, just as after a failure in noAdFound.
		this.host.onAdLoad(AdNetwork.mobfox);
		((AdView) this.view).pause();
	}

	/* (non-Javadoc)
	 * @see com.adsdk.sdk.AdListener#adShown(com.adsdk.sdk.Ad, boolean)
	 */
	public final void adShown(final Ad ad, final boolean flag) {
	}

	/* (non-Javadoc)
	 * @see com.adsdk.sdk.AdListener#adClicked()
	 */
	public final void adClicked() {
	}

	/* (non-Javadoc)
	 * @see com.adsdk.sdk.AdListener#adClosed(com.adsdk.sdk.Ad, boolean)
	 */
	public final void adClosed(final Ad ad, final boolean flag) {
	}

	/* (non-Javadoc)
	 * @see com.adsdk.sdk.AdListener#noAdFound()
	 */
	public final void noAdFound() {
		this.host.onAdFail(AdNetwork.mobfox);
		((AdView) this.view).pause();
	}
}

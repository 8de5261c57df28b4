/*
 * Drives MoPub banner and interstitial ads for an AdMediator host and acts as its own listener for
 * both kinds. load builds one MoPubView on its first call, attaches it hidden to the host's banner
 * container and requests an ad; later calls reuse that view. Banner results go back to the host
 * through onAdLoad or onAdFail, tagged AdNetwork.mopub. showInterstitial only starts a load; the
 * ad is shown later from onInterstitialLoaded, and show and dismiss events go to the host's
 * visibilityListener when one is set.
 */
package zendenia.ads;

import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

/**
 * Adapter that runs MoPub banners and interstitials for AdMediator. It listens to both ad types
 * and reports each result to the host as AdNetwork.mopub.
 */
public final class MoPubAdapter extends AdBase implements MoPubInterstitial.InterstitialAdListener, MoPubView.BannerAdListener {

    /**
     * Created by the first showInterstitial call and reused after that; it stays null until then,
     * which is why destroy checks it.
     */
    private MoPubInterstitial interstitial;
	final AdMediator host;
	private String interstitialId;

    /**
     * adUnitId goes to AdBase and is used for the banner; interstitialId is kept for the
     * interstitial that is built later.
     */
    public MoPubAdapter(final AdMediator host, final String adUnitId, final String interstitialId) {
        super(host, adUnitId);
		this.host = host;
		this.interstitialId = interstitialId;
    }

    /* (non-Javadoc)
	 * @see zendenia.ads.AdBase#load()
	 */
	@Override
	public final void load() {
        // The view field doubles as the first-call flag: null means no banner exists yet, so this
        // branch builds and attaches one.
        if (this.view == null) {
    		MoPubView view = new MoPubView(host.activity);
    		view.setAdUnitId(this.adUnitId);
    		applyLayout(view);
    		view.setBannerAdListener(this);
    		host.bannerContainer.addView(view);
    		// Autorefresh is switched off right after each load request, so a new banner comes
    		// only from another load call; the banner callbacks switch it off again.
    		view.loadAd();
    		view.setAutorefreshEnabled(false);

    		this.view = view;
    		// The banner is attached hidden; nothing in this class sets it visible.
    		this.view.setVisibility(View.GONE);
        } else {
            // Later calls only request a fresh ad into the existing view; the cast holds because
            // this class stores only a MoPubView in the field.
            MoPubView view = (MoPubView) this.view;
    		view.loadAd();
    		view.setAutorefreshEnabled(false);
        }
    }

    /* (non-Javadoc)
	 * @see zendenia.ads.AdBase#destroy()
	 */
	@Override
	public final void destroy() {
        // Each ad object is destroyed only if it was created, so an adapter never asked for an
        // interstitial skips the second call.
        if (this.view != null) {
			((MoPubView) this.view).destroy();
		}

		if (this.interstitial != null) {
			this.interstitial.destroy();
		}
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
        // ok says only whether the load request was made without throwing; a fetch that later
        // fails still returns true and is reported through onInterstitialFailed.
        boolean ok = true;

        try {
            if (this.interstitial == null) {
                this.interstitial = new MoPubInterstitial(this.host.activity, this.interstitialId);
                this.interstitial.setInterstitialAdListener(this);
            }

			this.interstitial.load();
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
     * @see com.mopub.mobileads.MoPubView.BannerAdListener#onBannerLoaded(com.mopub.mobileads.MoPubView)
     */
    public final void onBannerLoaded(final MoPubView banner) {
		// Success is reported to the host first, then autorefresh is switched off again for this
		// banner.
		this.host.onAdLoad(AdNetwork.mopub);

		banner.setAutorefreshEnabled(false);
    }

    /* (non-Javadoc)
     * @see com.mopub.mobileads.MoPubView.BannerAdListener#onBannerFailed(com.mopub.mobileads.MoPubView, com.mopub.mobileads.MoPubErrorCode)
     */
    public final void onBannerFailed(final MoPubView banner, final MoPubErrorCode errorCode) {
		this.host.onAdFail(AdNetwork.mopub);

		banner.setAutorefreshEnabled(false);
    }

    /* (non-Javadoc)
     * @see com.mopub.mobileads.MoPubView.BannerAdListener#onBannerClicked(com.mopub.mobileads.MoPubView)
     */
    public final void onBannerClicked(final MoPubView banner) {
    }

    /* (non-Javadoc)
     * @see com.mopub.mobileads.MoPubView.BannerAdListener#onBannerExpanded(com.mopub.mobileads.MoPubView)
     */
    public final void onBannerExpanded(final MoPubView banner) {
    }

    /* (non-Javadoc)
     * @see com.mopub.mobileads.MoPubView.BannerAdListener#onBannerCollapsed(com.mopub.mobileads.MoPubView)
     */
    public final void onBannerCollapsed(final MoPubView banner) {
    }

    /* (non-Javadoc)
     * @see com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener#onInterstitialLoaded(com.mopub.mobileads.MoPubInterstitial)
     */
    public final void onInterstitialLoaded(final MoPubInterstitial interstitial) {
		// Shows only when the SDK reports the ad ready; otherwise the loaded event is dropped and
		// nothing is reported to the host.
		if (interstitial.isReady()) {
	     	this.interstitial.show();
		}
    }

    /* (non-Javadoc)
     * @see com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener#onInterstitialFailed(com.mopub.mobileads.MoPubInterstitial, com.mopub.mobileads.MoPubErrorCode)
     */
    public final void onInterstitialFailed(final MoPubInterstitial interstitial, final MoPubErrorCode errorCode) {
		// Only interstitial failures reach the host; a successful load is not reported.
		this.host.onInterstitialFail(AdNetwork.mopub);
    }

    /* (non-Javadoc)
     * @see com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener#onInterstitialShown(com.mopub.mobileads.MoPubInterstitial)
     */
    public final void onInterstitialShown(final MoPubInterstitial interstitial) {
		// The host's visibilityListener is optional, so it is null-checked before each forward.
		if (this.host.visibilityListener != null) {
			this.host.visibilityListener.onInterstitialShown();
		}
    }

    /* (non-Javadoc)
     * @see com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener#onInterstitialClicked(com.mopub.mobileads.MoPubInterstitial)
     */
    public final void onInterstitialClicked(final MoPubInterstitial interstitial) {
    }

    /* (non-Javadoc)
     * @see com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener#onInterstitialDismissed(com.mopub.mobileads.MoPubInterstitial)
     */
    public final void onInterstitialDismissed(final MoPubInterstitial interstitial) {
		if (this.host.visibilityListener != null) {
			this.host.visibilityListener.onInterstitialDismissed();
		}
    }
}

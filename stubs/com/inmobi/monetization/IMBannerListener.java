// Stand-in for the InMobi banner listener, which can't be had here.
package com.inmobi.monetization;

import java.util.Map;

public interface IMBannerListener {

    void onLeaveApplication(IMBanner banner);

    void onBannerInteraction(IMBanner banner, Map map);

    void onBannerRequestFailed(IMBanner banner, IMErrorCode code);

    void onBannerRequestSucceeded(IMBanner banner);

    void onDismissBannerScreen(IMBanner banner);

    void onShowBannerScreen(IMBanner banner);
}

/*
 * Reports the outcome of one banner image load back to its AdlibAdBannerRtb. A failure, or a
 * completed load with a null bitmap, calls onLoadFailed. A completed load with a bitmap calls
 * onImageLoaded, but only under the check below. A cancellation is only logged.
 */
package com.rentanix.adlib.platform.banner.ads;

import android.graphics.Bitmap;
import android.view.View;

import com.rentanix.adlib.auil.core.assist.b;
import com.rentanix.adlib.auil.core.listener.a_2;
import com.rentanix.adlib.util.LogUtil;

public final class AdlibAdBannerRtbImageListener implements a_2 {

	final AdlibAdBannerRtb banner;
	
	public AdlibAdBannerRtbImageListener(AdlibAdBannerRtb ad) {
		this.banner = ad;
	}

	@Override
	public void a(String imageUri, b failReason) {
		LogUtil.getInstance().log(getClass(), "onLoadingFailed - imagUri : " + imageUri + ", failReason : " + failReason.a);
		banner.onLoadFailed();
	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		LogUtil.getInstance().log(getClass(), "onLoadingComplete - imagUri : " + imageUri + ", loadedImage : " + loadedImage);
		if (loadedImage != null) {
			try {
				// onImageLoaded is called only while the banner's viewRef still holds the very
				// view the image was loaded into. A mismatch, or any exception, reports nothing at
				// all.
				if (banner.viewRef.get() != null && banner.viewRef.get() == view) {
					banner.onImageLoaded();
				}
			} catch (Exception e) {}
		} else {
			banner.onLoadFailed();
		}

	}

	@Override
	public void a(String imageUri) {
		LogUtil.getInstance().log(getClass(),"onLoadingCancelled - imagUri : " + imageUri);
	}

}

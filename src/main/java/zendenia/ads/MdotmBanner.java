/*
 * MdotM banner adapter that is also its own view's callback: p_ reports a loaded ad and e a
 * failure to the AdMediator, while f and g do nothing. On its first load it removes a path under
 * external storage, or else one under the app cache dir, then builds a hidden view and passes it
 * this and a new request. Later loads pass a fresh request to the same view. Each request carries
 * adUnitId and a size constant chosen from host.sizeMode.
 */
package zendenia.ads;

import android.os.Environment;
import android.view.View;

import java.io.File;

import zendenia.file.FileUtils;

public final class MdotmBanner extends AdBase implements com.mdotm.android.c.d
{
    final AdMediator manager;

    public MdotmBanner(AdMediator manager, String adUnitId) {
        super(manager, adUnitId);
        this.manager = manager;
    }

    @Override
    public final void load() {
        // view is never cleared in this class, so the cleanup and creation below run once per
        // instance unless creation throws.
        if (this.view == null) {
            try {
                File externalFile = new File(String.format("%s/%s/%s",
                        Environment.getExternalStorageDirectory().getAbsolutePath(), com.mdotm.android.b.c.b,
                        com.mdotm.android.b.c.d));
                // The cache-dir path is checked only when the external-storage path does not
                // exist, and any error in this cleanup is ignored.
                if (externalFile.exists()) {
                    FileUtils.deleteRecursive(externalFile);
                }
                else {
                    File cacheFile = new File(String.format("%s/%s/%s", manager.activity.getCacheDir().getAbsolutePath(),
                            com.mdotm.android.b.c.b, com.mdotm.android.b.c.d));
                    if (cacheFile.exists()) {
                        FileUtils.deleteRecursive(cacheFile);
                    }
                }
            }
            catch (Exception e) {
            }
            com.mdotm.android.view.i newView = new com.mdotm.android.view.i(manager.activity);
            this.applyLayout(newView);
            com.mdotm.android.d.a request = createRequest();
            manager.bannerContainer.addView(newView);
            newView.a(this, request);
            newView.setVisibility(View.GONE);
            this.view = newView;
        }
        else {
            ((com.mdotm.android.view.i)this.view).a(this, createRequest());
        }
    }

    private com.mdotm.android.d.a createRequest() {
        com.mdotm.android.d.a request = new com.mdotm.android.d.a();
        request.a(adUnitId);
        String adSize;
        // sizeMode 50 and 60 each pick their own constant; 90 and any other value share the
        // default.
        switch (manager.sizeMode) {
        case 50:
            adSize = com.mdotm.android.e.f.b;
            break;
        case 60:
            adSize = com.mdotm.android.e.f.f;
            break;
        default:
            adSize = com.mdotm.android.e.f.g;
            break;
        }
        request.b(adSize);
        request.a(true);
        return request;
    }

    @Override
    public final void destroy() {
        // A destroy before the first load casts a null view, and the resulting exception is
        // swallowed; view is not cleared afterwards.
        try {
            ((com.mdotm.android.view.i)this.view).h();
        }
        catch (Exception e) {
        }
    }

    @Override
    public final void p_() {
        manager.onAdLoad(AdNetwork.mdotm);
    }

    @Override
    public final void e() {
        manager.onAdFail(AdNetwork.mdotm);
    }

    @Override
    public final void f() {
    }

    @Override
    public final void g() {
    }

    @Override
    public final boolean showInterstitial() {
        return false;
    }

    @Override
    public final int prepareAd(Runnable runnable) {
        return -2;
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }
}

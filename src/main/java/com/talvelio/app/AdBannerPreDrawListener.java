/*
 * Counts an ad impression once at least half of the banner's area is visible on screen. The
 * listener is checked on every pre-draw pass and always lets drawing continue.
 */
package com.talvelio.app;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

public final class AdBannerPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final AdBannerView banner;
    public AdBannerPreDrawListener(AdBannerView banner) {
        this.banner = banner;
    }
    @Override public final boolean onPreDraw() {
        // Banners that are already counted, hidden or not yet laid out with a non-zero size are
        // skipped.
        if (!banner.loaded && banner.isShown() && banner.getWidth() != 0 && banner.getHeight() != 0) {
            Rect rect = new Rect();
            if (banner.getGlobalVisibleRect(rect)) {
                // Doubling the visible area avoids division, and long math avoids int overflow.
                // For example, a 1000×200 banner with 1000×100 visible gives 2×100000 = 200000 ≥
                // 200000, which counts.
                if (2L * (long) rect.width() * rect.height() >= (long) banner.getWidth() * banner.getHeight()) {
                    banner.loaded = true;
                    banner.trackEvent("impression");
                    // Listener removal is posted instead of done here, so the view tree is not
                    // changed while it is dispatching this pass.
                    AdBannerView.mainHandler.post(new AdBannerPostRunnable(banner, 0));
                }
            }
        }
        return true;
    }
}

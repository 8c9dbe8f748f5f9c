/*
 * Runs deferred work on an ad banner, chosen by mode. Mode 0 removes the banner's pre-draw
 * listener. Any other mode clears its thumbnail image.
 */
package com.talvelio.app;

import android.os.Handler;

public final class AdBannerPostRunnable implements Runnable {
    public final int mode;
    public final AdBannerView banner;
    public AdBannerPostRunnable(AdBannerView banner, int mode) {
        this.mode = mode;
        this.banner = banner;
    }
    @Override public final void run() {
        AdBannerView lBanner = this.banner;
        switch (this.mode) {
            case 0: {
                Handler handler = AdBannerView.mainHandler;
                // AdBannerPreDrawListener posts this mode, so the listener is removed after the
                // current pre-draw pass and not during it.
                lBanner.removePreDrawListener();
                break;
            }
            default: {
                lBanner.thumbnailView.setImageDrawable(null);
                break;
            }
        }
    }
}

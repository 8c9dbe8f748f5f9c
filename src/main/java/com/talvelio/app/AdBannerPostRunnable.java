/*
 * Runs deferred work on an ad banner, chosen by mode. Mode 0 removes the banner's pre-draw
 * listener. Any other mode clears its thumbnail image.
 */
package com.talvelio.app;

public final class AdBannerPostRunnable implements Runnable {
    public final int mode;
    public final AdBannerView banner;
    public AdBannerPostRunnable(AdBannerView banner, int mode) {
        this.mode = mode;
        this.banner = banner;
    }
    @Override public final void run() {
        switch (this.mode) {
            case 0: {
                // AdBannerPreDrawListener posts this mode, so the listener is removed after the
                // current pre-draw pass and not during it.
                banner.removePreDrawListener();
                break;
            }
            default: {
                banner.thumbnailView.setImageDrawable(null);
                break;
            }
        }
    }
}

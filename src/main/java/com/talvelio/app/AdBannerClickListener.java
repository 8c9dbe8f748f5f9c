/*
 * Handles two kinds of taps on an ad banner, chosen by mode. Mode 0 opens the banner's link in
 * another activity. Any other mode dismisses the banner. A dismissal records the current time in
 * the "talvelio_ads" preferences, using a key built from the adId or from the banner's house ad
 * id, and reports a dismiss event. The banner is hidden after every dismiss tap.
 */
package com.talvelio.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

public final class AdBannerClickListener implements View.OnClickListener {
    public final int mode;
    public final AdBannerView banner;
    public AdBannerClickListener(AdBannerView banner, int mode) {
        this.mode = mode;
        this.banner = banner;
    }
    @Override public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                String linkUrl = banner.linkUrl;
                // With a null or empty linkUrl the tap does nothing, and no click event is sent.
                if (linkUrl != null && !linkUrl.isEmpty()) {
                    // A click event goes through sendEvent only when the banner has no adId.
                    if (banner.adId == null) {
                        banner.sendEvent("click", banner.placement, banner.videoId, banner.houseAdId);
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.linkUrl));
                        // FLAG_ACTIVITY_NEW_TASK allows the start from whatever Context the banner
                        // holds, including one that is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        banner.getContext().startActivity(intent);
                    } catch (Exception e) {
                        Log.e("AdBannerView", "click open failed", e);
                    }
                }
                break;
            }
            default: {
                if (banner.adId != null) {
                    // apply writes asynchronously. The key is "dismissed_" followed by the adId.
                    banner.getContext().getSharedPreferences("talvelio_ads", Context.MODE_PRIVATE).edit()
                            .putLong("dismissed_" + banner.adId, System.currentTimeMillis()).apply();
                    banner.trackEvent("dismiss");
                    // Removing the pre-draw listener stops any later impression check for the
                    // dismissed banner.
                    banner.removePreDrawListener();
                } else {
                    int houseAdId = banner.houseAdId;
                    // Without an adId, a dismissal is stored and reported only for a house ad id
                    // above 0. Id 0, which ReactionPlayerActivity sets, just hides the banner.
                    if (houseAdId > 0) {
                        banner.getContext().getSharedPreferences("talvelio_ads", Context.MODE_PRIVATE).edit()
                                .putLong("dismissed_" + houseAdId, System.currentTimeMillis()).apply();
                        banner.sendEvent("dismiss", banner.placement, banner.videoId, houseAdId);
                    }
                }
                banner.setVisibility(View.GONE);
                break;
            }
        }
    }
}

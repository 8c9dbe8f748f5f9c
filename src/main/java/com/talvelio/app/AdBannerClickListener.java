/*
 * Handles two kinds of taps on an ad banner, chosen by mode. Mode 0 opens the banner's link in
 * another activity. Any other mode dismisses the banner. A dismissal records the current time in
 * the "talvelio_ads" preferences, using a key built from the adId or from the banner's state, and
 * reports a dismiss event. The banner is hidden after every dismiss tap.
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
    @Override public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                AdBannerView ban = this.banner;
                String lUrl = ban.linkUrl;
                // With a null or empty linkUrl the tap does nothing, and no click event is sent.
                if (lUrl != null && !lUrl.isEmpty()) {
                    // A click event goes through sendEvent only when the banner has no adId.
                    if (ban.adId == null) {
                        int lState = ban.state;
                        ban.sendEvent("click", ban.placement, ban.videoId, lState);
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ban.linkUrl));
                        // FLAG_ACTIVITY_NEW_TASK allows the start from whatever Context the banner
                        // holds, including one that is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ban.getContext().startActivity(intent);
                    } catch (Exception e) {
                        Log.e("AdBannerView", "click open failed", e);
                    }
                }
                break;
            }
            default: {
                AdBannerView ban = this.banner;
                if (ban.adId != null) {
                    // apply writes asynchronously. The key is "dismissed_" followed by the adId.
                    ban.getContext().getSharedPreferences("talvelio_ads", Context.MODE_PRIVATE).edit()
                            .putLong("dismissed_" + ban.adId, System.currentTimeMillis()).apply();
                    ban.trackEvent("dismiss");
                    // Removing the pre-draw listener stops any later impression check for the
                    // dismissed banner.
                    ban.removePreDrawListener();
                } else {
                    int state = ban.state;
                    // Without an adId, a dismissal is stored and reported only for a state above
                    // 0. State 0, which ReactionPlayerActivity sets, just hides the banner.
                    if (state > 0) {
                        ban.getContext().getSharedPreferences("talvelio_ads", Context.MODE_PRIVATE).edit()
                                .putLong(util.StringUtil.concat(state, "dismissed_"), System.currentTimeMillis()).apply();
                        int state2 = ban.state;
                        ban.sendEvent("dismiss", ban.placement, ban.videoId, state2);
                    }
                }
                ban.setVisibility(View.GONE);
                break;
            }
        }
    }
}

/*
 * Applies one loaded ad to an AdBannerView. It copies the ad's ids, token, placement and link onto
 * the banner and fills in the chip, title and subtitle views. It then makes the banner visible and
 * attaches a fresh AdBannerPreDrawListener, so an impression can be counted for the new ad.
 */
package com.talvelio.app;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

public final class AdBannerBindRunnable implements Runnable {
    public final AdBannerView banner;
    public final String advertiser;
    public final String body;
    public final String campaignId;
    public final String clickUrl;
    public final String creativeUrl;
    public final String imageUrl;
    public final String adId;
    public final String impressionToken;
    public final String title;
    public AdBannerBindRunnable(AdBannerView banner, String creativeUrl, String imageUrl, String campaignId, String clickUrl, String title, String advertiser, String body, String adId, String impressionToken) {
        this.banner = banner;
        this.adId = creativeUrl;
        this.impressionToken = imageUrl;
        this.creativeUrl = campaignId;
        this.imageUrl = clickUrl;
        this.campaignId = title;
        this.clickUrl = advertiser;
        this.title = body;
        this.advertiser = adId;
        this.body = impressionToken;
    }
    @Override public final void run() {
        AdBannerView lBanner = this.banner;
        TextView adChip;
        String str;
        ImageView thumb;
        AdBannerPreDrawListener pdl;

        lBanner.adId = this.adId;
        lBanner.impressionToken = this.impressionToken;
        lBanner.campaignId = this.creativeUrl;
        lBanner.sessionId = this.imageUrl;
        // Resetting loaded lets the new ad record its own impression even if an earlier ad on this
        // banner already did.
        lBanner.loaded = false;
        lBanner.placement = this.campaignId;
        lBanner.linkUrl = this.clickUrl;
        adChip = lBanner.findViewById(R.id.adChip);
        if (adChip != null) {
            // A null or empty chip label falls back to "Sponsored".
            String chipLabel = this.title;
            if (chipLabel != null && !chipLabel.isEmpty()) {
                str = chipLabel;
            } else {
                str = "Sponsored";
            }
            adChip.setText(str);
        }
        TextView titleTextView = lBanner.titleView;
        str = this.advertiser;
        // Null becomes an empty string, so the title view is cleared and does not keep text from
        // an earlier ad.
        if (str == null) {
            str = "";
        }
        titleTextView.setText(str);
        thumb = lBanner.thumbnailView;
        str = this.body;
        // The subtitle row is shown only for non-empty text and removed from layout otherwise.
        if (str != null && !str.isEmpty()) {
            TextView subtitleTextView = lBanner.subtitleView;
            str = this.body;
            subtitleTextView.setText(str);
            lBanner.subtitleView.setVisibility(View.VISIBLE);
        } else {
            lBanner.subtitleView.setVisibility(View.GONE);
        }
        // The thumbnail is cleared so an image from an earlier ad is not left showing.
        thumb.setImageDrawable(null);
        lBanner.setVisibility(View.VISIBLE);
        // The old listener is removed before the new one is added, so at most one impression
        // listener is attached to the view tree.
        lBanner.removePreDrawListener();
        pdl = new AdBannerPreDrawListener(lBanner);
        lBanner.preDrawListener = pdl;
        ViewTreeObserver vto = lBanner.getViewTreeObserver();
        vto.addOnPreDrawListener(pdl);
        // invalidate requests a draw pass, which dispatches pre-draw and lets the new listener
        // check visibility soon.
        lBanner.invalidate();
    }
}

/*
 * Applies one loaded ad to an AdBannerView. It copies the ad's ids, token, placement and link onto
 * the banner and fills in the chip, title and subtitle views. It then makes the banner visible and
 * attaches a fresh AdBannerPreDrawListener, so an impression can be counted for the new ad.
 */
package com.talvelio.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class AdBannerBindRunnable implements Runnable {
    public final AdBannerView banner;
    public final String title;
    public final String body;
    public final String placement;
    public final String linkUrl;
    public final String apiKey;
    public final String slot;
    public final String adId;
    public final String baseUrl;
    public final String label;
    public AdBannerBindRunnable(AdBannerView banner, String adId, String baseUrl, String apiKey, String slot, String placement, String linkUrl, String label, String title, String body) {
        this.banner = banner;
        this.adId = adId;
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
        this.slot = slot;
        this.placement = placement;
        this.linkUrl = linkUrl;
        this.label = label;
        this.title = title;
        this.body = body;
    }
    @Override public final void run() {
        TextView adChip;
        String text;
        ImageView thumb;
        AdBannerPreDrawListener listener;

        banner.adId = this.adId;
        banner.baseUrl = this.baseUrl;
        banner.apiKey = this.apiKey;
        banner.slot = this.slot;
        // Resetting loaded lets the new ad record its own impression even if an earlier ad on this
        // banner already did.
        banner.loaded = false;
        banner.placement = this.placement;
        banner.linkUrl = this.linkUrl;
        adChip = banner.findViewById(R.id.adChip);
        if (adChip != null) {
            // A null or empty chip label falls back to "Sponsored".
            String chipLabel = this.label;
            if (chipLabel != null && !chipLabel.isEmpty()) {
                text = chipLabel;
            } else {
                text = "Sponsored";
            }
            adChip.setText(text);
        }
        TextView titleTextView = banner.titleView;
        text = this.title;
        // Null becomes an empty string, so the title view is cleared and does not keep text from
        // an earlier ad.
        if (text == null) {
            text = "";
        }
        titleTextView.setText(text);
        thumb = banner.thumbnailView;
        text = this.body;
        // The subtitle row is shown only for non-empty text and removed from layout otherwise.
        if (text != null && !text.isEmpty()) {
            banner.subtitleView.setText(text);
            banner.subtitleView.setVisibility(View.VISIBLE);
        } else {
            banner.subtitleView.setVisibility(View.GONE);
        }
        // The thumbnail is cleared so an image from an earlier ad is not left showing.
        thumb.setImageDrawable(null);
        banner.setVisibility(View.VISIBLE);
        // The old listener is removed before the new one is added, so at most one impression
        // listener is attached to the view tree.
        banner.removePreDrawListener();
        listener = new AdBannerPreDrawListener(banner);
        banner.preDrawListener = listener;
        banner.getViewTreeObserver().addOnPreDrawListener(listener);
        // invalidate requests a draw pass, which dispatches pre-draw and lets the new listener
        // check visibility soon.
        banner.invalidate();
    }
}

/*
 * A banner view that inflates its own layout, stays hidden until an ad is shown, and reports ad
 * activity to the server. loadAd stores the placement and video id, then asks the API for the
 * active ad at that placement. AccountActionCallback handles the reply. Taps on the content area
 * and on the close button both use AdBannerClickListener, told apart by an action number.
 * trackEvent sends nothing until adId, apiKey and baseUrl are all set. A pre-draw
 * listener, if one is registered, is removed from the tree observer when the view leaves the
 * window.
 */
package com.talvelio.app;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import events.EventResultCallback;

public class AdBannerView extends FrameLayout {
    public String adId;
    public String apiKey;
    public ImageButton closeButton;
    public AdBannerPreDrawListener preDrawListener;
    public String baseUrl;
    public boolean loaded;
    /**
     * One handler on the main looper, shared by every banner instance, so work posted to it runs
     * on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public int houseAdId = 0;
    public String linkUrl;
    public String placement;
    public String slot;
    public TextView subtitleView;
    public ImageView thumbnailView;
    public TextView titleView;
    public String videoId;

    public AdBannerView(Context context) {
        super(context);
    }

    public AdBannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * Returns null, not an exception, when the object is null, the key is missing, or the value is
     * JSON null, an object or an array. Only primitive values are read as strings.
     */
    public static String optString(JsonObject jsonObject, String key) {
        if (jsonObject == null || !jsonObject.has(key) || jsonObject.get(key).isJsonNull() || !jsonObject.get(key).isJsonPrimitive()) {
            return null;
        }
        return jsonObject.get(key).getAsString();
    }

    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ad_banner_view, this, true);
        thumbnailView = findViewById(R.id.ad_thumbnail);
        titleView = findViewById(R.id.ad_title);
        subtitleView = findViewById(R.id.ad_subtitle);
        closeButton = findViewById(R.id.ad_close_btn);
        findViewById(R.id.ad_content).setOnClickListener(new AdBannerClickListener(this, 0));
        closeButton.setOnClickListener(new AdBannerClickListener(this, 1));
        // Starts as GONE, so the empty banner takes no layout space until an ad is applied.
        setVisibility(View.GONE);
    }

    public final void loadAd(final String placement, final String videoId) {
        this.placement = placement;
        this.videoId = videoId;
        // The placement is URI-encoded so spaces or '&' in it cannot break the query string. The
        // same placement is passed to the callback as its context.
        ApiClient.getInstance(getContext()).get("/ads/active?placement=" + Uri.encode(placement), new AccountActionCallback(this, placement, 7, false));
    }

    /**
     * Builds a JSON body whose "placement" and "video_id" keys are left out when null, so only
     * "kind" is mandatory. It posts the body to /ads/{adNumber}/event.
     */
    public final void sendEvent(final String kind, String placement, String videoId, int adNumber) {
        JsonObject body = new JsonObject();
        body.addProperty("kind", kind);
        if (placement != null) {
            body.addProperty("placement", placement);
        }
        if (videoId != null) {
            body.addProperty("video_id", videoId);
        }
        ApiClient.getInstance(getContext()).post("/ads/" + adNumber + "/event", body, new EventResultCallback(kind, 1));
    }

    public final void trackEvent(final String eventType) {
        // slot is the only value allowed to be null. Without an ad id, API key or base URL the
        // event is silently dropped.
        if (adId == null || baseUrl == null || apiKey == null) {
            return;
        }
        // The send runs on its own thread named "adsapi-event", so tracking never blocks the
        // caller, which is often the UI thread.
        new Thread(new AdBackgroundTask(adId, eventType, slot, apiKey, baseUrl, 2), "adsapi-event").start();
    }

    public final void removePreDrawListener() {
        if (preDrawListener != null) {
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            // An observer that is no longer alive throws on removal, so removal is attempted only
            // while it is alive. The field is cleared either way.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnPreDrawListener(preDrawListener);
            }
            preDrawListener = null;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Listener removal happens before the superclass detaches, while the view's tree observer
        // is still reachable.
        removePreDrawListener();
        super.onDetachedFromWindow();
    }
}

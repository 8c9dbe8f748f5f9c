/*
 * A banner view that inflates its own layout, stays hidden until an ad is shown, and reports ad
 * activity to the server. loadAd stores the placement and video id, then asks the API for the
 * active ad at that placement. AccountActionCallback handles the reply. Taps on the content area
 * and on the close button both use AdBannerClickListener, told apart by an action number.
 * trackEvent sends nothing until adId, campaignId and impressionToken are all set. A pre-draw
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
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import paths.PathBuilder;
import events.EventResultCallback;

public class AdBannerView extends FrameLayout {
    public String adId;
    public String campaignId;
    public ImageButton closeButton;
    public AdBannerPreDrawListener preDrawListener;
    public String impressionToken;
    public boolean loaded;
    /**
     * One handler on the main looper, shared by every banner instance, so work posted to it runs
     * on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public int state = 0;
    public String linkUrl;
    public String placement;
    public String sessionId;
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
    public static String optString(JsonObject jsonObject, String str) {
        if (jsonObject == null || !jsonObject.has(str) || jsonObject.get(str).isJsonNull() || !jsonObject.get(str).isJsonPrimitive()) {
            return null;
        }
        return jsonObject.get(str).getAsString();
    }

    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ad_banner_view, this, true);
        thumbnailView = (ImageView) findViewById(R.id.ad_thumbnail);
        titleView = (TextView) findViewById(R.id.ad_title);
        subtitleView = (TextView) findViewById(R.id.ad_subtitle);
        closeButton = (ImageButton) findViewById(R.id.ad_close_btn);
        ((LinearLayout) findViewById(R.id.ad_content)).setOnClickListener(new AdBannerClickListener(this, 0));
        closeButton.setOnClickListener(new AdBannerClickListener(this, 1));
        // Starts as GONE, so the empty banner takes no layout space until an ad is applied.
        setVisibility(8);
    }

    public final void loadAd(final String str, final String str2) {
        placement = str;
        videoId = str2;
        // The placement is URI-encoded so spaces or '&' in it cannot break the query string. The
        // same placement is passed to the callback as its context.
        ApiClient.getInstance(getContext()).get("/ads/active?placement=" + Uri.encode(str), new AccountActionCallback(this, str, 7, false));
    }

    /**
     * Builds a JSON body whose "placement" and "video_id" keys are left out when null, so only
     * "kind" is mandatory. It posts the body to a path PathBuilder builds from the ad number i.
     */
    public final void sendEvent(final String str, String str2, String str3, int i) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("kind", str);
        if (str2 != null) {
            jsonObject.addProperty("placement", str2);
        }
        if (str3 != null) {
            jsonObject.addProperty("video_id", str3);
        }
        ApiClient.getInstance(getContext()).post(PathBuilder.join(i, "/ads/", "/event"), jsonObject, new EventResultCallback(str, 1));
    }

    public final void trackEvent(final String str) {
        String str2 = adId;
        String str3 = sessionId;
        String str4 = campaignId;
        String str5 = impressionToken;
        // sessionId is the only value allowed to be null. Without an ad id, campaign or impression
        // token the event is silently dropped.
        if (str2 == null || str5 == null || str4 == null) {
            return;
        }
        // The send runs on its own thread named "adsapi-event", so tracking never blocks the
        // caller, which is often the UI thread.
        new Thread(new androidx.media3.exoplayer.audio.AdBackgroundTask(str2, str, str3, str4, str5, 2), "adsapi-event").start();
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

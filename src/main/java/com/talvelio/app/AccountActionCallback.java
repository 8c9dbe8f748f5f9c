/*
 * One callback class for several API replies, chosen by mode, reporting to `owner`. Mode 7 applies
 * the ad for a banner's placement, 10 ends an account deletion, 11 shows the admin button, 12
 * confirms a visibility change, 13 merges the sent list and 14 ends a reaction upload. Built with
 * the mode alone it is the shared thumbnail loader: a kilobyte-sized bitmap cache and an executor.
 */
package com.talvelio.app;

import android.app.Activity;
import android.content.Context;


import com.google.gson.JsonObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AccountActionCallback implements JsonResultCallback, UploadListener {
    /** The shared thumbnail loader that VideoAdapter creates on first use. */
    public static AccountActionCallback instance;

    public final int mode;
    public final Object owner;
    public final Object arg;
    public final BitmapLruCache cache;
    public final ExecutorService executor;

    public AccountActionCallback(int mode) {
        this.mode = mode;
        this.owner = null;
        this.arg = null;
        // An eighth of the heap, in kilobytes as BitmapLruCache measures.
        this.cache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        this.executor = Executors.newFixedThreadPool(2);
    }

    public AccountActionCallback(Object owner, Object arg, int mode, boolean unused) {
        this.mode = mode;
        this.owner = owner;
        this.arg = arg;
        this.cache = null;
        this.executor = null;
    }

    @Override
    public final void onProgress(int percent) {
    }

    @Override
    public final void onSuccess(JsonObject json) {
        switch (mode) {
            case 7: {
                AdBannerView banner = (AdBannerView) owner;
                JsonObject ad = json.has("ad") && json.get("ad").isJsonObject() ? json.getAsJsonObject("ad") : null;
                JsonObject network = json.has("network") && json.get("network").isJsonObject() ? json.getAsJsonObject("network") : null;
                if (ad != null && ad.has("id")) {
                    int id = ad.get("id").getAsInt();
                    // A house ad dismissed less than a day ago stays hidden.
                    long dismissedAt = banner.getContext().getSharedPreferences("talvelio_ads", Context.MODE_PRIVATE)
                            .getLong("dismissed_" + id, 0);
                    if (dismissedAt > 0 && System.currentTimeMillis() - dismissedAt < 86400000) return;
                    AdBannerView.mainHandler.post(() -> {
                        banner.houseAdId = id;
                        new AdBannerBindRunnable(banner, null, null, null, null, (String) arg,
                                AdBannerView.optString(ad, "link_url"), null,
                                AdBannerView.optString(ad, "title"), AdBannerView.optString(ad, "body")).run();
                    });
                } else if (network != null) {
                    new Thread(new AdBackgroundTask(banner, AdBannerView.optString(network, "base"),
                            AdBannerView.optString(network, "key"), AdBannerView.optString(network, "slot"),
                            arg, 3), "adsapi-feed").start();
                }
                return;
            }
            case 10:
                ((Activity) owner).runOnUiThread(new UiTask(3, this, arg));
                return;
            case 11:
                ((Activity) owner).runOnUiThread(new UiTask(5, this, arg));
                return;
            case 12:
                ((Activity) owner).runOnUiThread(new UiTask(9, this, arg));
                return;
            case 13:
                ((Activity) owner).runOnUiThread(new DeferredTask(this, json, arg, 16));
                return;
            default:
                ((Activity) owner).runOnUiThread(new DeferredTask(this, json, arg, 17));
        }
    }

    @Override
    public final void onError(String message) {
        switch (mode) {
            case 10:
                ((Activity) owner).runOnUiThread(new UiTask(2, this, message));
                return;
            case 12:
                ((Activity) owner).runOnUiThread(new UiTask(8, this, message));
                return;
            case 13:
                ((Activity) owner).runOnUiThread(new UiTask(10, this, arg));
                return;
            case 14: {
                ReactionPlayerActivity activity = (ReactionPlayerActivity) owner;
                activity.runOnUiThread(() -> {
                    activity.statusText.setText("Upload failed. Reaction saved on this device.");
                    activity.showAdBanner();
                });
                return;
            }
            default:
                // The ad and the admin button stay hidden.
        }
    }
}

/*
 * Runs one of two background jobs chosen by the variant number, using five untyped slots whose
 * meaning depends on that number. Variant 2 reports one ad event by posting JSON to a base
 * URL and drops it on failure. Any other variant loads an ad feed for a slot, caching it in the
 * talvelio_ads preferences with a server-given lifetime, then posts the first usable ad to the
 * main handler and starts a thread for an https image.
 */
package com.talvelio.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import dispatch.DispatchRunnable;

public final class AdBackgroundTask implements Runnable {
    /**
     * Selects the branch in run: 2 sends an event, anything else loads a feed.
     */
    public final int variant;
    /**
     * For variant 2 the slots hold ad id, event type, slot, API key and base URL; for the feed
     * branch they hold the banner view, feed base URL, feed key, slot, and a string passed
     * unchanged to the bind runnable.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public AdBackgroundTask(Object first, Object second, Object third, Object fourth, Object fifth, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * The ad branches do blocking network I/O, so this must run off the Android main thread.
     */
    @Override
    public final void run() {
        JsonArray ads;
        switch (this.variant) {
            case 2:
                String adId = (String) this.first;
                String eventType = (String) this.second;
                String slot = (String) this.third;
                String apiKey = (String) this.fourth;
                String baseUrl = (String) this.fifth;
                HttpURLConnection connection = null;
                try {
                    // The body has the form
                    // {"key":apiKey,"src":"android","events":[{"ad":adId,"type":eventType,"slot":slot}]},
                    // one event per request.
                    JsonObject event = new JsonObject();
                    event.addProperty("ad", adId);
                    event.addProperty("type", eventType);
                    event.addProperty("slot", slot);
                    JsonArray events = new JsonArray();
                    events.add(event);
                    JsonObject payload = new JsonObject();
                    payload.addProperty("key", apiKey);
                    payload.addProperty("src", "android");
                    payload.add("events", events);
                    String payloadJson = payload.toString();
                    // Encoding to UTF-8 first gives the exact byte count required by fixed-length
                    // streaming mode below; writing any other count would make the request fail.
                    byte[] bytes = payloadJson.getBytes(StandardCharsets.UTF_8);
                    connection = (HttpURLConnection) new URL(baseUrl + "/e").openConnection();
                    // Five-second connect and read timeouts bound how long this thread can block
                    // on an unreachable server.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setFixedLengthStreamingMode(bytes.length);
                    OutputStream outputStream = connection.getOutputStream();
                    // On a write failure the stream is closed and any close error is attached as
                    // suppressed, so the original write error is the one rethrown.
                    try {
                        outputStream.write(bytes);
                    } catch (Throwable writeError) {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable closeError) {
                                writeError.addSuppressed(closeError);
                            }
                        }
                        throw writeError;
                    }
                    outputStream.close();
                    // Reading the response code makes the request complete; status and body are
                    // ignored, so a non-2xx reply still counts as sent.
                    connection.getResponseCode();
                    connection.disconnect();
                    return;
                } catch (Exception e) {
                    Log.d("AdBannerView", "adsapi " + eventType + " dropped: " + e.getMessage());
                    if (connection != null) {
                        connection.disconnect();
                        return;
                    }
                    return;
                } catch (Throwable error) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    throw error;
                }
            default:
                AdBannerView adBannerView = (AdBannerView) this.first;
                // Cached feeds live under adsapi_feed_ plus the slot, in the same preferences file
                // that stores dismissal times.
                SharedPreferences sharedPreferences = adBannerView.getContext().getSharedPreferences("talvelio_ads", Context.MODE_PRIVATE);
                String cacheKey = "adsapi_feed_".concat((String) this.fourth);
                JsonArray cachedAds = null;
                // Starting with an infinite age and zero lifetime means any read failure below
                // leaves the cache looking expired, so the feed is fetched.
                long cacheAge = Long.MAX_VALUE;
                long cacheTtl = 0;
                try {
                    // The stored entry holds at in milliseconds and ttl in seconds, so ttl is
                    // multiplied by 1000 to compare in milliseconds; missing keys or bad JSON
                    // throw and are ignored, keeping the defaults.
                    String cachedJson = sharedPreferences.getString(cacheKey, null);
                    if (cachedJson != null) {
                        JsonObject cached = JsonParser.parseString(cachedJson).getAsJsonObject();
                        cacheAge = System.currentTimeMillis() - cached.get("at").getAsLong();
                        cacheTtl = cached.get("ttl").getAsLong() * 1000;
                        cachedAds = cached.getAsJsonArray("ads");
                    }
                } catch (Exception ignored) {
                }
                String feedKey = (String) this.third;
                String feedBaseUrl = (String) this.second;
                // Fetch the feed when there is no cached copy or its ttl has run out
                if (cachedAds == null || cacheAge < 0 || cacheAge >= cacheTtl) {
                    HttpURLConnection feedConnection = null;
                    try {
                        // The feed key is URL-encoded and limit=1 asks for at most one ad; connect
                        // and read timeouts are three seconds each.
                        feedConnection = (HttpURLConnection) new URL(feedBaseUrl + "/feed?key=" + Uri.encode(feedKey) + "&slot=" + ((String) this.fourth) + "&limit=1&src=android").openConnection();
                        feedConnection.setConnectTimeout(3000);
                        feedConnection.setReadTimeout(3000);
                        feedConnection.setRequestProperty("Accept", "application/json");
                        // Any status other than 200 becomes an IOException so it takes the same
                        // fallback path as a network failure.
                        if (feedConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = feedConnection.getInputStream();
                            String responseText;
                            try {
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                // The body is read in 8192-byte chunks, and once more than 524288
                                // bytes have accumulated the read aborts, so an oversized feed is
                                // treated like a failed fetch.
                                byte[] buffer = new byte[8192];
                                while (true) {
                                    int read = inputStream.read(buffer);
                                    // A read returning 0 also ends the loop, not only end of
                                    // stream at -1.
                                    if (read <= 0) {
                                        break;
                                    }
                                    byteArrayOutputStream.write(buffer, 0, read);
                                    if (byteArrayOutputStream.size() > 524288) {
                                        throw new IOException("feed too large");
                                    }
                                }
                                responseText = new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
                            } catch (Throwable readError) {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (Throwable closeError) {
                                        readError.addSuppressed(closeError);
                                    }
                                }
                                throw readError;
                            }
                            inputStream.close();
                            JsonObject response = JsonParser.parseString(responseText).getAsJsonObject();
                            // A response without an ads array is cached as an empty array, which
                            // shows nothing until that entry expires.
                            JsonArray fetchedAds = (!response.has("ads") || !response.get("ads").isJsonArray()) ? new JsonArray() : response.getAsJsonArray("ads");
                            // The lifetime defaults to 300 seconds when the response has no ttl or
                            // one that cannot be read as a long.
                            long ttlSeconds = 300;
                            try {
                                if (response.has("ttl")) {
                                    ttlSeconds = response.get("ttl").getAsLong();
                                }
                            } catch (Exception ignored) {
                            }
                            JsonObject cacheEntry = new JsonObject();
                            cacheEntry.addProperty("at", System.currentTimeMillis());
                            cacheEntry.addProperty("ttl", ttlSeconds);
                            cacheEntry.add("ads", fetchedAds);
                            // The fresh entry overwrites the old one, and apply writes it
                            // asynchronously so this thread does not wait on storage.
                            sharedPreferences.edit().putString(cacheKey, cacheEntry.toString()).apply();
                            feedConnection.disconnect();
                            ads = fetchedAds;
                        } else {
                            throw new IOException("feed " + feedConnection.getResponseCode());
                        }
                    } catch (Exception e) {
                        Log.d("AdBannerView", "adsapi feed failed: " + e.getMessage());
                        // A stale cached feed is still used for up to a day
                        if (cachedAds == null || cacheAge < 0 || cacheAge >= 86400000) {
                            ads = null;
                        } else {
                            ads = cachedAds;
                        }
                        if (feedConnection != null) {
                            feedConnection.disconnect();
                        }
                    } catch (Throwable error) {
                        if (feedConnection != null) {
                            feedConnection.disconnect();
                        }
                        throw error;
                    }
                } else {
                    ads = cachedAds;
                }
                // Only the first element is considered, and it must be a JSON object with both id
                // and url, or nothing is shown.
                if (ads != null && ads.size() != 0 && ads.get(0).isJsonObject()) {
                    JsonObject adObject = ads.get(0).getAsJsonObject();
                    String bannerId = AdBannerView.optString(adObject, "id");
                    String bannerUrl = AdBannerView.optString(adObject, "url");
                    if (bannerId != null && bannerUrl != null) {
                        // Skip ads dismissed within the last day
                        long dismissedAt = adBannerView.getContext().getSharedPreferences("talvelio_ads", Context.MODE_PRIVATE).getLong("dismissed_".concat(bannerId), 0);
                        // A stored time of 0, the default for an id never dismissed, passes;
                        // otherwise the ad comes back once 86,400,000 ms have passed since
                        // dismissal.
                        if (dismissedAt <= 0 || System.currentTimeMillis() - dismissedAt >= 86400000) {
                            String title = AdBannerView.optString(adObject, "title");
                            String body = AdBannerView.optString(adObject, "body");
                            String label = AdBannerView.optString(adObject, "label");
                            String imageUrl = AdBannerView.optString(adObject, "image");
                            if (imageUrl == null) {
                                imageUrl = AdBannerView.optString(adObject, "banner_image");
                            }
                            // View binding is posted to the main handler because Android views may
                            // only be touched on the UI thread; it carries the feed base URL, key,
                            // slot and fifth slot along with the ad fields.
                            AdBannerView.mainHandler.post(new AdBannerBindRunnable(adBannerView, bannerId, feedBaseUrl, feedKey, (String) this.fourth, (String) this.fifth, bannerUrl, label, title, body));
                            // The text binding is posted whether or not an image exists; only an
                            // https image URL starts the separate ad-img thread.
                            if (imageUrl != null && imageUrl.startsWith("https://")) {
                                new Thread(new DispatchRunnable(21, adBannerView, imageUrl), "ad-img").start();
                                return;
                            }
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}

/*
 * Drives the ad banner against the shared stub server: a network ad on the main screen and a house
 * ad on the reaction player. Each test sets up placements and ads on the server, starts a screen,
 * and waits on the main looper until the banner is visible. It then checks the banner's texts, the
 * events the server recorded and the dismissal time kept in the "talvelio_ads" preferences. Server
 * events are posted from other threads, so settle() runs before they are read.
 */
package com.talvelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdBannerTest extends AppTest {

    /** Starts the main screen, which loads the "feed_banner" placement, and returns its banner. */
    private static AdBannerView mainBanner() {
        // setup() takes the activity through create, start and resume, so the banner's load is
        // already under way when this returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity.findViewById(R.id.adBanner);
    }

    /** Waits for the ad, then lays the screen out at 1080x1920 so the banner has a size. */
    private static void showAndLayOut(AdBannerView banner) {
        // The layout happens only after the ad arrives, and it measures the root view so every
        // ancestor of the banner gets bounds as well.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        View root = banner.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Waits until the app's requests and the banner's feed and event threads have ended. */
    private void settle() {
        // Both sides must hold on the same check: OkHttp has no running calls and no thread named
        // with the "adsapi-" prefix is alive. waitFor idles the main looper between tries and
        // fails after 500 tries of 20 ms.
        waitFor(() -> ApiClient.getInstance(app).client.dispatcher().runningCallsCount() == 0
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("adsapi-")));
    }

    private static List<String> networkEvents(String key) {
        // Keeps only this key's events and renders each as "type ad", for example "impression n1",
        // so a whole sequence can be compared with List.of in the server's order.
        return server.networkEvents().stream().filter(e -> e.get("key").getAsString().equals(key))
                .map(e -> e.get("type").getAsString() + " " + e.get("ad").getAsString()).toList();
    }

    /** Points "feed_banner" at a fresh ad network key holding one ad; returns the key. */
    private static String useNetworkAd(String id) {
        // The server is static and shared by every test, so a fresh key keeps other tests' events
        // out of networkEvents(key).
        String key = newName();
        server.useAdNetwork("feed_banner", key, "feed_banner");
        server.addNetworkAd(key, "feed_banner", id, "https://example.com/" + id, "Try " + id, "Body of " + id, "Partner", null);
        return key;
    }

    @Test
    public void networkAdShownCountedOnceAndFeedCached() {
        String key = useNetworkAd("n1");
        // The feed count is read as a baseline because earlier tests on the same server have
        // already raised it.
        int feeds = server.feedRequests();
        AdBannerView banner = mainBanner();
        showAndLayOut(banner);
        assertEquals("Try n1", banner.titleView.getText().toString());
        assertEquals("Body of n1", banner.subtitleView.getText().toString());
        assertEquals("Partner", ((TextView) banner.findViewById(R.id.adChip)).getText().toString());
        assertEquals(feeds + 1, server.feedRequests());

        // The pre-draw is dispatched twice, but only one impression may reach the server.
        banner.getViewTreeObserver().dispatchOnPreDraw();
        banner.getViewTreeObserver().dispatchOnPreDraw();
        settle();
        assertEquals(List.of("impression n1"), networkEvents(key));

        // A second main screen must show the same ad with the feed count still at baseline plus
        // one, so the feed came from the cache and not from a new request.
        AdBannerView again = mainBanner();
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        assertEquals("Try n1", again.titleView.getText().toString());
        assertEquals(feeds + 1, server.feedRequests());
    }

    @Test
    public void dismissedNetworkAdStoredReportedAndHiddenForADay() {
        String key = useNetworkAd("n2");
        AdBannerView banner = mainBanner();
        showAndLayOut(banner);
        banner.getViewTreeObserver().dispatchOnPreDraw();
        settle();

        banner.closeButton.performClick();
        // The banner is hidden at once on click, before any request has finished.
        assertEquals(View.GONE, banner.getVisibility());
        settle();
        assertEquals(List.of("impression n2", "dismiss n2"), networkEvents(key));
        // The dismissal time is stored under "dismissed_" plus the ad id, and it must fall within
        // a minute of now.
        long at = app.getSharedPreferences("talvelio_ads", Context.MODE_PRIVATE).getLong("dismissed_n2", 0);
        assertTrue(System.currentTimeMillis() - at < 60_000);

        AdBannerView hidden = mainBanner();
        settle();
        assertEquals(View.GONE, hidden.getVisibility());

        // Moving the stored time back 86,400,000 ms (one day) is enough to make the same ad show
        // again.
        app.getSharedPreferences("talvelio_ads", Context.MODE_PRIVATE).edit()
                .putLong("dismissed_n2", at - 86_400_000).apply();
        AdBannerView back = mainBanner();
        waitFor(() -> back.getVisibility() == View.VISIBLE);
        assertEquals("Try n2", back.titleView.getText().toString());
    }

    @Test
    public void houseAdAfterReactionReportsClickAndOpensLink() {
        // The returned id picks this ad's event out of every test's ad events on the shared
        // server.
        int id = server.addHouseAd("post_react", "Talvelio Pro", "Longer reactions.", "https://example.com/pro");
        Intent intent = new Intent(app, ReactionPlayerActivity.class)
                .putExtra("video_path", new File(app.getFilesDir(), "clip.mp4").getPath());
        ReactionPlayerActivity activity = Robolectric.buildActivity(ReactionPlayerActivity.class, intent).setup().get();
        // The banner is added as the first child of adContainer.
        activity.showAdBanner();
        AdBannerView banner = (AdBannerView) activity.adContainer.getChildAt(0);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Talvelio Pro", banner.titleView.getText().toString());
        assertEquals("Sponsored", ((TextView) banner.findViewById(R.id.adChip)).getText().toString());

        // A click must both start an ACTION_VIEW intent for the ad's link and report a "click"
        // event for the "post_react" placement.
        banner.findViewById(R.id.ad_content).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/pro", opened.getDataString());
        // The click event reaches the server asynchronously, so the test waits for it before
        // reading it.
        waitFor(() -> server.adEvents().stream().anyMatch(e -> e.get("ad_id").getAsInt() == id));
        JsonObject event = server.adEvents().stream().filter(e -> e.get("ad_id").getAsInt() == id).findFirst().get();
        assertEquals("click", event.get("kind").getAsString());
        assertEquals("post_react", event.get("placement").getAsString());
    }
}

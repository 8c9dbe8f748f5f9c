/*
 * Checks the main screen's tabs: the public feed (0), sent videos (1) and reactions (2). It also
 * covers the new-reactions badge, thumbnail caching for local clips and the profile stats line.
 * Tests seed the server with upload and react, and seed the local lists through activity.store.
 * They then select a tab and wait until the adapter or the status text shows the result. Rows are
 * read by laying the RecyclerView out at a fixed size, so the holder for a position exists.
 */
package com.talvelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

public class MainActivityTest extends AppTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The list's row at the position, laid out as the screen draws it. */
    private static VideoViewHolder row(MainActivity activity, int position) {
        // The 5000 px height lets every row these tests use be bound. Idling the looper runs any
        // layout work that was posted, and a row that is not bound gives a null holder.
        activity.videoList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        activity.videoList.layout(0, 0, 1080, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        return (VideoViewHolder) activity.videoList.findViewHolderForAdapterPosition(position);
    }

    private static String title(MainActivity activity, int position) {
        return row(activity, position).titleText.getText().toString();
    }

    private static String badge(MainActivity activity, int position) {
        return row(activity, position).statusText.getText().toString();
    }

    /**
     * Builds a locally stored item with a null file path, carrying only the flags the badges
     * depend on.
     */
    private static VideoItem stored(String title, boolean watched, String reactionPath) {
        VideoItem item = new VideoItem(title, null);
        item.watched = watched;
        item.reactionPath = reactionPath;
        return item;
    }

    @Test
    public void feedListsPublicVideosWithTitlesOrEmptyMessage() throws IOException {
        // The public feed holds every test's public videos: start from a server without any.
        server.clearVideos();
        MainActivity activity = start();
        waitFor(() -> activity.statusText.getText().toString().equals("No public videos yet. Be the first to share!"));
        assertEquals(View.GONE, activity.videoList.getVisibility());

        String name = newName();
        String token = server.createUser(name, "secret12", "Ann");
        // The first upload's generic name comes out as "Ann's Video", which is the sender's
        // display name. The private upload is left out of the feed.
        upload(token, "sent_123.mp4", new byte[]{1}, true);
        upload(token, "Beach day.mp4", new byte[]{2}, true);
        upload(token, "hidden.mp4", new byte[]{3}, false);
        // Selecting the feed tab again is what reloads it here.
        activity.tabs.getTabAt(0).select();
        waitFor(() -> activity.videoList.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.statusText.getVisibility());
        assertEquals(2, activity.adapter.getItemCount());
        // "Beach day.mp4" is at position 0 even though it was uploaded second.
        assertEquals("Beach day.mp4", title(activity, 0));
        assertEquals("Ann's Video", title(activity, 1));
        assertEquals("PUBLIC", badge(activity, 1));
        assertEquals(name, activity.adapter.items.get(1).senderUsername);
    }

    @Test
    public void sentTabMergesServerListIntoStoredOnes() throws IOException {
        String token = signIn(newName());
        JsonObject shared = upload(token, "sent_9.mp4", new byte[]{1}, true);
        react(shared, "Bob");
        JsonObject trip = upload(token, "Trip.mp4", new byte[]{2}, false);
        MainActivity activity = start();
        VideoItem stale = stored("Stale copy", true, null);
        // Sharing the server id with the "Trip.mp4" upload makes the server copy replace this
        // stale one, so "Stale copy" never shows.
        stale.serverId = trip.get("id").getAsString();
        activity.store.saveInboxItems(List.of(stale, stored("Local new", false, null),
                stored("Reacted", true, "/data/r.mp4"), stored("Kept", true, null)));

        activity.tabs.getTabAt(1).select();
        // The four stored items appear before the reply arrives. After the merge there are five:
        // two server videos in place of the stale item, plus three local items.
        assertEquals(4, activity.adapter.getItemCount());
        waitFor(() -> activity.adapter.getItemCount() == 5);
        String[] titles = {"Trip.mp4", "My Video", "Local new", "Reacted", "Kept"};
        // Server videos show visibility, and public ones also show a reaction count. Local items
        // show NEW when unwatched, REACTED when they have a reaction path, and NOT SHARED
        // otherwise.
        String[] badges = {"PRIVATE", "PUBLIC · 1 reaction", "NEW", "REACTED", "NOT SHARED"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], title(activity, i));
            assertEquals(badges[i], badge(activity, i));
        }
    }

    @Test
    public void reactionsTabMergesServerReactionsOrShowsEmptyMessage() throws IOException {
        String token = signIn(newName());
        MainActivity activity = start();
        activity.tabs.getTabAt(2).select();
        String empty = app.getString(R.string.no_reactions_yet);
        waitFor(() -> activity.statusText.getText().toString().equals(empty));
        assertEquals(View.GONE, activity.videoList.getVisibility());

        String reactionId = react(upload(token, "sent_1.mp4", new byte[]{1}, false), "Bob");
        VideoItem stale = stored("Old title", true, "/data/old.mp4");
        stale.isReaction = true;
        // The server id ties this stored reaction to Bob's, so its title is replaced from the
        // server while the local-only reaction stays as it was.
        stale.serverId = reactionId;
        VideoItem local = stored("My reaction", true, "/data/mine.mp4");
        local.isReaction = true;
        activity.store.saveReactionItems(List.of(stale, local));
        activity.tabs.getTabAt(2).select();
        waitFor(() -> activity.adapter.items.get(0).title.equals("Bob's Reaction"));
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals("My reaction", title(activity, 1));
        assertEquals("REACTION", badge(activity, 0));
        assertEquals("Watch original", row(activity, 0).originalNameText.getText().toString());
    }

    @Test
    public void newReactionsBadgeCountsSinceTabWasOpened() throws Exception {
        String token = signIn(newName());
        JsonObject video = upload(token, "a.mp4", new byte[]{1}, false);
        react(video, "Bob");
        react(video, "Cy");
        MainActivity activity = start();
        waitFor(() -> activity.tabs.getTabAt(2).getBadge() != null);
        // Neither reaction had been seen, because the tab was never opened, so both count.
        assertEquals(2, activity.tabs.getTabAt(2).getBadge().getNumber());

        // Opening the tab clears the badge and records the visit time under
        // "reactions_last_viewed".
        activity.tabs.getTabAt(2).select();
        assertNull(activity.tabs.getTabAt(2).getBadge());
        assertNotNull(app.getSharedPreferences("talvelio_notifications", Context.MODE_PRIVATE)
                .getString("reactions_last_viewed", null));

        // Only reactions after the visit count as new (the server keeps times to the millisecond).
        Thread.sleep(5);
        react(video, "Dee");
        // A fresh screen recounts from the stored visit time, so only Dee's reaction is new.
        MainActivity again = start();
        waitFor(() -> again.tabs.getTabAt(2).getBadge() != null);
        assertEquals(1, again.tabs.getTabAt(2).getBadge().getNumber());
    }

    @Test
    public void localThumbnailIsExtractedOnceThenCached() throws IOException {
        File file = new File(app.getFilesDir(), newName() + ".mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // A clip shorter than a second: only the frame at 0 exists.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 0, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        MainActivity activity = start();
        activity.store.saveInboxItems(List.of(new VideoItem("Clip", file.getPath())));
        activity.tabs.getTabAt(1).select();
        waitFor(() -> thumbnail(activity) != null);
        Bitmap shown = thumbnail(activity);
        // The 320x240 frame is shown scaled to a width of 144.
        assertEquals(144, shown.getWidth());
        // The cache is keyed by the clip's file path.
        assertSame(shown, AccountActionCallback.instance.cache.get(file.getPath()));

        // With the frame removed, showing the same bitmap after the tab is reselected proves it
        // came from the cache.
        ShadowMediaMetadataRetriever.reset();
        activity.tabs.getTabAt(1).select();
        assertSame(shown, thumbnail(activity));
    }

    private static Bitmap thumbnail(MainActivity activity) {
        return ((BitmapDrawable) row(activity, 0).thumbnail.getDrawable()).getBitmap();
    }

    @Test
    public void startShowsStatsAndStoresProfile() throws IOException {
        String name = newName();
        String token = signIn(name);
        SharedPreferences auth = app.getSharedPreferences("talvelio_auth", Context.MODE_PRIVATE);
        // Removing these keys means the screen must fetch the profile and store both again.
        auth.edit().remove("username").remove("display_name").apply();
        upload(token, "a.mp4", new byte[]{1}, true);
        TextView stats = start().findViewById(R.id.statsText);
        waitFor(() -> auth.getString("display_name", null) != null && stats.length() > 0);
        assertEquals(name, auth.getString("username", null));
        assertEquals(name.toUpperCase(), auth.getString("display_name", null));
        // Stats come from the server: one public upload and no reactions.
        assertEquals("videos sent: 1 · reactions received: 0 · public videos: 1", stats.getText().toString());
    }
}

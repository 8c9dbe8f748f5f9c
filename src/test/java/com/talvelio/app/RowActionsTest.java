/*
 * Checks what each row of the main screen's three tabs does: the public feed, the user's sent
 * videos and their reactions. Tests put data on the shared test server and in the app's store,
 * open a tab and wait until the server's list replaces the shown one, then lay out the list so
 * that rows exist to tap. Row taps and long-presses open an AlertDialog whose options choose and
 * confirm pick by label. Each action is then checked through the outcome it leaves behind: started
 * intents, clipboard, toasts, cached or deleted files, the store and the server's records. Since
 * several actions finish in the background, most checks wait on a toast or server state first.
 */
package com.talvelio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RowActionsTest extends AppTest {
    /**
     * 200,000 zero bytes, used as the content of every uploaded or local video file.
     */
    private static final byte[] CLIP = new byte[200_000];

    private MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Start is done once an adapter is set or the status stops saying the feed is loading,
        // whichever comes first.
        waitFor(() -> a.adapter != null || !"Loading public feed...".contentEquals(a.statusText.getText()));
        return a;
    }

    /** Selects (or reselects) a tab and waits for the server's list to replace the stored one. */
    private static void openTab(MainActivity a, int position) {
        a.tabs.getTabAt(position).select();
        // Even a reselect of the current tab counts: the wait ends only when a new adapter
        // instance is set, that is, after the reload.
        VideoAdapter stored = a.adapter;
        waitFor(() -> a.adapter != stored);
    }

    private static View row(MainActivity a, int position) {
        // The list is measured and laid out at 1080x1920 first; without a layout no view holders
        // are bound and the lookup below returns null.
        a.videoList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        a.videoList.layout(0, 0, 1080, 1920);
        return a.videoList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void menu(MainActivity a, int position, String label) {
        row(a, position).findViewById(R.id.menuButton).performClick();
        choose(label);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(String label) {
        ListView list = dialog().getListView();
        // Options are matched by their exact text; a missing label fails the test instead of
        // clicking nothing.
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        fail("no option " + label);
    }

    /** The dialog's buttons act through a message to the main looper. */
    private static void confirm() {
        // Clicking posts the action, so the idle afterwards runs it before the test checks
        // results.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void report(String reason) {
        choose("Report");
        ((EditText) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0)).setText(reason);
        confirm();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The chooser the app started, unwrapped to its share intent. */
    private static Intent shared(MainActivity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels as the chooser's EXTRA_INTENT, so it is taken from there for
        // the caller's checks.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertLinkShared(MainActivity a, String link) {
        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The link has to be both on the clipboard and at the end of the shared text, after a
        // space.
        assertTrue(shared(a).getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + link));
    }

    private static File file(File dir, String name) throws IOException {
        // Creates the directory first so the write can succeed in a fresh files dir.
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), CLIP).toFile();
    }

    private static VideoItem reaction(String serverId, String path) {
        // A reaction item may have no server id, no path, or both, which is how the tests set up
        // shareable, unshareable and broken rows.
        VideoItem item = new VideoItem("Mine", null);
        item.isReaction = true;
        item.serverId = serverId;
        item.reactionPath = path;
        return item;
    }

    private static List<JsonObject> videosOf(String name) {
        return server.videos().stream().filter(v -> name.equals(v.get("sender_username").getAsString())).toList();
    }

    private static List<String> reportsBy(String name) {
        // Each report becomes "type id reason"; a JSON null reason turns into the word null, so a
        // reason that was left out can be told apart from an empty one.
        return server.reports().stream().filter(r -> name.equals(r.get("reporter_username").getAsString()))
                .map(r -> r.get("content_type").getAsString() + " " + r.get("content_id").getAsString() + " "
                        + (r.get("reason").isJsonNull() ? "null" : r.get("reason").getAsString())).toList();
    }

    /** Puts a public video of the user's and an anonymous reaction to it on the server; returns the reaction's id. */
    private static int videoWithReaction(String token) throws IOException {
        // react returns the new reaction's id as a string, which is parsed here.
        return Integer.parseInt(react(upload(token, "party.mp4", CLIP, true), "Bob"));
    }

    private static Intent opened(MainActivity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void rowTapsOpenWatchAndReact() throws Exception {
        // The other user's video is uploaded first, so in the newest-first feed it is row 1 and
        // the signed-in user's is row 0.
        JsonObject theirs = upload(server.createUser(newName(), "secret12", "Eve"), "Sunset.mp4", CLIP, true);
        JsonObject mine = upload(signIn(newName()), "Mine.mp4", CLIP, true);
        react(mine, "Bob");
        MainActivity a = start();
        // The feed is newest first: my video, then theirs.
        row(a, 1).performClick();
        choose("Watch & React");
        // Watch & React hands the screen the video's URL as its path and the server id for the
        // upload.
        Intent react = opened(a, ReactionPlayerActivity.class);
        assertEquals(theirs.get("video_url").getAsString(), react.getStringExtra("video_path"));
        assertEquals(theirs.get("id").getAsString(), react.getStringExtra("server_video_id"));

        row(a, 0).performClick();
        choose("Watch only");
        assertEquals("Mine.mp4", opened(a, ViewReactionActivity.class).getStringExtra("title"));

        // On the reactions tab, tapping the original part of the row stores that video as an inbox
        // item first, then opens the screen with the new item's id.
        openTab(a, 2);
        row(a, 0).findViewById(R.id.originalContainer).performClick();
        choose("React to original");
        VideoItem original = a.store.loadInboxItems().get(0);
        assertEquals(mine.get("video_url").getAsString(), original.videoPath);
        assertEquals(original.id, opened(a, ReactionPlayerActivity.class).getStringExtra("item_id"));
    }

    @Test
    public void sentVideoIsUploadedOnceForItsShareLink() throws Exception {
        String name = newName();
        signIn(name);
        MainActivity a = start();
        // The file sits in the app's videos folder and the stored item has no server id yet, which
        // is what makes the upload option appear.
        File clip = file(new File(a.getFilesDir(), "videos"), "beach.mp4");
        a.store.saveInboxItems(List.of(new VideoItem("Beach day", clip.getPath())));
        openTab(a, 1);
        row(a, 0).performClick();
        choose("Upload & get share link");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The progress dialog is dismissed after reaching 100.
        assertEquals(100, progress.getProgress());
        String id = videosOf(name).get(0).get("id").getAsString();
        // The new server id is saved back to the stored item, and the share link is built from it.
        assertEquals(id, a.store.loadInboxItems().get(0).serverId);
        assertLinkShared(a, "https://reactions.example/w/" + id);

        openTab(a, 1);
        // The reloaded tab shows a single row, the stored item and its server copy together.
        assertEquals(1, a.adapter.getItemCount());
        row(a, 0).performClick();
        choose("Copy share link");
        assertLinkShared(a, "https://reactions.example/w/" + id);
        // Copying the link again uses the saved id: the server still holds one video for the user.
        assertEquals(1, videosOf(name).size());
    }

    @Test
    public void reactionIsSharedAsWatchLinkOrAsCachedFile() throws Exception {
        int reactionId = videoWithReaction(signIn(newName()));
        MainActivity a = start();
        // A reaction file kept on another server: its download must not carry the account's token.
        AtomicReference<String> authorization = new AtomicReference<>();
        // Port 0 lets the system choose a free port, read back below to build the URL.
        HttpServer otherHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        otherHost.createContext("/", ex -> {
            // getFirst returns null when the header is missing, so String.valueOf stores the text
            // "null"; the final assertion depends on that.
            authorization.set(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
            ex.sendResponseHeaders(200, REACTION.length);
            ex.getResponseBody().write(REACTION);
            ex.close();
        });
        otherHost.start();
        // Rows come out as the server's reaction first, then these three in order: an id the
        // server lacks, one with neither id nor path, and one whose file lies on the other host.
        a.store.saveReactionItems(List.of(reaction("999999", server.apiBase() + "/files/reactions/999999"),
                reaction(null, null), reaction(null, "http://127.0.0.1:" + otherHost.getAddress().getPort() + "/r.mp4")));
        openTab(a, 2);
        menu(a, 2, "Share watch link (others can react)");
        // A row with no server id gets a toast at once, with no request made.
        assertEquals("Reaction not uploaded to server yet", toast());
        menu(a, 0, "Share watch link (others can react)");
        waitFor(() -> "Link copied!".equals(toast()));
        // The watch link swaps "/api" in the API base for "/watch/r/" and appends the reaction id;
        // sharing it also sets the reaction's shared flag on the server.
        assertLinkShared(a, server.apiBase().replace("/api", "/watch/r/") + reactionId);
        assertTrue(server.reactions().stream()
                .anyMatch(r -> r.get("id").getAsInt() == reactionId && r.get("shared").getAsBoolean()));

        menu(a, 0, "Share video file");
        // The latest started activity is on top; MainActivity's permission request lies below.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(a).peekNextStartedActivity().getAction()));
        // The download is stored as shared-reactions/<id>.mp4 in the cache, offered through the
        // file provider with read permission granted.
        Intent send = shared(a);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.talvelio.app.fileprovider/shared_reactions/" + reactionId + ".mp4", uri.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File cached = new File(a.getCacheDir(), "shared-reactions/" + reactionId + ".mp4");
        assertArrayEquals(REACTION, Files.readAllBytes(cached.toPath()));
        // From the cache: shared at once, with no download to wait for.
        menu(a, 0, "Share video file");
        // A second share finds the cached file, so the chooser is started straight away with the
        // same URI.
        assertEquals(uri, shared(a).getParcelableExtra(Intent.EXTRA_STREAM));

        menu(a, 1, "Share video file");
        // A failed download leaves no partial file behind.
        waitFor(() -> "Download failed: HTTP 404".equals(toast()));
        assertFalse(new File(a.getCacheDir(), "shared-reactions/999999.mp4").exists());

        menu(a, 3, "Share video file");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(a).peekNextStartedActivity().getAction()));
        otherHost.stop(0);
        // The file was fetched from the other host without an Authorization header.
        assertEquals("null", authorization.get());
    }

    @Test
    public void deleteOnSentTabRemovesFilesStoreServerCopyAndItsOwnRow() throws Exception {
        String name = newName();
        String token = signIn(name);
        String videoId = upload(token, "trip.mp4", CLIP, true).get("id").getAsString();
        MainActivity a = start();
        VideoItem uploaded = new VideoItem("Trip", null);
        uploaded.serverId = videoId;
        File localFile = file(new File(a.getFilesDir(), "videos"), "local.mp4");
        // Two sent items: one known only by its server id, and one local file.
        a.store.saveInboxItems(List.of(uploaded, new VideoItem("Local", localFile.getPath())));
        openTab(a, 1);
        // Row 1 is the local item; deleting it removes its file and its stored entry and leaves
        // the uploaded item alone.
        row(a, 1).performClick();
        choose("Delete");
        confirm();
        assertFalse(localFile.exists());
        assertEquals(List.of(uploaded.id), a.store.loadInboxItems().stream().map(v -> v.id).toList());
        assertEquals(1, a.adapter.getItemCount());
        assertEquals(videoId, a.adapter.items.get(0).serverId);

        // The row shows the server's copy of the stored item.
        row(a, 0).performClick();
        choose("Delete");
        confirm();
        // Deleting the uploaded item removes it from the server, the store and the list; with no
        // rows left, the status text is shown again.
        assertEquals("Deleted", toast());
        waitFor(() -> videosOf(name).isEmpty());
        assertTrue(a.store.loadInboxItems().isEmpty());
        assertEquals(0, a.adapter.getItemCount());
        assertEquals(View.VISIBLE, a.statusText.getVisibility());
    }

    @Test
    public void deleteOnReactionsTabRemovesFilesStoresAndServerCopy() throws Exception {
        int reactionId = videoWithReaction(signIn(newName()));
        MainActivity a = start();
        File mine = file(new File(a.getFilesDir(), "reactions"), "mine.mp4");
        // The second stored item has the server reaction's id, so the tab shows two rows: the
        // local reaction and the merged uploaded one.
        a.store.saveReactionItems(List.of(reaction(null, mine.getPath()),
                reaction(String.valueOf(reactionId), null)));
        openTab(a, 2);
        assertEquals(2, a.adapter.getItemCount());
        // On this tab a long-press opens the row's menu.
        row(a, 1).performLongClick();
        choose("Delete reaction");
        confirm();
        assertFalse(mine.exists());
        assertEquals(1, a.store.loadReactionItems().size());
        assertEquals(String.valueOf(reactionId), a.adapter.items.get(0).serverId);

        row(a, 0).performLongClick();
        choose("Delete reaction");
        confirm();
        // Deleting the uploaded reaction removes it on the server too, which the test waits for
        // before checking the store.
        waitFor(() -> server.reactions().stream().noneMatch(r -> r.get("id").getAsInt() == reactionId));
        assertTrue(a.store.loadReactionItems().isEmpty());
        assertEquals(0, a.adapter.getItemCount());
    }

    @Test
    public void reportSendsTrimmedReasonOrLeavesBlankOneOut() throws Exception {
        String name = newName();
        int reactionId = videoWithReaction(signIn(name));
        MainActivity a = start();
        a.store.saveReactionItems(List.of(reaction(null, null)));
        String videoId = videosOf(name).get(0).get("id").getAsString();
        // The feed's row 0 is the user's own video, so the first report is about a video.
        assertEquals(videoId, a.adapter.items.get(0).serverId);
        row(a, 0).performLongClick();
        // A reason of blanks only is sent as no reason at all.
        report("   ");
        waitFor(() -> "Report sent. Thank you!".equals(toast()));

        openTab(a, 2);
        row(a, 0).performLongClick();
        // This reason arrives trimmed as "rude", which the second report entry shows.
        report("  rude  ");
        waitFor(() -> reportsBy(name).size() == 2);
        assertEquals(List.of("video " + videoId + " null", "reaction " + reactionId + " rude"), reportsBy(name));

        row(a, 1).performLongClick();
        choose("Report");
        // A reaction without a server id cannot be reported; only a toast is shown.
        assertEquals("Cannot report: not yet uploaded", toast());
    }

    @Test
    public void visibilityFlipsBothWaysOnServerAndList() throws Exception {
        String name = newName();
        String videoId = upload(signIn(name), "sun.mp4", CLIP, true).get("id").getAsString();
        MainActivity a = start();
        VideoItem gone = new VideoItem("Gone", null);
        // An id the server does not hold, so changing its visibility fails.
        gone.serverId = "999999";
        a.store.saveInboxItems(List.of(gone));
        openTab(a, 1);
        row(a, 0).performClick();
        choose("Make private (link-only)");
        waitFor(() -> "Video is now private (link-only)".equals(toast()));
        assertEquals(0, videosOf(name).get(0).get("is_public").getAsInt());
        // After the change the tab reloads and lists the real video and the stored one; the real
        // row shows the PRIVATE badge.
        waitFor(() -> a.adapter.getItemCount() == 2);
        assertEquals("PRIVATE", ((TextView) row(a, 0).findViewById(R.id.statusBadge)).getText().toString());

        row(a, 0).performClick();
        choose("Make public");
        waitFor(() -> "Video is now public".equals(toast()));
        assertEquals(1, videosOf(name).get(0).get("is_public").getAsInt());
        waitFor(() -> a.adapter.getItemCount() == 2);
        assertEquals(videoId, a.adapter.items.get(0).serverId);

        row(a, 1).performClick();
        choose("Make private (link-only)");
        // The stored item's change is refused with a toast.
        waitFor(() -> "Video not found".equals(toast()));
    }
}

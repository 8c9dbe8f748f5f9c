/*
 * Runs the main screen: a RecyclerView whose contents follow the selected tab stored in `mode`,
 * plus a status line that stands in for the list while it is empty or loading. onCreate wires the
 * views, requests the notification permission, starts several API calls and schedules a periodic
 * background check for new reactions. It does not fill the list itself, so the first refreshFeed
 * at launch comes from onResume. The sent and reactions tabs show items stored through DataManager
 * at once, then ask the server for fresher data through callback objects that receive this
 * activity. The share, delete and report methods act on whatever `adapter` and `mode` the last
 * refreshFeed left in place.
 */
package com.talvelio.app;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.concurrent.TimeUnit;

import callbacks.NoOpCallback;

public class MainActivity extends AppCompatActivity {

    /**
     * Tab position of the public feed. Unlike the other two tabs, this one has no locally stored
     * list, so refreshFeed only requests it from the server.
     */
    public static final int FEED_TAB = 0;
    // 0 = public feed, 1 = sent videos, 2 = received reactions
    public int mode = FEED_TAB;

    public DataManager store;
    /**
     * refreshFeed replaces this for the sent and reactions tabs. deleteItem edits `adapter.items`
     * directly, so it must be the adapter currently attached to videoList.
     */
    public VideoAdapter adapter;
    public RecyclerView videoList;
    public TextView statusText;
    public TabLayout tabs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        EdgeToEdge.enable(this);

        store = DataManager.getInstance(this);

        videoList = findViewById(R.id.videoList);
        statusText = findViewById(R.id.statusText);
        tabs = findViewById(R.id.tabLayout);
        MaterialButton newVideoBtn = findViewById(R.id.newVideoBtn);

        videoList.setLayoutManager(new LinearLayoutManager(this));

        // Show banner ad
        AdBannerView adBanner = findViewById(R.id.adBanner);
        // The banner view is optional in the layout, and a missing view is skipped.
        if (adBanner != null) adBanner.loadAd("feed_banner", null);

        // Request notification permission (Android 13+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33. The result comes back
            // under request code 1001.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
            }
        }

        // Fetch stats
        ApiClient.getInstance(this).get(
                "/stats", new ApiResponseHandler(this, 0));

        // Schedule reaction check every 15 min
        PeriodicWorkRequest checkWork =
                new PeriodicWorkRequest.Builder(
                        ReactionCheckWorker.class, 15, TimeUnit.MINUTES)
                        .build();
        // KEEP leaves an already enqueued "reaction_check" untouched, so running onCreate again,
        // for example after a rotation, does not restart the 15-minute period. Fifteen minutes is
        // also the shortest period WorkManager accepts.
        WorkManager.getInstance(this)
                .enqueueUniquePeriodicWork("reaction_check",
                        ExistingPeriodicWorkPolicy.KEEP, checkWork);

        // onResume runs this again, so at launch it runs twice. Both calls return early while
        // logged out.
        loadNewReactionCount();

        // Fetch user profile
        ApiClient api = ApiClient.getInstance(this);
        api.get("/auth/me", new ApiResponseHandler(this, 3));

        // Admin dashboard button
        ImageButton adminBtn = findViewById(R.id.adminBtn);
        api.get("/admin/dashboard",
                new AccountActionCallback(this, adminBtn, 11, false));

        // Home button
        ImageButton btnHome = findViewById(R.id.btnHome);
        btnHome.setOnClickListener(v -> { });

        // New Video button
        newVideoBtn.setOnClickListener(new MenuClickListener(this, 1));
        findViewById(R.id.settingsBtn).setOnClickListener(new MenuClickListener(this, 0));

        // The position doubles as the mode value (0 feed, 1 sent, 2 reactions). Opening the
        // reactions tab stores the current instant as reactions_last_viewed. loadNewReactionCount
        // and ReactionCheckWorker send that value as `since`, so only reactions after this visit
        // count as new.
        tabs.addOnTabSelectedListener(new TabSelectionListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This runs after onCreate as well as on every return to the foreground. The visible list
        // is therefore rebuilt from storage and the server each time.
        refreshFeed();
        loadNewReactionCount();
    }

    /**
     * Asks the server how many reactions arrived since the reactions tab was last opened, and
     * hands the reply to JsonUiDispatcher. If no time is stored, the epoch-start default is sent,
     * so every reaction counts as new. Logged-out users send no request at all.
     */
    public final void loadNewReactionCount() {
        ApiClient api = ApiClient.getInstance(this);
        if (!api.isLoggedIn()) return;

        android.content.SharedPreferences notifPrefs = getSharedPreferences(
                "talvelio_notifications", MODE_PRIVATE);
        String lastViewed = notifPrefs.getString("reactions_last_viewed",
                "1970-01-01T00:00:00");

        api.get("/stats/new-reactions?since=" + lastViewed, new JsonUiDispatcher(this));
    }

    /**
     * Rebuilds the screen for the current mode. The feed tab only shows a loading message, hides
     * the list and requests the public feed; nothing in this method shows the list again. The sent
     * and reactions tabs build a new adapter over stored items right away and then refresh from
     * the server if logged in. Any other mode value changes nothing.
     */
    public final void refreshFeed() {
        if (mode == FEED_TAB) {
            statusText.setText("Loading public feed...");
            statusText.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.GONE);
            ApiClient.getInstance(this).get("/videos/feed/public", new ApiResponseHandler(this, 4));
            return;
        }
        if (mode == 1) {
            List<VideoItem> inboxItems = store.loadInboxItems();
            // Passing true switches VideoAdapter to upload-status badges. The MainActivityHolder
            // listeners are told apart by their second constructor argument.
            adapter = new VideoAdapter(inboxItems,
                    new MainActivityHolder(this, 0), true);
            adapter.shareListener = new MainActivityHolder(this, 1);
            videoList.setAdapter(adapter);
            // An empty stored list keeps the loading message up while the server request runs.
            // With stored items, the cached list is shown immediately.
            if (inboxItems.isEmpty()) {
                statusText.setText("Loading sent videos...");
                statusText.setVisibility(View.VISIBLE);
                videoList.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.GONE);
                videoList.setVisibility(View.VISIBLE);
            }

            // Refresh from server
            ApiClient api = ApiClient.getInstance(this);
            if (api.isLoggedIn()) {
                // The callback receives the same list object the new adapter displays.
                api.get("/videos/sent", new AccountActionCallback(this, inboxItems,
                        13, false));
            }
            return;
        }
        // Only the reactions tab remains.
        if (mode != 2) return;

        // Reactions tab
        List<VideoItem> reactions = store.loadReactionItems();
        // Passing false makes every row show a REACTION badge. Only this tab sets menuListener, so
        // only here do rows that are reactions or have a server id show the overflow menu.
        adapter = new VideoAdapter(reactions,
                new MainActivityHolder(this, 2), false);
        adapter.shareListener = new MainActivityHolder(this, 1);
        adapter.menuListener = new MainActivityHolder(this, 3);
        adapter.originalListener = new MainActivityHolder(this, 4);
        videoList.setAdapter(adapter);
        if (reactions.isEmpty()) {
            statusText.setText("Loading reactions...");
            statusText.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.GONE);
        } else {
            statusText.setVisibility(View.GONE);
            videoList.setVisibility(View.VISIBLE);
        }

        // Refresh from server
        ApiClient api = ApiClient.getInstance(this);
        if (api.isLoggedIn()) {
            api.get("/reactions/received", new ApiResponseHandler(this, 5));
        }
    }

    /**
     * Shares a watch link for an item. An item with a serverId reuses that id without uploading.
     * Otherwise its local file is uploaded first, and a DataManager built with the progress dialog
     * and the item is the upload callback. Being logged out, having no path or having a missing
     * file each stop with a toast before any network call.
     */
    public final void shareVideo(VideoItem item) {
        ApiClient api = ApiClient.getInstance(this);

        if (!api.isLoggedIn()) {
            Toast.makeText(this, "Please log in to share links", Toast.LENGTH_SHORT).show();
            return;
        }

        // If already uploaded to server, share the existing link
        if (item.serverId != null) {
            shareLink(item.serverId);
            return;
        }

        // The video file takes precedence when both paths are set; the reaction file is the
        // fallback.
        String videoPath = item.videoPath != null ? item.videoPath : item.reactionPath;
        if (videoPath == null) {
            Toast.makeText(this, "No video file to share", Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(videoPath);
        if (!file.exists()) {
            Toast.makeText(this, "Video file not found", Toast.LENGTH_SHORT).show();
            return;
        }

        // Show progress dialog
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Uploading video...");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(100);
        // The dialog cannot be dismissed with back during the upload. The upload callback is given
        // the dialog instance.
        progress.setCancelable(false);
        progress.show();

        // Upload to server
        api.uploadVideo("/videos/upload", file, "video", null,
                new DataManager(this, progress, item, 1));
    }

    /**
     * Builds the watch URL from the server id, copies it to the clipboard, and opens a share
     * chooser whose message carries the same URL. The toast reports the clipboard copy.
     */
    public final void shareLink(String serverId) {
        String shareUrl = "https://reactions.example/w/" + serverId;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Talvelio link", shareUrl));

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "Watch this and I'll see your reaction! " + shareUrl);
        startActivity(Intent.createChooser(share, "Share watch link"));
        Toast.makeText(this, "Link copied to clipboard!", Toast.LENGTH_SHORT).show();
    }

    // ==================== Video Actions ====================

    public final void deleteItem(VideoItem item, int position) {
        // Delete local files
        if (item.videoPath != null && !item.videoPath.startsWith("http")) {
            // Paths starting with "http" are remote URLs, so only local files are deleted. The
            // result of File.delete is ignored, so a file that is already gone is not an error.
            new File(item.videoPath).delete();
        }
        if (item.reactionPath != null && !item.reactionPath.startsWith("http")) {
            new File(item.reactionPath).delete();
        }

        // Delete from server if uploaded
        if (item.serverId != null) {
            // The endpoint follows the current tab, not the item: on the reactions tab the server
            // id is deleted as a reaction, on every other tab as a video.
            String endpoint = mode == 2 ? "/reactions/" : "/videos/";
            ApiClient.getInstance(this).delete(endpoint + item.serverId,
                    new NoOpCallback(18));
        }

        // Remove from local data
        if (mode == 1) {
            List<VideoItem> inbox = store.loadInboxItems();
            // Matching is by local id, so item.id must be non-null or the equals call throws. A row
            // showing the server's copy of an uploaded video finds its stored copy by server id.
            inbox.removeIf(v -> item.id.equals(v.id)
                    || item.serverId != null && item.serverId.equals(v.serverId));
            store.saveInboxItems(inbox);
        } else if (mode == 2) {
            List<VideoItem> reactions = store.loadReactionItems();
            reactions.removeIf(v -> item.id.equals(v.id));
            store.saveReactionItems(reactions);
            // Also try removing by server ID
            if (item.serverId != null) {
                // A second pass reloads the list just saved and drops every entry with the same
                // server id. This catches stored copies whose local id differs from item.id.
                List<VideoItem> all = store.loadReactionItems();
                all.removeIf(v -> item.serverId.equals(v.serverId));
                store.saveReactionItems(all);
            }
        } else {
            // Feed tab — remove from both inbox and reactions
            List<VideoItem> inbox = store.loadInboxItems();
            // The feed tab has no list of its own, so the item is removed from both stores by
            // local id. An item that exists only on the server matches nothing.
            inbox.removeIf(v -> item.id.equals(v.id));
            store.saveInboxItems(inbox);
            List<VideoItem> reactions = store.loadReactionItems();
            reactions.removeIf(v -> item.id.equals(v.id));
            store.saveReactionItems(reactions);
        }

        // The bounds check ignores a stale position, for example position 5 when three rows
        // remain, which would otherwise throw. The row is removed from the adapter's own list; for
        // tabs 1 and 2 that is the list loaded in refreshFeed, not the one just saved.
        if (position >= 0 && position < adapter.items.size()) {
            adapter.items.remove(position);
            adapter.notifyItemRemoved(position);
        }
        Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show();

        // Once the last row is gone the list is hidden, and statusText reappears with whatever
        // text it last held.
        if (adapter.getItemCount() == 0) {
            statusText.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.GONE);
        }
    }

    /**
     * Shares the file itself rather than a link. A zero-length file is treated as missing. The
     * content URI comes from the FileProvider registered under the package name plus
     * ".fileprovider", and FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read it.
     */
    public final void shareReactionFile(File file) {
        if (!file.exists() || file.length() == 0) {
            Toast.makeText(this, "Video file not found", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = FileProvider.getUriForFile(
                this, getPackageName() + ".fileprovider", file);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/mp4");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_SUBJECT, "Check out this reaction!");
        share.putExtra(Intent.EXTRA_TEXT, "Watch my reaction on Talvelio!");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share reaction via"));
    }

    /**
     * Shows a confirmation dialog with an optional free-text reason. Only Submit acts, through a
     * ReportListener given the content type, id and the input view, so the typed text is available
     * when the button is pressed rather than when the dialog is built.
     */
    public final void showReportDialog(String contentType, String contentId) {
        EditText reasonInput = new EditText(this);
        reasonInput.setHint("Reason (optional)");
        reasonInput.setTextColor(getColor(R.color.text_primary));
        reasonInput.setHintTextColor(getColor(R.color.text_secondary));

        new AlertDialog.Builder(this, R.style.Theme_Talvelio_AlertDialog)
                .setTitle("Report this " + contentType + "?")
                .setMessage("Reports go to our moderation team. False reports may result in your account being restricted.")
                .setView(reasonInput)
                .setPositiveButton("Submit", new ReportListener(this, contentType,
                        contentId, reasonInput))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Returns the key's value as a string, or null when the key is absent or holds JSON null. A
     * value that is an object or array makes getAsString throw.
     */
    public static String getOptionalString(MainActivity activity, JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    /**
     * Converts a server timestamp to epoch milliseconds, and returns the current time for null or
     * unparseable input instead of failing. A string with a zone designator goes through
     * Instant.parse. A string without one fails there, has its spaces replaced by 'T', and is read
     * as a UTC local date-time.
     */
    public static long parseTimestamp(MainActivity activity, String isoString) {
        if (isoString == null) return System.currentTimeMillis();
        try {
            // ISO instant first, then a local date-time (space or 'T' separated) read as UTC
            return Instant.parse(isoString).toEpochMilli();
        } catch (Exception e) {
            try {
                return LocalDateTime.parse(isoString.replace(" ", "T"))
                        .atZone(ZoneOffset.UTC).toInstant().toEpochMilli();
            } catch (Exception e2) {
                return System.currentTimeMillis();
            }
        }
    }
}

/*
 * Runs one of many small jobs chosen by type, with target and payload cast to whatever that job
 * expects. Most jobs are posted to the UI thread by ApiResponseHandler and AccountActionCallback,
 * and they turn an API reply into toasts, list adapters, tab badges or navigation. Type 13
 * differs: it opens a network connection itself, so it must run off the UI thread, and on success
 * it posts a type 14 task to the ImageView to set the decoded bitmap. A type paired with the wrong
 * target or payload fails with a ClassCastException when run.
 */
package com.talvelio.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.android.material.tabs.TabLayout;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class UiTask implements Runnable {
    /**
     * Selects the job in run(); values 0 to 14 each have their own case.
     */
    public final int type;
    /**
     * The object the job acts on, or the handler it reads its activity from.
     */
    public final Object target;
    /**
     * The job's data, such as a JSON reply, an error message, a VideoItem or a Future.
     */
    public final Object payload;

    public UiTask(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Shortcut for the image-loading job: url is the image to fetch and imageView the view that
     * will receive it.
     */
    public UiTask(String url, ImageView imageView) {
        this.type = 13;
        this.payload = url;
        this.target = imageView;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                ApiResponseHandler apiResponseHandler = (ApiResponseHandler) target;
                Toast.makeText(apiResponseHandler.activity, "Error: " + ((String) payload), Toast.LENGTH_SHORT).show();
                return;
            case 1:
                ApiResponseHandler shareHandler = (ApiResponseHandler) target;
                shareHandler.getClass();
                JsonObject response = ((JsonObject) payload);
                String videoId = null;
                // Prefers the server's ready-made watch_url; when it is absent, a link is built by
                // appending video_id to a fixed base, and with neither the user is told no link
                // could be made.
                String watchUrl = response.has("watch_url") ? response.get("watch_url").getAsString() : null;
                if (watchUrl == null) {
                    if (response.has("video_id")) {
                        videoId = response.get("video_id").getAsString();
                    }
                    if (videoId != null) {
                        watchUrl = "https://clipshare.example/w/".concat(videoId);
                    } else {
                        watchUrl = null;
                    }
                }
                MainActivity mainActivity = shareHandler.activity;
                // The link is both copied to the clipboard and offered in the system share
                // chooser, so it stays available even if the chooser is cancelled.
                if (watchUrl != null) {
                    ClipboardManager clipboardManager = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Clipshare link", watchUrl));
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Watch this reaction!");
                    intent.putExtra(Intent.EXTRA_TEXT, "Watch this and record your reaction! ".concat(watchUrl));
                    mainActivity.startActivity(Intent.createChooser(intent, "Share via"));
                    Toast.makeText(mainActivity, "Link copied!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(mainActivity, "Could not create share link", Toast.LENGTH_SHORT).show();
                return;
            // Account deletion failed: the server's message is shown as a long toast and the user
            // stays signed in.
            case 2:
                AccountActionCallback accountActionCallback = (AccountActionCallback) target;
                accountActionCallback.getClass();
                String failMessage = "Delete failed: " + ((String) payload);
                Toast.makeText((MainActivity) accountActionCallback.owner, failMessage, Toast.LENGTH_LONG).show();
                return;
            // Account deletion succeeded: both the API client's preferences and the activity's
            // local store are cleared before moving to the login screen, so no session or cached
            // items remain.
            case 3:
                AccountActionCallback deleteCallback = (AccountActionCallback) target;
                deleteCallback.getClass();
                ApiClient apiClient = (ApiClient) payload;
                apiClient.prefs.edit().clear().apply();
                MainActivity accountActivity = (MainActivity) deleteCallback.owner;
                ((SharedPreferences) accountActivity.store.first).edit().clear().apply();
                Toast.makeText(accountActivity, "Account deleted", Toast.LENGTH_LONG).show();
                Intent loginIntent = new Intent(accountActivity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                accountActivity.startActivity(loginIntent);
                // finish() removes this activity so Back cannot return to the deleted account.
                accountActivity.finish();
                return;
            case 4:
                ApiResponseHandler reportHandler = (ApiResponseHandler) target;
                Toast.makeText(reportHandler.activity, "Could not submit: " + ((String) payload), Toast.LENGTH_SHORT).show();
                return;
            // Makes the button visible and attaches its click listener, which keeps a reference to
            // the callback.
            case 5:
                AccountActionCallback buttonCallback = (AccountActionCallback) target;
                buttonCallback.getClass();
                ImageButton imageButton = (ImageButton) payload;
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setOnClickListener(new AdminClickListener(1, buttonCallback));
                return;
            case 6:
                ApiResponseHandler videosHandler = (ApiResponseHandler) target;
                videosHandler.getClass();
                JsonArray videos = ((JsonObject) payload).getAsJsonArray("videos");
                MainActivity videosActivity = videosHandler.activity;
                // A missing or empty array shows a status message and hides the list instead of
                // installing an empty adapter.
                if (videos == null || videos.size() == 0) {
                    videosActivity.statusText.setText("No public videos yet. Be the first to share!");
                    videosActivity.statusText.setVisibility(View.VISIBLE);
                    videosActivity.videoList.setVisibility(View.GONE);
                    return;
                }
                ArrayList items = new ArrayList();
                for (int index = 0; index < videos.size(); index++) {
                    JsonObject videoJson = videos.get(index).getAsJsonObject();
                    VideoItem videoItem = new VideoItem();
                    String name = MainActivity.getOptionalString(videosActivity, videoJson, "original_name");
                    // Title examples: "recorded_2.mp4" and "Inbox_clip" match the case-insensitive
                    // prefix rule, and "12345.mp4" or "-123456x" match the five-or-more digits
                    // rule, so they are replaced; "Beach day" is kept. The sender name falls back
                    // from sender_display_name to sender_username, then to "Someone", giving
                    // "Someone's Video".
                    videoItem.title = name;
                    // Generated file names are replaced by a "<sender>'s Video" title
                    if (name == null || name.matches("(?i)^(inbox_|recorded_|sent_|video_).*") || videoItem.title.matches("-?\\d{5,}.*")) {
                        String sender = MainActivity.getOptionalString(videosActivity, videoJson, "sender_display_name");
                        if (sender == null) {
                            sender = MainActivity.getOptionalString(videosActivity, videoJson, "sender_username");
                        }
                        if (sender == null) {
                            sender = "Someone";
                        }
                        videoItem.title = sender.concat("'s Video");
                    }
                    videoItem.serverId = MainActivity.getOptionalString(videosActivity, videoJson, "id");
                    videoItem.senderUsername = MainActivity.getOptionalString(videosActivity, videoJson, "sender_username");
                    videoItem.videoPath = MainActivity.getOptionalString(videosActivity, videoJson, "video_url");
                    videoItem.thumbnailUrl = MainActivity.getOptionalString(videosActivity, videoJson, "thumbnail_url");
                    // A missing reaction_count counts as 0; a duration_ms that is missing or JSON
                    // null becomes 0.
                    videoItem.reactionCount = videoJson.has("reaction_count") ? videoJson.get("reaction_count").getAsInt() : 0;
                    videoItem.durationMs = (!videoJson.has("duration_ms") || videoJson.get("duration_ms").isJsonNull()) ? 0L : videoJson.get("duration_ms").getAsLong();
                    videoItem.timestamp = MainActivity.parseTimestamp(videosActivity, MainActivity.getOptionalString(videosActivity, videoJson, "created_at"));
                    // Public videos always start out unwatched here.
                    videoItem.watched = false;
                    items.add(videoItem);
                }
                // The new adapter replaces whatever list was shown and is also stored in the
                // activity's adapter field.
                VideoAdapter videoAdapter = new VideoAdapter(items, new MainActivityHolder(videosActivity, 5), true);
                videosActivity.adapter = videoAdapter;
                videoAdapter.shareListener = new MainActivityHolder(videosActivity, 1);
                videoAdapter.menuListener = new MainActivityHolder(videosActivity, 6);
                videosActivity.videoList.setAdapter(videoAdapter);
                videosActivity.statusText.setVisibility(View.GONE);
                videosActivity.videoList.setVisibility(View.VISIBLE);
                return;
            // Builds the reactions list from the "reactions" array; a missing array counts as no
            // server reactions, and locally stored items are still merged in below.
            case 7:
                ApiResponseHandler reactionsHandler = (ApiResponseHandler) target;
                reactionsHandler.getClass();
                JsonArray reactions = ((JsonObject) payload).getAsJsonArray("reactions");
                ArrayList reactionItems = new ArrayList();
                MainActivity reactionsActivity = reactionsHandler.activity;
                if (reactions != null) {
                    for (int index = 0; index < reactions.size(); index++) {
                        JsonObject reactionJson = reactions.get(index).getAsJsonObject();
                        VideoItem reaction = new VideoItem();
                        // The reactor's name falls back from display name to username to
                        // reactor_name, and finally to "Someone", e.g. "Someone's Reaction".
                        String reactor = MainActivity.getOptionalString(reactionsActivity, reactionJson, "reactor_display_name");
                        if (reactor == null) {
                            reactor = MainActivity.getOptionalString(reactionsActivity, reactionJson, "reactor_username");
                        }
                        if (reactor == null) {
                            reactor = MainActivity.getOptionalString(reactionsActivity, reactionJson, "reactor_name");
                        }
                        if (reactor == null) {
                            reactor = "Someone";
                        }
                        reaction.title = reactor.concat("'s Reaction");
                        reaction.isReaction = true;
                        String reactionUrl = MainActivity.getOptionalString(reactionsActivity, reactionJson, "reaction_url");
                        // When reaction_url is absent, reactionPath keeps VideoItem's own default.
                        if (reactionUrl != null) {
                            reaction.reactionPath = reactionUrl;
                        }
                        reaction.thumbnailUrl = MainActivity.getOptionalString(reactionsActivity, reactionJson, "thumbnail_url");
                        reaction.originalThumbnailUrl = MainActivity.getOptionalString(reactionsActivity, reactionJson, "video_thumbnail_url");
                        // video_url fills both originalVideoUrl and videoPath.
                        reaction.originalVideoUrl = MainActivity.getOptionalString(reactionsActivity, reactionJson, "video_url");
                        reaction.originalVideoName = MainActivity.getOptionalString(reactionsActivity, reactionJson, "video_name");
                        reaction.videoPath = MainActivity.getOptionalString(reactionsActivity, reactionJson, "video_url");
                        reaction.serverId = MainActivity.getOptionalString(reactionsActivity, reactionJson, "id");
                        reaction.originalVideoId = MainActivity.getOptionalString(reactionsActivity, reactionJson, "video_id");
                        reaction.timestamp = MainActivity.parseTimestamp(reactionsActivity, MainActivity.getOptionalString(reactionsActivity, reactionJson, "created_at"));
                        // Reactions are marked watched, unlike public videos.
                        reaction.watched = true;
                        reactionItems.add(reaction);
                    }
                }
                // Locally stored items are appended unless the server already returned them
                List storedItems = reactionsActivity.store.loadReactionItems();
                // Example merge: server ids A and B, plus stored items with ids B and C and one
                // with no id, give A, B, C and the id-less item, in that order.
                HashSet serverIds = new HashSet();
                int size = reactionItems.size();
                int position = 0;
                while (position < size) {
                    Object element = reactionItems.get(position);
                    position++;
                    String serverId = ((VideoItem) element).serverId;
                    if (serverId != null) {
                        serverIds.add(serverId);
                    }
                }
                ArrayList merged = new ArrayList(reactionItems);
                Iterator it = storedItems.iterator();
                while (it.hasNext()) {
                    VideoItem stored = (VideoItem) it.next();
                    String storedId = stored.serverId;
                    if (storedId == null || !serverIds.contains(storedId)) {
                        merged.add(stored);
                    }
                }
                // The list is drawn only if the reactions tab (mode 2) is still selected when the
                // reply arrives; otherwise the result is dropped, so a late reply cannot replace
                // another tab's list.
                if (reactionsActivity.mode == 2) {
                    if (merged.isEmpty()) {
                        reactionsActivity.statusText.setText(2131820752);
                        reactionsActivity.statusText.setVisibility(View.VISIBLE);
                        reactionsActivity.videoList.setVisibility(View.GONE);
                        return;
                    }
                    VideoAdapter reactionAdapter = new VideoAdapter(merged, new MainActivityHolder(reactionsActivity, 2), false);
                    reactionsActivity.adapter = reactionAdapter;
                    reactionAdapter.shareListener = new MainActivityHolder(reactionsActivity, 1);
                    reactionAdapter.menuListener = new MainActivityHolder(reactionsActivity, 3);
                    reactionAdapter.originalListener = new MainActivityHolder(reactionsActivity, 4);
                    reactionsActivity.videoList.setAdapter(reactionAdapter);
                    reactionsActivity.statusText.setVisibility(View.GONE);
                    reactionsActivity.videoList.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            // Shows the payload string as a short toast.
            case 8:
                Toast.makeText(((MainActivity) ((AccountActionCallback) target).owner), ((String) payload), Toast.LENGTH_SHORT).show();
                return;
            // Visibility change confirmed: flips isPublic on the payload item, then reports the
            // new state. For example, an item that was public becomes private and the toast says
            // "now private". The feed is then refreshed.
            case 9:
                AccountActionCallback visibilityCallback = (AccountActionCallback) target;
                visibilityCallback.getClass();
                VideoItem toggled = (VideoItem) payload;
                boolean wasPublic = toggled.isPublic;
                toggled.isPublic = !wasPublic;
                String status = wasPublic ? "Video is now private (link-only)" : "Video is now public";
                MainActivity visibilityActivity = (MainActivity) visibilityCallback.owner;
                Toast.makeText(visibilityActivity, status, Toast.LENGTH_SHORT).show();
                visibilityActivity.refreshFeed();
                return;
            // Acts only while the sent tab (mode 1) is selected, and only to show an empty-state
            // message; a non-empty list changes nothing here.
            case 10:
                MainActivity sentActivity = (MainActivity) ((AccountActionCallback) target).owner;
                if (sentActivity.mode == 1) {
                    List list = (List) payload;
                    if (list.isEmpty()) {
                        sentActivity.statusText.setText("No sent videos yet. Tap 'Send Video' to get started!");
                        return;
                    }
                    return;
                }
                return;
            // Tab 2 gets a badge showing new_reactions when it is positive, e.g. 3 shows "3". A
            // count of 0 or a missing count removes the badge, and with no tab at index 2 nothing
            // happens.
            case 11:
                JsonUiDispatcher jsonUiDispatcher = (JsonUiDispatcher) target;
                jsonUiDispatcher.getClass();
                JsonObject counts = ((JsonObject) payload);
                int newReactions = counts.has("new_reactions") ? counts.get("new_reactions").getAsInt() : 0;
                MainActivity badgeActivity = jsonUiDispatcher.activity;
                TabLayout.Tab reactionsTab = badgeActivity.tabs.getTabAt(2);
                if (newReactions > 0 && reactionsTab != null) {
                    reactionsTab.getOrCreateBadge().setNumber(newReactions);
                    reactionsTab.getOrCreateBadge().setBackgroundColor(badgeActivity.getColor(2131099673));
                    return;
                } else if (reactionsTab != null) {
                    reactionsTab.removeBadge();
                    return;
                } else {
                    return;
                }
            // future.get() blocks until the camera provider is ready, or returns at once if it
            // already is; a failure or interruption is logged and shown as a toast instead of
            // binding the preview.
            case 12:
                Future future = (ListenableFuture) payload;
                ReactionPlayerActivity reactionPlayerActivity = (ReactionPlayerActivity) target;
                reactionPlayerActivity.getClass();
                try {
                    reactionPlayerActivity.bindCameraPreview((ProcessCameraProvider) future.get());
                    return;
                } catch (ExecutionException | InterruptedException e) {
                    Log.e("ReactionPlayer", "Camera init failed", e);
                    Toast.makeText(reactionPlayerActivity, "Camera failed to initialize", Toast.LENGTH_SHORT).show();
                    return;
                }
            // Downloads on whichever thread runs this task, with 5-second connect and read
            // timeouts. Any exception, or data that does not decode to a bitmap, leaves the
            // ImageView unchanged.
            case 13:
                String imageUrl = (String) payload;
                ImageView imageView = (ImageView) target;
                try {
                    URLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    InputStream inputStream = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    if (bitmap != null) {
                        // The bitmap is handed over through the view's post so it is set on the UI
                        // thread.
                        imageView.post(new UiTask(14, imageView, bitmap));
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 14:
                ((ImageView) target).setImageBitmap((Bitmap) payload);
                return;
        }
    }
}

/*
 * Each instance holds a target and two arguments as Object, and run() casts them according to type
 * to route the call. Types 14 and up drive the upload, share, sent-feed and reaction screens. The
 * caller must pair each type with matching argument classes, or the casts throw ClassCastException
 * when the task runs.
 */
package com.talvelio.app;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Runs one of several deferred tasks, selected by type.
public final class DeferredTask implements Runnable {
    public final int type;
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;

    /**
     * Target comes first and type last. What firstArg and secondArg mean depends on type, and
     * every type value above 16 runs the default reaction-upload branch.
     */
    public DeferredTask(Object target, Object firstArg, Object secondArg, int type) {
        this.type = type;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        switch (type) {
            case 14: 
                {
                    DataManager manager = (DataManager) target;
                    ((ProgressDialog) firstArg).dismiss();
                    String errorMessage = (String) secondArg;
                    String toastMessage = "Upload failed: " + errorMessage;
                    Toast.makeText(manager.context, toastMessage, Toast.LENGTH_SHORT).show();
                    return;
                }
            case 15: 
                {
                    DataManager manager = (DataManager) target;
                    ((ProgressDialog) firstArg).dismiss();
                    ((MainActivity) manager.context).shareReactionFile((File) secondArg);
                    return;
                }
            case 16: 
                {
                    AccountActionCallback callback = (AccountActionCallback) target;
                    JsonObject result = (JsonObject) firstArg;
                    List sentFeedItems = (List) secondArg;
                    // A response without a "sent" array returns early and leaves both the list and
                    // the screen untouched.
                    JsonArray sentArray = result.getAsJsonArray("sent");
                    if (sentArray == null) {
                        return;
                    }
                    List serverSentItems = new ArrayList();
                    MainActivity activity = (MainActivity) callback.owner;
                    // Each server entry becomes a VideoItem marked as watched. A missing
                    // reaction_count gives 0, a missing or JSON-null duration_ms gives 0, and
                    // is_public is true only when the value is exactly 1.
                    for (int i = 0; i < sentArray.size(); i++) {
                        JsonObject videoObj = sentArray.get(i).getAsJsonObject();
                        VideoItem item = new VideoItem();
                        item.serverId = MainActivity.getOptionalString(activity, videoObj, "id");
                        String origName = MainActivity.getOptionalString(activity, videoObj, "original_name");
                        if (origName == null || origName.matches("(?i)^(inbox_|recorded_|sent_|video_).*") || origName.matches("-?\\d{5,}.*")) {
                            origName = "My Video";
                        }
                        item.title = origName;
                        item.thumbnailUrl = MainActivity.getOptionalString(activity, videoObj, "thumbnail_url");
                        item.reactionCount = videoObj.has("reaction_count") ? videoObj.get("reaction_count").getAsInt() : 0;
                        item.isPublic = videoObj.has("is_public") && videoObj.get("is_public").getAsInt() == 1;
                        item.durationMs = videoObj.has("duration_ms") && !videoObj.get("duration_ms").isJsonNull() ? videoObj.get("duration_ms").getAsLong() : 0L;
                        item.timestamp = MainActivity.parseTimestamp(activity, MainActivity.getOptionalString(activity, videoObj, "created_at"));
                        item.watched = true;
                        String videoUrl = MainActivity.getOptionalString(activity, videoObj, "video_url");
                        // Only a non-null URL overwrites videoPath, so a missing video_url leaves
                        // the VideoItem's default.
                        if (videoUrl != null) {
                            item.videoPath = videoUrl;
                        }
                        serverSentItems.add(item);
                    }
                    // Server ids are collected for de-duplication; entries with no id are never
                    // added to the set.
                    Set serverIds = new HashSet();
                    for (Object serverItem : serverSentItems) {
                        String sid = ((VideoItem) serverItem).serverId;
                        if (sid != null) {
                            serverIds.add(sid);
                        }
                    }
                    // Server items come first, followed by the local sent items that have no
                    // server id or whose id the server did not return. For example, server ids {A,
                    // B} and local items {B, C, unsaved} give A, B, C, unsaved, and the server's
                    // copy of B replaces the local one.
                    List merged = new ArrayList(serverSentItems);
                    for (Object item : sentFeedItems) {
                        String sid = ((VideoItem) item).serverId;
                        if (sid == null || !serverIds.contains(sid)) {
                            merged.add(item);
                        }
                    }
                    // The list is rebuilt only when the activity is in mode 1; in any other mode
                    // the merged result is dropped.
                    if (activity.mode == 1) {
                        // A new adapter is built from the merged list on each refresh and attached
                        // to videoList.
                        activity.adapter = new VideoAdapter(merged, new MainActivityHolder(activity, 0), true);
                        activity.adapter.shareListener = new MainActivityHolder(activity, 1);
                        activity.videoList.setAdapter(activity.adapter);
                        // An empty merge shows the hint text and hides the list; otherwise the
                        // list is shown and the status text hidden.
                        if (merged.isEmpty()) {
                            activity.statusText.setText("No sent videos yet. Tap 'Send Video' to get started!");
                            activity.statusText.setVisibility(View.VISIBLE);
                            activity.videoList.setVisibility(View.GONE);
                        } else {
                            activity.statusText.setVisibility(View.GONE);
                            activity.videoList.setVisibility(View.VISIBLE);
                        }
                    }
                    return;
                }
            default: 
                {
                    AccountActionCallback callback = (AccountActionCallback) target;
                    JsonObject body = (JsonObject) firstArg;
                    VideoItem reactionItem = (VideoItem) secondArg;
                    // Gson's getAsJsonObject returns null when "reaction" is absent. In that case,
                    // or when the object has no id, nothing is stored, but the success text and
                    // banner are still shown.
                    JsonObject reactionObj = body.getAsJsonObject("reaction");
                    ReactionPlayerActivity activity = (ReactionPlayerActivity) callback.owner;
                    if (reactionObj != null && reactionObj.has("id")) {
                        reactionItem.serverId = reactionObj.get("id").getAsString();
                        DataManager store = activity.store;
                        // The stored list is reloaded and the first item with an equal id is
                        // replaced by the uploaded item, so the saved copy gains its server id.
                        // Every stored item visited needs a non-null id, because equals is called
                        // on it.
                        List items = store.loadReactionItems();
                        for (int i = 0; i < items.size(); i++) {
                            if (((VideoItem) items.get(i)).id.equals(reactionItem.id)) {
                                items.set(i, reactionItem);
                                break;
                            }
                        }
                        // The list is saved even when no item matched, which writes it back
                        // unchanged.
                        store.saveReactionItems(items);
                    }
                    // These two steps run whether or not the server returned a reaction id.
                    activity.statusText.setText("Reaction uploaded!");
                    activity.showAdBanner();
                    return;
                }
        }
    }
}

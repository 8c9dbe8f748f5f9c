/*
 * Handles clicks in MainActivity's dialogs, with the branch picked by the mode fixed at
 * construction. The fields first and second hold the activity and the item, and each branch casts
 * them. Mode 0 is the item menu. It can view the item, share it, toggle its server visibility, or
 * ask for delete confirmation, and that confirmation builds a mode-1 listener that does the actual
 * delete. Mode 2 handles a reaction. Index 0 asks the server for a share link, and any other index
 * shares the reaction file, first downloading a remote URL into a cache directory.
 */
package com.talvelio.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Click handler for MainActivity's video and reaction dialogs.
 */
public final class ActionDialogListener implements DialogInterface.OnClickListener {

    /**
     * Picks the branch in onClick: 0 is the item menu, 1 confirms a delete, 2 is the reaction
     * share menu.
     */
    public final int mode;
    /**
     * Untyped so that one class can serve every mode; each branch casts first to MainActivity and
     * second to VideoItem.
     */
    public final Object first;
    public final Object second;

    public ActionDialogListener(int mode, Object activity, Object item) {
        this.mode = mode;
        this.first = activity;
        this.second = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        switch (mode) {
            case 0:
                MainActivity activity = (MainActivity) first;
                VideoItem item = (VideoItem) second;
                if (index == 0) {
                    Intent viewIntent = new Intent(activity, ViewReactionActivity.class);
                    viewIntent.putExtra("video_path", item.videoPath);
                    viewIntent.putExtra("title", item.title);
                    activity.startActivity(viewIntent);
                } else if (index == 1) {
                    activity.shareVideo(item);
                } else if (item.serverId != null && index == 2) {
                    ApiClient api = ApiClient.getInstance(activity);
                    JsonObject visibilityBody = new JsonObject();
                    // Sends the negation of the current flag, so an item that is public now is
                    // sent false.
                    visibilityBody.addProperty("is_public", !item.isPublic);
                    api.post("/videos/" + item.serverId + "/visibility", visibilityBody,
                        new AccountActionCallback(activity, item, 12, false));
                } else {
                    // The item is not deleted here; the positive button reuses this class in mode
                    // 1, so deletion happens only after the user confirms.
                    new AlertDialog.Builder(activity, 2131886370)
                        .setTitle("Delete video?")
                        .setMessage("This will be permanently deleted.")
                        .setPositiveButton("Delete", new ActionDialogListener(1, activity, item))
                        .setNegativeButton("Cancel", null)
                        .show();
                }
                return;

            case 1:
                MainActivity deletingActivity = (MainActivity) first;
                List<VideoItem> items = deletingActivity.adapter.items;
                // indexOf relies on equals. An item that is no longer in the adapter list gives
                // -1, which becomes 0 before deleteItem receives it.
                int deleteIndex = items.indexOf(second);
                if (deleteIndex < 0) deleteIndex = 0;
                deletingActivity.deleteItem((VideoItem) second, deleteIndex);
                return;

            case 2:
                MainActivity sharingActivity = (MainActivity) first;
                VideoItem reaction = (VideoItem) second;
                if (index == 0) {
                    // A share link needs a server id, so a reaction stored only locally stops here
                    // with a toast.
                    if (reaction.serverId == null) {
                        Toast.makeText(sharingActivity, "Reaction not uploaded to server yet", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(sharingActivity, "Creating share link...", Toast.LENGTH_SHORT).show();
                    ApiClient api = ApiClient.getInstance(sharingActivity);
                    api.post("/reactions/" + reaction.serverId + "/share", new JsonObject(),
                        new ApiResponseHandler(sharingActivity, 1));
                    return;
                }
                // Prefers the recorded reaction and falls back to the original video path.
                String sourcePath = reaction.reactionPath != null ? reaction.reactionPath : reaction.videoPath;
                if (sourcePath == null) {
                    Toast.makeText(sharingActivity, "Video file not available", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (sourcePath.startsWith("http://") || sourcePath.startsWith("https://")) {
                    File cacheDir = new File(sharingActivity.getCacheDir(), "shared-reactions");
                    cacheDir.mkdirs();
                    // The cache name is stable for one reaction: its server id, or else the hex
                    // hash of the URL. For example, server id "abc" maps to
                    // shared-reactions/abc.mp4.
                    String name = reaction.serverId != null ? reaction.serverId : Integer.toHexString(sourcePath.hashCode());
                    File output = new File(cacheDir, name + ".mp4");
                    // A non-empty cached file is shared without downloading again; an empty file
                    // is downloaded again.
                    if (output.exists() && output.length() > 0) {
                        sharingActivity.shareReactionFile(output);
                        return;
                    }
                    ProgressDialog progressDialog = new ProgressDialog(sharingActivity);
                    progressDialog.setMessage("Preparing video for share\u2026");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    ApiClient api = ApiClient.getInstance(sharingActivity);
                    // The mode-2 DataManager passes this dialog and the output file to UI-thread
                    // tasks when the download succeeds or fails.
                    DataManager shareCallback = new DataManager(sharingActivity, progressDialog, output, 2);
                    // Download the remote file into the share cache, sending the token if present
                    // and only to the API's own server (same scheme, host and port)
                    Request.Builder request = new Request.Builder().url(sourcePath);
                    String token = api.getToken();
                    HttpUrl url = HttpUrl.get(sourcePath), base = HttpUrl.get(ApiClient.BASE_URL);
                    if (token != null && url.scheme().equals(base.scheme()) && url.host().equals(base.host())
                            && url.port() == base.port())
                        request.addHeader("Authorization", "Bearer " + token);
                    // Uses the shared OkHttpClient directly, because ApiClient's get, post and
                    // delete always prefix BASE_URL and this URL is absolute.
                    api.client.newCall(request.build()).enqueue(new AppHelper(9, shareCallback, output));
                    return;
                }
                // A path that is not an http or https URL is treated as a local file and shared as
                // is.
                sharingActivity.shareReactionFile(new File(sourcePath));
                return;
        }
    }
}

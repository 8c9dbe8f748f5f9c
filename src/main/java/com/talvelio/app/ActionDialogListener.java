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

    public final int mode;
    public final Object first;
    public final Object second;

    public ActionDialogListener(int mode, Object arg0, Object arg1) {
        this.mode = mode;
        this.first = arg0;
        this.second = arg1;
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
                    JsonObject vis = new JsonObject();
                    vis.addProperty("is_public", !item.isPublic);
                    api.post("/videos/" + item.serverId + "/visibility", vis,
                        new AccountActionCallback(activity, item, 12, false));
                } else {
                    new AlertDialog.Builder(activity, 2131886370)
                        .setTitle("Delete video?")
                        .setMessage("This will be permanently deleted.")
                        .setPositiveButton("Delete", new ActionDialogListener(1, activity, item))
                        .setNegativeButton("Cancel", null)
                        .show();
                }
                return;

            case 1:
                MainActivity act2 = (MainActivity) first;
                List<VideoItem> items = act2.adapter.items;
                int deleteIndex = items.indexOf((VideoItem) second);
                if (deleteIndex < 0) deleteIndex = 0;
                act2.deleteItem((VideoItem) second, deleteIndex);
                return;

            case 2:
                MainActivity act3 = (MainActivity) first;
                VideoItem reaction = (VideoItem) second;
                if (index == 0) {
                    if (reaction.serverId == null) {
                        Toast.makeText(act3, "Reaction not uploaded to server yet", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(act3, "Creating share link...", Toast.LENGTH_SHORT).show();
                    ApiClient api3 = ApiClient.getInstance(act3);
                    api3.post("/reactions/" + reaction.serverId + "/share", new JsonObject(),
                        new ApiResponseHandler(act3, 1));
                    return;
                }
                String remotePath = reaction.reactionPath != null ? reaction.reactionPath : reaction.videoPath;
                if (remotePath == null) {
                    Toast.makeText(act3, "Video file not available", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (remotePath.startsWith("http://") || remotePath.startsWith("https://")) {
                    File cacheDir = new File(act3.getCacheDir(), "shared-reactions");
                    cacheDir.mkdirs();
                    String name = reaction.serverId != null ? reaction.serverId : Integer.toHexString(remotePath.hashCode());
                    File output = new File(cacheDir, name + ".mp4");
                    if (output.exists() && output.length() > 0) {
                        act3.shareReactionFile(output);
                        return;
                    }
                    ProgressDialog pd = new ProgressDialog(act3);
                    pd.setMessage("Preparing video for share\u2026");
                    pd.setCancelable(false);
                    pd.show();
                    ApiClient api = ApiClient.getInstance(act3);
                    DataManager shareCallback = new DataManager(act3, pd, output, 2);
                    // Download the remote file into the share cache, sending the token if present
                    // and only to the API's own server (same scheme, host and port)
                    Request.Builder request = new Request.Builder().url(remotePath);
                    String token = api.getToken();
                    HttpUrl url = HttpUrl.get(remotePath), base = HttpUrl.get(ApiClient.BASE_URL);
                    if (token != null && url.scheme().equals(base.scheme()) && url.host().equals(base.host())
                            && url.port() == base.port())
                        request.addHeader("Authorization", "Bearer " + token);
                    api.client.newCall(request.build()).enqueue(new AppHelper(9, shareCallback, output));
                    return;
                }
                act3.shareReactionFile(new File(remotePath));
                return;
        }
    }
}

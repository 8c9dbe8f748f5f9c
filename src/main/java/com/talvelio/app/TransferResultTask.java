/*
 * Defers one of four tasks, chosen by kind, over four stored objects whose types depend on that
 * kind. Kinds 5 to 8 finish the app's network jobs. Each dismisses its dialog, then does one of these: shares a link,
 * cleans up a failed download, or saves an uploaded or locally kept video into the inbox list and
 * closes the select activity.
 */
package com.talvelio.app;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

public final class TransferResultTask implements Runnable {
    // Selects which work run() does
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Each case below casts the four slots to its own types.
     */
    public TransferResultTask(Object target, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        SelectVideoActivity activity;
        switch (kind) {
            case 5: {
                DataManager manager = (DataManager)target;
                ((ProgressDialog)first).dismiss();
                JsonObject result = (JsonObject)second;
                // The response must contain a video object holding an id, or this chain throws
                // before the item is updated.
                String serverId = result.getAsJsonObject("video").get("id").getAsString();
                VideoItem uploadedItem = (VideoItem)third;
                uploadedItem.serverId = serverId;
                MainActivity main = (MainActivity)manager.context;
                // The sent tab (mode 1) holds the uploaded items, so the new server id is saved
                // there; the link is shared in every mode.
                if (main.mode==1)
                    main.store.updateItem(uploadedItem);
                main.shareLink(serverId);
                break;
            }

            case 6: {
                DataManager manager = (DataManager)target;
                ((ProgressDialog)first).dismiss();
                File output = (File)second;
                // Removes any partial output file before reporting; third carries the failure
                // message.
                if (output.exists())
                    output.delete();
                Toast.makeText(manager.context, ("Download failed: " + (String)third), Toast.LENGTH_SHORT).show();
                break;
            }

            case 7: {
                activity = (SelectVideoActivity)((DataManager)target).context;
                if (activity.uploadDialog != null)
                    activity.uploadDialog.dismiss();
                // In this failure case first is the title, second the recorded file and third
                // the error text.
                String title = (String)first, path = ((File)second).getAbsolutePath();
                VideoItem local = new VideoItem(title, path);
                DataManager store = activity.store;
                // Loads the stored list, puts the new item first at index 0 so it leads the list,
                // and writes the whole list back.
                List sent = store.loadInboxItems();
                sent.add(0, local);
                store.saveInboxItems(sent);
                Toast.makeText(activity, ("Upload failed (" + (String)third + "). Saved locally."), Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            }

            // Success case: first is the server response, second the title and third the file.
            // The item is marked watched and gets the server id.
            default: {
                activity = (SelectVideoActivity)((DataManager)target).context;
                if (activity.uploadDialog != null)
                    activity.uploadDialog.dismiss();
                // Reads the id from the same video object as kind 5, with the same requirement
                // that it exists.
                String serverId = ((JsonObject)first).getAsJsonObject("video").get("id").getAsString();
                String path = ((File)third).getAbsolutePath();
                VideoItem sentItem = new VideoItem((String)second, path);
                sentItem.serverId = serverId;
                sentItem.watched = true;
                DataManager store = activity.store;
                List sent = store.loadInboxItems();
                sent.add(0, sentItem);
                store.saveInboxItems(sent);
                Toast.makeText(activity, "Video uploaded! Go to Sent tab to share the link.", Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            }
        }
    }
}

/*
 * Defers one of four tasks, chosen by kind, over four stored objects whose types depend on that
 * kind. Kinds 5 to 8 finish the app's network jobs. Each dismisses its dialog, then does one of these: shares a link,
 * cleans up a failed download, or saves an uploaded or locally kept video into the inbox list and
 * closes the select activity.
 */
package androidx.camera.core;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.talvelio.app.MainActivity;
import com.talvelio.app.SelectVideoActivity;
import com.talvelio.app.VideoItem;
import com.talvelio.app.DataManager;

import java.io.File;
import java.util.List;

public final class m implements Runnable {
    // Selects which work run() does
    public final int b;
    public final Object c;
    public final Object d;
    public final Object e;
    public final Object f;

    /**
     * The parameter names fit only some kinds; each case below casts the four slots to its own
     * types.
     */
    public m(Object self, Object dlg, Object inputFile, Object text, int kind) {
        b = kind;
        c = self; d = dlg;
        e = inputFile;
        f = text;
    }

    @Override
    public final void run() {
        SelectVideoActivity activity;
        switch (b) {
            case 5: {
                DataManager manager = (DataManager)c;
                ((ProgressDialog)d).dismiss();
                JsonObject result = (JsonObject)e;
                // The response must contain a video object holding an id, or this chain throws
                // before the item is updated.
                String serverId = result.getAsJsonObject("video").get("id").getAsString();
                VideoItem remote = (VideoItem)f;
                remote.serverId = serverId;
                MainActivity main = (MainActivity)manager.context;
                // The sent tab (mode 1) holds the uploaded items, so the new server id is saved
                // there; the link is shared in every mode.
                if (main.mode==1)
                    main.store.updateItem(remote);
                main.shareLink(serverId);
                break;
            }

            case 6: {
                DataManager manager = (DataManager)c;
                ((ProgressDialog)d).dismiss();
                File out = (File)e;
                // Removes any partial output file before reporting; the fourth slot carries the
                // failure message.
                if (out.exists())
                    out.delete();
                Toast.makeText((MainActivity)manager.context, ("Download failed: " + (String)f), Toast.LENGTH_SHORT).show();
                break;
            }

            case 7: {
                activity = (SelectVideoActivity)((DataManager)c).context;
                if (activity.uploadDialog != null)
                    activity.uploadDialog.dismiss();
                // In this failure case the second slot is the title, the third the recorded file
                // and the fourth the error text.
                String title = (String)d, path = ((File)e).getAbsolutePath();
                VideoItem local = new VideoItem(title, path);
                DataManager store = activity.store;
                // Loads the stored list, puts the new item first at index 0 so it leads the list,
                // and writes the whole list back.
                List sent = store.loadInboxItems();
                sent.add(0, local);
                store.saveInboxItems(sent);
                Toast.makeText(activity, ("Upload failed (" + (String)f + "). Saved locally."), Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            }

            // Success case: the second slot is the server response, the third the title and the
            // fourth the file. The item is marked watched and gets the server id.
            default: {
                activity = (SelectVideoActivity)((DataManager)c).context;
                if (activity.uploadDialog != null)
                    activity.uploadDialog.dismiss();
                // Reads the id from the same video object as kind 5, with the same requirement
                // that it exists.
                String serverId = ((JsonObject)d).getAsJsonObject("video").get("id").getAsString();
                String path2 = ((File)f).getAbsolutePath();
                VideoItem sentItem = new VideoItem((String)e, path2);
                sentItem.serverId = serverId;
                sentItem.watched = true;
                DataManager store2 = activity.store;
                List sent2 = store2.loadInboxItems();
                sent2.add(0, sentItem);
                store2.saveInboxItems(sent2);
                Toast.makeText(activity, "Video uploaded! Go to Sent tab to share the link.", Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            }
        }
    }
}

/*
 * Handles a tap in a per-item options list by looking up the tapped label in the captured option
 * list and acting on it. "Share watch link" hands the item to the activity's share flow, and
 * "Report" opens the report dialog for the item's server id. Any other label opens a delete
 * confirmation whose Delete button passes the same item and position to DeleteConfirmListener. All
 * state is fixed at construction, so the list passed in must be in the same order as the rows
 * shown in the dialog.
 */
package com.talvelio.app;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public final class VideoOptionsListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final ArrayList options;
    public final VideoItem video;
    public final String itemKind;
    public final int position;

    public VideoOptionsListener(MainActivity activity, ArrayList options, VideoItem video, String itemKind, int position) {
        this.activity = activity;
        this.options = options;
        this.video = video;
        this.itemKind = itemKind;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is the tapped row index, used directly as an index into the captured option list.
        String optionSelected = (String) options.get(which);
        if (optionSelected.equals("Share watch link")) {
            activity.shareVideo(video);
        } else {
            if (optionSelected.equals("Report")) {
                // Activity mode 2 is the reactions tab, so reports from it are typed "reaction";
                // every other mode reports a "video".
                String contentType = activity.mode == 2 ? "reaction" : "video";
                String serverId = video.serverId;
                // An item with no server id exists only locally, so there is nothing to report and
                // the dialog is not shown.
                if (serverId == null) {
                    Toast.makeText(activity, "Cannot report: not yet uploaded", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    activity.showReportDialog(contentType, serverId);
                    return;
                }
            }
            // Reached for every label other than the two checked above, so a delete row needs no
            // explicit label check.
            new AlertDialog.Builder(activity, 2131886370).setTitle("Delete " + itemKind + "?").setMessage("This will be permanently deleted.").setPositiveButton("Delete", new DeleteConfirmListener(activity, video, position)).setNegativeButton("Cancel", null).show();
        }
    }
}

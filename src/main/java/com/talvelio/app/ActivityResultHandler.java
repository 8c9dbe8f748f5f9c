/*
 * Receives activity results for video selection. actionId 0 takes a picked content Uri. Any other
 * actionId takes the camera's Boolean success flag and uses the Uri the activity stored before
 * launching. Both routes end in handlePickedVideo.
 */
package com.talvelio.app;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

public final class ActivityResultHandler implements ActivityResultCallback {
    public final int actionId;
    public final SelectVideoActivity activity;

    public ActivityResultHandler(SelectVideoActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (actionId) {
            case 0:
                Uri uri = (Uri) result;
                // A null Uri means the picker was dismissed without a choice, so nothing happens.
                if (uri != null) {
                    activity.handlePickedVideo(uri);
                    return;
                }
                return;
            default:
                Boolean recorded = (Boolean) result;
                // The camera result reports only success. The file location comes from
                // recordedUri, which must be set before the capture is launched.
                if (recorded.booleanValue()) {
                    Uri recordedUri = activity.recordedUri;
                    if (recordedUri != null) {
                        activity.handlePickedVideo(recordedUri);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}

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

    public ActivityResultHandler(SelectVideoActivity selectVideoActivity, int i) {
        this.actionId = i;
        this.activity = selectVideoActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        SelectVideoActivity selectVideoActivity = this.activity;
        switch (actionId) {
            case 0:
                Uri uri = (Uri) obj;
                int i = SelectVideoActivity.DEFAULT_VALUE;
                // A null Uri means the picker was dismissed without a choice, so nothing happens.
                if (uri != null) {
                    selectVideoActivity.handlePickedVideo(uri);
                    return;
                }
                return;
            default:
                Boolean recorded = (Boolean) obj;
                int i2 = SelectVideoActivity.DEFAULT_VALUE;
                // The camera result reports only success. The file location comes from
                // recordedUri, which must be set before the capture is launched.
                if (recorded.booleanValue()) {
                    Uri uri2 = selectVideoActivity.recordedUri;
                    if (uri2 != null) {
                        selectVideoActivity.handlePickedVideo(uri2);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}

/*
 * Button handler for the video selection screen. Action 0 closes, action 1 opens the content
 * picker for any video type, and any other action starts the in-app recorder once camera
 * permission is granted.
 */
package com.talvelio.app;

import android.view.View;

public final class SelectVideoClickListener implements View.OnClickListener {
    public final int actionId;
    public final SelectVideoActivity activity;

    public SelectVideoClickListener(SelectVideoActivity selectVideoActivity, int i) {
        this.actionId = i;
        this.activity = selectVideoActivity;
    }

    @Override
    public final void onClick(View view) {
        SelectVideoActivity selectVideoActivity = this.activity;
        switch (actionId) {
            case 0:
                int i = SelectVideoActivity.DEFAULT_VALUE;
                selectVideoActivity.finish();
                return;
            case 1:
                selectVideoActivity.pickVideoLauncher.launch("video/*");
                return;
            default:
                int i2 = SelectVideoActivity.DEFAULT_VALUE;
                // When the camera check does not return 0, permission is requested with request
                // code 100. The recorder is not launched on that path, so the permission result
                // must be handled with the same code.
                if (androidx.core.content.ContextCompat.checkSelfPermission(selectVideoActivity, "android.permission.CAMERA") == 0) {
                    selectVideoActivity.launchRecorder();
                    return;
                } else {
                    androidx.core.app.ActivityCompat.requestPermissions(selectVideoActivity, new String[]{"android.permission.CAMERA"}, 100);
                    return;
                }
        }
    }
}

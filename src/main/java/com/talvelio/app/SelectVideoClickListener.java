/*
 * Button handler for the video selection screen. Action 0 closes, action 1 opens the content
 * picker for any video type, and any other action starts the in-app recorder once camera
 * permission is granted.
 */
package com.talvelio.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

public final class SelectVideoClickListener implements View.OnClickListener {
    public final int actionId;
    public final SelectVideoActivity activity;

    public SelectVideoClickListener(SelectVideoActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.pickVideoLauncher.launch("video/*");
                return;
            default:
                // When the camera check does not return 0, permission is requested with request
                // code 100. The recorder is not launched on that path, so the permission result
                // must be handled with the same code.
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    activity.launchRecorder();
                    return;
                } else {
                    androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 100);
                    return;
                }
        }
    }
}

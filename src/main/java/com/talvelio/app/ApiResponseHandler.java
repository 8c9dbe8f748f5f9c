/*
 * Receives the results of API calls and moves them to the UI thread, with type selecting what
 * happens for each kind of request. Both callbacks only build a Runnable and hand it to
 * runOnUiThread, so the work in UiTask and the other tasks can touch views even when the network
 * layer calls back on another thread. Pairings in this code: type 1 turns a reply into a share
 * link, type 2 follows a report submission, type 4 fills the public video list, and any type above
 * 4 fills the reactions list.
 */
package com.talvelio.app;

import com.google.gson.JsonObject;

public final class ApiResponseHandler implements JsonResultCallback {
    public final int type;
    public final MainActivity activity;

    public ApiResponseHandler(MainActivity mainActivity, int type) {
        this.type = type;
        this.activity = mainActivity;
    }

    @Override
    public final void onSuccess(JsonObject json) {
        int type = this.type;
        MainActivity mainActivity = this.activity;
        switch (type) {
            case 0: {
                dispatch.DispatchRunnable dispatchRunnable = new dispatch.DispatchRunnable(29, this, json);
                mainActivity.runOnUiThread(dispatchRunnable);
                return;
            }
            case 1: {
                // UiTask 1 turns the reply into a watch link, copies it and opens the share
                // chooser.
                UiTask task = new UiTask(1, this, json);
                mainActivity.runOnUiThread(task);
                return;
            }
            case 2: {
                androidx.activity.MainThreadTask task = new androidx.activity.MainThreadTask(24, this);
                mainActivity.runOnUiThread(task);
                return;
            }
            case 3: {
                androidx.activity.MainThreadTask task = new androidx.activity.MainThreadTask(23, json);
                mainActivity.runOnUiThread(task);
                return;
            }
            case 4: {
                // UiTask 6 rebuilds the public video list from the reply's "videos" array.
                UiTask task = new UiTask(6, this, json);
                mainActivity.runOnUiThread(task);
                return;
            }
            default: {
                // UiTask 7 rebuilds the reactions list and merges in locally stored items.
                UiTask task = new UiTask(7, this, json);
                mainActivity.runOnUiThread(task);
                return;
            }
        }
    }

    @Override
    public final void onError(String message) {
        int type = this.type;
        MainActivity mainActivity = this.activity;
        switch (type) {
            // Types 0 and 3, like any type above 4, show nothing on failure.
            case 0:
            case 3:
                return;
            case 1: {
                // UiTask 0 shows the message prefixed with "Error: ".
                UiTask task = new UiTask(0, this, message);
                mainActivity.runOnUiThread(task);
                return;
            }
            case 2: {
                // UiTask 4 shows the message prefixed with "Could not submit: ".
                UiTask task = new UiTask(4, this, message);
                mainActivity.runOnUiThread(task);
                return;
            }
            case 4: {
                androidx.activity.MainThreadTask task = new androidx.activity.MainThreadTask(25, this);
                mainActivity.runOnUiThread(task);
                return;
            }
            default:
                return;
        }
    }

    private final void logFailure(String message) {
    }

    private final void logWarning(String message) {
    }

    private final void logNotice(String message) {
    }
}

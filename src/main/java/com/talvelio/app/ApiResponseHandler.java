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

    public ApiResponseHandler(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(JsonObject json) {
        switch (type) {
            case 0: {
                activity.runOnUiThread(new dispatch.DispatchRunnable(29, this, json));
                return;
            }
            case 1: {
                // UiTask 1 turns the reply into a watch link, copies it and opens the share
                // chooser.
                activity.runOnUiThread(new UiTask(1, this, json));
                return;
            }
            case 2: {
                activity.runOnUiThread(new MainThreadTask(24, this));
                return;
            }
            case 3: {
                activity.runOnUiThread(new MainThreadTask(23, json));
                return;
            }
            case 4: {
                // UiTask 6 rebuilds the public video list from the reply's "videos" array.
                activity.runOnUiThread(new UiTask(6, this, json));
                return;
            }
            default: {
                // UiTask 7 rebuilds the reactions list and merges in locally stored items.
                activity.runOnUiThread(new UiTask(7, this, json));
                return;
            }
        }
    }

    @Override
    public final void onError(String message) {
        switch (type) {
            // Types 0 and 3, like any type above 4, show nothing on failure.
            case 0:
            case 3:
                return;
            case 1: {
                // UiTask 0 shows the message prefixed with "Error: ".
                activity.runOnUiThread(new UiTask(0, this, message));
                return;
            }
            case 2: {
                // UiTask 4 shows the message prefixed with "Could not submit: ".
                activity.runOnUiThread(new UiTask(4, this, message));
                return;
            }
            case 4: {
                activity.runOnUiThread(new MainThreadTask(25, this));
                return;
            }
            default:
                return;
        }
    }
}

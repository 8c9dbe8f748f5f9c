/*
 * Moves a successful JSON response onto the activity's UI thread by wrapping it, with this
 * dispatcher, in a UiTask posted through runOnUiThread.
 */
package com.talvelio.app;

import com.google.gson.JsonObject;

public final class JsonUiDispatcher implements JsonResultCallback {
    public final MainActivity activity;

    public JsonUiDispatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(JsonObject counts) {
        activity.runOnUiThread(new UiTask(11, this, counts));
    }

    @Override
    public final void onError(String message) {
    }
}

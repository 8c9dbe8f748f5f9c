/*
 * Moves login-screen API results onto the UI thread. A task is chosen by the mode and by whether
 * the call succeeded, and it usually carries the JSON or the error message. Magic link, sign-in
 * and registration requests use modes 0, 1 and 3; mode 3 falls into the default branches.
 */
package com.talvelio.app;

import com.google.gson.JsonObject;

import dispatch.DispatchRunnable;

/**
 * Hands login screen API results to the UI thread.
 */
public final class LoginResponseCallback implements JsonResultCallback {

    public final int mode;
    public final LoginActivity activity;

    public LoginResponseCallback(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(JsonObject json) {
        switch (mode) {
            case 0:
                // The mode-0 success task gets only this callback, so the response JSON is not
                // passed on.
                activity.runOnUiThread(new MainThreadTask(21, this));
                break;
            case 1:
                activity.runOnUiThread(new DispatchRunnable(25, this, json));
                break;
            case 2:
                activity.runOnUiThread(new DispatchRunnable(26, this, json));
                break;
            default:
                activity.runOnUiThread(new DispatchRunnable(27, this, json));
                break;
        }
    }

    @Override
    public final void onError(String message) {
        switch (mode) {
            case 0:
                activity.runOnUiThread(new DispatchRunnable(23, this, message));
                break;
            case 1:
                activity.runOnUiThread(new DispatchRunnable(24, this, message));
                break;
            case 2:
                // The mode-2 error task gets only this callback, so the error message is dropped.
                activity.runOnUiThread(new MainThreadTask(22, this));
                break;
            default:
                activity.runOnUiThread(new DispatchRunnable(28, this, message));
                break;
        }
    }
}

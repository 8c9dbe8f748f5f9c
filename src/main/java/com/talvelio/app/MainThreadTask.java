/*
 * Runs one small UI job on the main thread, chosen by mode, on the target it is given: 20 ends an
 * expired session, 21 to 22 answer the sign-in screen, 23 stores the signed-in user's profile, 24
 * and 25 answer the main screen, and 26 stops the reaction recording.
 */
package com.talvelio.app;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonObject;

public final class MainThreadTask implements Runnable {
    public final int mode;
    public final Object target;

    public MainThreadTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 20: {
                ApiClient client = (ApiClient) target;
                Toast.makeText(client.context, "Session expired. Please log in again.", Toast.LENGTH_LONG).show();
                // A new task over the old ones, so Back cannot return to a signed-out screen.
                client.context.startActivity(new Intent(client.context, LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                return;
            }
            case 21: {
                LoginActivity activity = ((LoginResponseCallback) target).activity;
                Toast.makeText(activity, "Sign-in link sent! Check your email.", Toast.LENGTH_LONG).show();
                activity.magicLinkButton.setEnabled(true);
                return;
            }
            case 22:
                ((LoginResponseCallback) target).activity.challengeFailed = true;
                return;
            case 23: {
                JsonObject user = ((JsonObject) target).getAsJsonObject("user");
                if (user == null) return;
                String username = user.get("username").getAsString();
                // The display name falls back to the username, as saveSession stores it.
                String displayName = !user.has("display_name") || user.get("display_name").isJsonNull()
                        ? username : user.get("display_name").getAsString();
                ApiClient.instance.prefs.edit().putString("username", username)
                        .putString("display_name", displayName).apply();
                return;
            }
            case 24:
                Toast.makeText(((ApiResponseHandler) target).activity, "Report sent. Thank you!", Toast.LENGTH_SHORT).show();
                return;
            case 25: {
                MainActivity activity = ((ApiResponseHandler) target).activity;
                activity.statusText.setText("Could not load the public feed. Try again later.");
                activity.statusText.setVisibility(View.VISIBLE);
                activity.videoList.setVisibility(View.GONE);
                return;
            }
            default: {
                ReactionPlayerActivity activity = (ReactionPlayerActivity) target;
                // Stopping brings the recorder's Finalize event.
                if (activity.recording != null) {
                    activity.recording.stop();
                    activity.recording = null;
                }
            }
        }
    }
}

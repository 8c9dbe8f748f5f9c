/*
 * Runs one reply job, chosen by mode, with a target and a payload: 21 fetches an ad's image, 23 to
 * 28 answer the sign-in screen, and 29 shows the user's stats on the main screen.
 */
package dispatch;

import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvelio.app.AdBannerView;
import com.talvelio.app.ApiResponseHandler;
import com.talvelio.app.LoginActivity;
import com.talvelio.app.LoginResponseCallback;
import com.talvelio.app.R;
import com.talvelio.app.UiTask;

import java.util.Map;

public final class DispatchRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;

    public DispatchRunnable(int mode, Object target, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Any mode not named below, not only 29, takes the stats branch, which casts target to
        // ApiResponseHandler and payload to JsonObject.
        switch (mode) {
            case 21:
                // Runs on the "ad-img" thread; UiTask 13 fetches and posts the bitmap to the view.
                new UiTask((String) payload, ((AdBannerView) target).thumbnailView).run();
                return;
            case 23: {
                LoginActivity activity = ((LoginResponseCallback) target).activity;
                Toast.makeText(activity, (String) payload, Toast.LENGTH_SHORT).show();
                activity.magicLinkButton.setEnabled(true);
                return;
            }
            case 24: {
                LoginActivity activity = ((LoginResponseCallback) target).activity;
                Toast.makeText(activity, (String) payload, Toast.LENGTH_SHORT).show();
                activity.signInButton.setEnabled(true);
                return;
            }
            // Both modes store the reply as the signed-in session through the sign-in activity.
            case 25:
            case 27:
                LoginActivity.saveSession(((LoginResponseCallback) target).activity, (JsonObject) payload);
                return;
            case 26: {
                LoginActivity activity = ((LoginResponseCallback) target).activity;
                JsonObject json = (JsonObject) payload;
                // A missing or non-array "questions" value counts as no questions.
                JsonArray questions = json.has("questions") && json.get("questions").isJsonArray()
                        ? json.getAsJsonArray("questions") : null;
                // No question to answer means the server needs no anti-spam check.
                if (questions == null || questions.size() == 0) {
                    activity.verified = true;
                    return;
                }
                // Only the first question is shown. The reply must carry challenge_token, and that
                // question needs id and question, because Gson's get returns null for an absent
                // key and the getAs call would then throw.
                JsonObject question = questions.get(0).getAsJsonObject();
                activity.challenge = json.get("challenge_token").getAsString();
                activity.questionId = question.get("id").getAsInt();
                activity.answerField.setHint(question.get("question").getAsString());
                return;
            }
            case 28: {
                LoginActivity activity = ((LoginResponseCallback) target).activity;
                // This failure message uses LENGTH_LONG, and a new challenge is requested after
                // the button is re-enabled.
                Toast.makeText(activity, (String) payload, Toast.LENGTH_LONG).show();
                activity.createAccountButton.setEnabled(true);
                activity.requestChallenge();
                return;
            }
            default: {
                StringBuilder text = new StringBuilder();
                // Each entry becomes "key: value", with underscores in keys turned into spaces.
                // JsonElement.toString keeps quotes on strings, so {"sent_count":3,"top_user":"x"}
                // gives sent count: 3 · top user: "x". An empty object leaves the text empty.
                for (Map.Entry<String, JsonElement> entry : ((JsonObject) payload).entrySet()) {
                    // The separator goes only before the second and later entries, so no leading
                    // or trailing dot appears.
                    if (text.length() > 0) text.append(" · ");
                    text.append(entry.getKey().replace('_', ' ')).append(": ").append(entry.getValue());
                }
                // The view is looked up on the main screen each time rather than held, so that
                // layout must contain statsText.
                TextView statsText = ((ApiResponseHandler) target).activity.findViewById(R.id.statsText);
                statsText.setText(text);
            }
        }
    }
}

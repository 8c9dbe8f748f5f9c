/*
 * Handles the login screen's three buttons by mode. Mode 0 requests a magic link for the typed
 * email, mode 1 signs in with username and password, and any other mode validates and submits a
 * registration. Each path disables its button before posting and passes a LoginResponseCallback
 * whose mode selects how the result is shown. Registration relies on challenge state kept on
 * LoginActivity, namely challenge, questionId, verified and challengeFailed, and may ask the
 * activity to request a challenge instead of submitting.
 */
package com.talvelio.app;

import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class LoginClickListener implements View.OnClickListener {

    public final int mode;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // The email must be non-empty after trimming and contain '@'. For example, "bob"
                // is rejected and " a@b " is sent as "a@b".
                if (!activity.emailField.getText().toString().trim().isEmpty()
                        && activity.emailField.getText().toString().trim().contains("@")) {
                    String email = activity.emailField.getText().toString().trim();
                    activity.magicLinkButton.setEnabled(false);
                    JsonObject body = new JsonObject();
                    body.addProperty("email", email);
                    activity.api.post("/auth/magic-link", body,
                            new LoginResponseCallback(activity, 0));
                } else {
                    Toast.makeText(activity, "Enter a valid email address", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                String username = activity.usernameField.getText().toString().trim();
                // The username is trimmed but the password is not, so its leading and trailing
                // spaces are sent.
                String password = activity.passwordField.getText().toString();
                if (username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(activity, "Username and password required", Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.signInButton.setEnabled(false);
                JsonObject body = new JsonObject();
                body.addProperty("username", username);
                body.addProperty("password", password);
                activity.api.post("/auth/login", body, new LoginResponseCallback(activity, 1));
                break;
            default:
                String email = activity.emailField.getText().toString().trim();
                String newUsername = activity.usernameField.getText().toString().trim();
                String newPassword = activity.passwordField.getText().toString();
                // Checks run in order: empty fields, then a username shorter than 3, then a
                // password shorter than 6. For example, "ab" with "secret1" fails on the username.
                if (newUsername.isEmpty() || newPassword.isEmpty()) {
                    Toast.makeText(activity, "Username and password required", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newUsername.length() < 3) {
                    Toast.makeText(activity, "Username must be at least 3 characters", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newPassword.length() < 6) {
                    Toast.makeText(activity, "Password must be at least 6 characters", Toast.LENGTH_SHORT).show();
                    return;
                }
                // After a failed challenge fetch nothing is sent; a new challenge is requested,
                // and the user must press the button again.
                if (activity.challengeFailed) {
                    Toast.makeText(activity, "Registration temporarily unavailable. Please try again in a few minutes.", Toast.LENGTH_LONG).show();
                    activity.requestChallenge();
                    return;
                }
                String answer = activity.answerField.getText().toString().trim();
                // A verified user skips the challenge. Otherwise a challenge must already be
                // loaded and the answer must be non-empty.
                if (!activity.verified) {
                    if (activity.challenge == null) {
                        Toast.makeText(activity, "Loading anti-spam check… please try again in a moment", Toast.LENGTH_SHORT).show();
                        if (!activity.challengeFailed) activity.requestChallenge();
                        return;
                    }
                    if (answer.isEmpty()) {
                        Toast.makeText(activity, "Please answer the anti-spam question", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                activity.createAccountButton.setEnabled(false);
                JsonObject regBody = new JsonObject();
                regBody.addProperty("username", newUsername);
                regBody.addProperty("password", newPassword);
                // Email is optional for registration and is sent only when it was typed.
                if (!email.isEmpty()) regBody.addProperty("email", email);
                if (!email.isEmpty() && email.contains("@")) {
                    String[] parts = email.split("@");
                    String name = parts.length > 0 ? parts[0].replaceAll("[._-]", " ") : "";
                    // No display name when the text before '@' is empty
                    if (!name.isEmpty()) {
                        regBody.addProperty("display_name", name.substring(0, 1).toUpperCase() + name.substring(1));
                    }
                }
                // Sends the challenge token and a one-entry answers array that pairs questionId
                // with the typed answer.
                if (!activity.verified && activity.challenge != null) {
                    regBody.addProperty("challenge_token", activity.challenge);
                    JsonArray answers = new JsonArray();
                    JsonObject answerEntry = new JsonObject();
                    answerEntry.addProperty("id", activity.questionId);
                    answerEntry.addProperty("answer", answer);
                    answers.add(answerEntry);
                    regBody.add("challenge_answers", answers);
                }
                // Registration uses callback mode 3, which falls into that class's default
                // branches.
                activity.api.post("/auth/register", regBody, new LoginResponseCallback(activity, 3));
                break;
        }
    }
}

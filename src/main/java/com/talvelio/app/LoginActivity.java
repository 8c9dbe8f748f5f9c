/*
 * Sign-in screen. It skips straight to MainActivity when a session already exists, otherwise it
 * binds the form, requests a fresh server challenge, and wires text watchers and the sign-in
 * link, sign-in and create-account buttons to listeners distinguished by action number.
 * saveSession is the common end point for a successful response: it writes the token and user
 * fields to ApiClient's preferences, clears the session-expired flag, opens MainActivity and
 * finishes this screen. Those listeners and LoginResponseCallback share the challenge and flag
 * fields below.
 */
package com.talvelio.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonObject;

public class LoginActivity extends AppCompatActivity {
    public EditText emailField;
    public EditText usernameField;
    public ApiClient api;
    public EditText answerField;
    /**
     * Reset to 0 whenever a new challenge is requested.
     */
    public int questionId = 0;
    public LinearLayout formLayout;
    public EditText passwordField;
    public TextView linkText;
    public MaterialButton magicLinkButton;
    public MaterialButton signInButton;
    public MaterialButton createAccountButton;
    public boolean verified = false;
    /**
     * Holds the server challenge for the current attempt, and is null until the challenge response
     * arrives.
     */
    public String challenge = null;
    public boolean usernameEdited = false;
    public boolean challengeFailed = false;
    public TextView titleText;

    /**
     * Expects "token" and a "user" object with "id" and "username", and throws if any is missing.
     * Keys are written in one apply() so they are stored together.
     */
    public static void saveSession(LoginActivity loginActivity, JsonObject response) {
        JsonObject user = response.getAsJsonObject("user");
        String token = response.get("token").getAsString();
        ApiClient apiClient = loginActivity.api;
        String userId = user.get("id").getAsString();
        String username = user.get("username").getAsString();
        // Falls back to the username when display_name is absent or JSON null, so the stored
        // display name is never missing.
        String displayName = (!user.has("display_name") || user.get("display_name").isJsonNull()) ? user.get("username").getAsString() : user.get("display_name").getAsString();
        apiClient.prefs.edit().putString("auth_token", token).putString("user_id", userId).putString("username", username).putString("display_name", displayName).apply();
        // The flag is cleared only after the new credentials are written, so nothing sees a
        // cleared flag with the old token.
        apiClient.sessionExpiredFlag.set(false);
        loginActivity.startActivity(new Intent(loginActivity, MainActivity.class));
        loginActivity.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        androidx.activity.EdgeToEdge.enable(this);
        this.api = ApiClient.getInstance(this);
        // The check runs before the form is bound, so a logged-in user never sees the form.
        if (this.api.isLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        this.emailField = (EditText) findViewById(R.id.username);
        this.usernameField = (EditText) findViewById(R.id.password);
        this.passwordField = (EditText) findViewById(R.id.email);
        this.answerField = (EditText) findViewById(R.id.confirm_password);
        this.magicLinkButton = (MaterialButton) findViewById(R.id.login_button);
        this.signInButton = (MaterialButton) findViewById(R.id.register_button);
        this.createAccountButton = (MaterialButton) findViewById(R.id.guest_button);
        this.titleText = (TextView) findViewById(R.id.title_text);
        this.linkText = (TextView) findViewById(R.id.link_text);
        this.formLayout = (LinearLayout) findViewById(R.id.form_layout);
        // The challenge is requested before the listeners are attached, so the form starts from a
        // reset state.
        requestChallenge();
        this.emailField.addTextChangedListener(new LoginTextWatcher(this, 0));
        this.usernameField.addTextChangedListener(new LoginTextWatcher(this, 1));
        this.magicLinkButton.setOnClickListener(new LoginClickListener(this, 0));
        this.signInButton.setOnClickListener(new LoginClickListener(this, 1));
        this.createAccountButton.setOnClickListener(new LoginClickListener(this, 2));
    }

    /**
     * Clears every per-attempt field before posting an empty body to "/auth/challenge".
     * LoginResponseCallback mode 2 handles the reply.
     */
    public final void requestChallenge() {
        this.challenge = null;
        this.questionId = 0;
        this.challengeFailed = false;
        this.verified = false;
        this.api.post("/auth/challenge", new JsonObject(), new LoginResponseCallback(this, 2));
    }
}

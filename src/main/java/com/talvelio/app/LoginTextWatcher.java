/*
 * Two watchers share the activity's usernameEdited flag. A watcher in any mode other than 0 sets
 * the flag when the username field changes while it has focus. The mode-0 watcher stops filling
 * that field once the flag is set.
 */
package com.talvelio.app;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Mode 0 copies the text before '@' into the login screen's second field until
 * that field has been edited; other modes record such an edit.
 */
public final class LoginTextWatcher implements TextWatcher {

    public final int mode;
    public final LoginActivity activity;

    public LoginTextWatcher(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (mode) {
            default: break;
            case 0: break;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            default:
                // The focus check tells typing apart from setText by the mode-0 watcher, which
                // runs while the username field is not focused, so auto-fill never marks the field
                // as edited.
                if (activity.usernameField.hasFocus()) {
                    activity.usernameEdited = true;
                } break;
            case 0:
                break;
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (mode) {
            case 0:
                if (!activity.usernameEdited) {
                    String email = s.toString().trim();
                    // Text without '@' leaves the username field untouched.
                    if (email.contains("@")) {
                        String[] parts = email.split("@");
                        String localPart = parts.length > 0 ? parts[0] : "";
                        String suggestedUsername = localPart.replaceAll("[^a-zA-Z0-9._-]", "");
                        if (suggestedUsername.length() > 20) suggestedUsername = suggestedUsername.substring(0, 20);
                        activity.usernameField.setText(suggestedUsername);
                    }
                } break;
            default:
                break;
        }
    }
}

/*
 * Drives the settings and account dialogs, with type choosing the step. Type 2 handles the
 * Settings list: row 0 asks to confirm log out (type 0), and any other row asks to confirm account
 * deletion (type 3). Type 3, like any other unmatched value, shows a second confirmation whose
 * Delete button is type 1, which sends the delete request; type 0 performs the log out. Each
 * dialog wires up the next step, so deleting an account takes two confirmations after the Settings
 * choice.
 */
package com.talvelio.app;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

public final class AccountDialogListener implements DialogInterface.OnClickListener {
    public final int type;
    public final MainActivity activity;

    public AccountDialogListener(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (type) {
            case 0: {
                // Clearing the API client's preferences before leaving drops the stored login
                // state, so the login screen starts fresh.
                ApiClient.getInstance(activity).prefs.edit().clear().apply();
                activity.startActivity(new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                // finish() removes this activity so Back does not return to it after logging out.
                activity.finish();
                return;
            }
            case 1: {
                ApiClient apiClient = ApiClient.getInstance(activity);
                // The DELETE request's outcome is handled by AccountActionCallback; nothing local
                // is cleared here, which happens only after the server confirms.
                apiClient.delete("/auth/account", new AccountActionCallback(activity, apiClient, 10, false));
                return;
            }
            case 2: {
                if (which == 0) {
                    new AlertDialog.Builder(activity, 2131886370).setTitle("Log out?").setMessage("You'll need to log back in to access your videos and reactions.").setPositiveButton("Log out", new AccountDialogListener(activity, 0)).setNegativeButton("Cancel", null).show();
                    return;
                } else {
                    new AlertDialog.Builder(activity, 2131886370).setTitle("Delete account?").setMessage("This will permanently delete your account, all videos, and all reactions. This cannot be undone.").setPositiveButton("Continue", new AccountDialogListener(activity, 3)).setNegativeButton("Cancel", null).show();
                    return;
                }
            }
            default: {
                new AlertDialog.Builder(activity, 2131886370).setTitle("Are you absolutely sure?").setMessage("Type-confirm bypassed for now — tapping Delete will permanently remove your account.").setPositiveButton("Delete", new AccountDialogListener(activity, 1)).setNegativeButton("Cancel", null).show();
                return;
            }
        }
    }
}

/*
 * Handles taps on top-bar buttons, with type choosing the action. Type 0 opens the Settings list,
 * whose rows are handled by an AccountDialogListener of type 2; any other type opens
 * SelectVideoActivity.
 */
package com.talvelio.app;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class MenuClickListener implements View.OnClickListener {
    public final int type;
    public final MainActivity activity;

    public MenuClickListener(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                // Row order matters: AccountDialogListener treats row 0 as log out and every other
                // row as delete account.
                String[] options = {"Log out", "Delete account"};
                new AlertDialog.Builder(activity, 2131886370).setTitle("Settings").setItems(options, new AccountDialogListener(activity, 2)).setNegativeButton("Cancel", null).show();
                return;
            }
            default: {
                activity.startActivity(new Intent(activity, SelectVideoActivity.class));
                return;
            }
        }
    }
}

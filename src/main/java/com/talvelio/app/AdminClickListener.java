/*
 * Click listener chosen by mode. Mode 1 is the admin button: it opens the server's admin dashboard
 * page, /admin on the site of the API base URL.
 */
package com.talvelio.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;


public final class AdminClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public AdminClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = (Activity) ((AccountActionCallback) target).owner;
        Uri base = Uri.parse(ApiClient.BASE_URL);
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                base.buildUpon().encodedPath("/admin").build()));
    }
}

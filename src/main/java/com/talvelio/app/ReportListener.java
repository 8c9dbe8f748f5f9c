/*
 * Sends a content report when the report dialog's submit button is tapped. It builds a JSON body
 * from the content type and id captured for the dialog plus the text of the reason field, then
 * posts it to the report endpoint. The reply goes to an ApiResponseHandler of type 2, which shows
 * a "Could not submit" message on failure.
 */
package com.talvelio.app;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonObject;

public final class ReportListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String contentType;
    public final String contentId;
    public final EditText reasonInput;

    public ReportListener(MainActivity activity, String contentType, String contentId, EditText reasonInput) {
        this.activity = activity;
        this.contentType = contentType;
        this.contentId = contentId;
        this.reasonInput = reasonInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.getClass();
        JsonObject body = new JsonObject();
        body.addProperty("content_type", contentType);
        body.addProperty("content_id", contentId);
        String reason = reasonInput.getText().toString().trim();
        // A reason that is empty after trimming, e.g. "   ", is left out of the body entirely
        // rather than sent as an empty string.
        if (!reason.isEmpty()) {
            body.addProperty("reason", reason);
        }
        ApiClient.getInstance(activity).post("/stats/report", body, new ApiResponseHandler(activity, 2));
    }
}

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

    public ReportListener(MainActivity mainActivity, String contentType, String contentId, EditText editText) {
        this.activity = mainActivity;
        this.contentType = contentType;
        this.contentId = contentId;
        this.reasonInput = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        String contentType = this.contentType;
        String contentId = this.contentId;
        EditText reasonInput = this.reasonInput;
        int feedTab = MainActivity.FEED_TAB;
        mainActivity.getClass();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("content_type", contentType);
        jsonObject.addProperty("content_id", contentId);
        String reason = reasonInput.getText().toString().trim();
        // A reason that is empty after trimming, e.g. "   ", is left out of the body entirely
        // rather than sent as an empty string.
        if (!reason.isEmpty()) {
            jsonObject.addProperty("reason", reason);
        }
        ApiClient.getInstance(mainActivity).post("/stats/report", jsonObject, new ApiResponseHandler(mainActivity, 2));
    }
}

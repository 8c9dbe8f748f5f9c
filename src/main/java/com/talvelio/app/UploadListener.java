/*
 * Receives percentage progress, then either the JSON response or an error message, for an upload.
 */
package com.talvelio.app;

import com.google.gson.JsonObject;

public interface UploadListener extends JsonResultCallback {
    void onProgress(int percent);
    void onSuccess(JsonObject response);
    void onError(String message);
}

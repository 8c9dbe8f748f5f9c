/*
 * Receives either a parsed JSON result or an error message from an API call.
 */
package com.talvelio.app;

import com.google.gson.JsonObject;

public interface JsonResultCallback {
    void onSuccess(JsonObject data);
    void onError(String message);
}

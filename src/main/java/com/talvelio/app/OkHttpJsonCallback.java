/*
 * Adapts an OkHttp Callback to a JsonResultCallback. A network failure becomes an onError message
 * starting with "Network error: ". Any HTTP response, whatever its status, is passed to
 * ApiClient.handleResponse with the client and the callback. Every mode currently takes the same
 * path in both methods. With enqueue, OkHttp calls these methods on its own background threads, so
 * the callback is not on the main thread here.
 */
package com.talvelio.app;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class OkHttpJsonCallback implements Callback {
    public final int mode;
    public final ApiClient client;
    public final JsonResultCallback callback;
    public OkHttpJsonCallback(ApiClient client, JsonResultCallback callback, int mode) {
        this.mode = mode;
        this.client = client;
        this.callback = callback;
    }
    @Override public final void onFailure(Call call, IOException e) {
        switch (this.mode) {
            case 0: {
                // The message includes only the exception's message, which can be null and then
                // shows as "Network error: null".
                this.callback.onError("Network error: " + e.getMessage());
                break;
            }
            case 1: {
                this.callback.onError("Network error: " + e.getMessage());
                break;
            }
            default: {
                this.callback.onError("Network error: " + e.getMessage());
                break;
            }
        }
    }
    @Override public final void onResponse(Call call, Response response) throws IOException {
        switch (this.mode) {
            case 0: {
                // Parsing the response and choosing between onSuccess and onError is left entirely
                // to handleResponse.
                ApiClient.handleResponse(this.client, response, this.callback);
                break;
            }
            case 1: {
                ApiClient.handleResponse(this.client, response, this.callback);
                break;
            }
            default: {
                ApiClient.handleResponse(this.client, response, this.callback);
                break;
            }
        }
    }
}

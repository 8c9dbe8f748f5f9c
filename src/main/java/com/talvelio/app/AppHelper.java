/*
 * OkHttp callback for the two calls that do not go through ApiClient's JSON helpers, chosen by
 * mode. Mode 8 is an upload: its reply is handled as ApiClient.handleResponse does, and a network
 * failure becomes "Network error: ...". Mode 9 downloads a file: the bytes are written to the
 * target file, then the DataManager's onSuccess or onError runs.
 */
package com.talvelio.app;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class AppHelper implements Callback {
    public final int mode;
    public final ApiClient client;
    public final UploadListener listener;
    public final DataManager manager;
    public final File output;

    public AppHelper(ApiClient client, UploadListener listener, int mode, boolean unused) {
        this.mode = mode;
        this.client = client;
        this.listener = listener;
        this.manager = null;
        this.output = null;
    }

    public AppHelper(int mode, DataManager manager, File output) {
        this.mode = mode;
        this.client = null;
        this.listener = null;
        this.manager = manager;
        this.output = output;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        switch (mode) {
            case 8:
                listener.onError("Network error: " + e.getMessage());
                return;
            default:
                manager.onError(e.getMessage());
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        switch (mode) {
            case 8:
                ApiClient.handleResponse(client, response, listener);
                return;
            default:
                if (!response.isSuccessful()) {
                    manager.onError("HTTP " + response.code());
                    return;
                }
                try (InputStream in = response.body().byteStream();
                     FileOutputStream out = new FileOutputStream(output)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    manager.onError(e.getMessage());
                    return;
                }
                manager.onSuccess(null);
        }
    }
}

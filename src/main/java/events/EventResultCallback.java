/*
 * Logs the server's answer to a posted ad event of the given kind.
 */
package events;

import android.util.Log;

import com.google.gson.JsonObject;
import com.talvelio.app.JsonResultCallback;

public final class EventResultCallback implements JsonResultCallback {
    public final String kind;
    public final int mode;

    public EventResultCallback(String kind, int mode) {
        this.kind = kind;
        this.mode = mode;
    }

    @Override
    public final void onSuccess(JsonObject data) {
        Log.d("AdBannerView", "ad event " + kind + " sent");
    }

    @Override
    public final void onError(String message) {
        Log.d("AdBannerView", "ad event " + kind + " failed: " + message);
    }
}

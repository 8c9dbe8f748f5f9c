/*
 * A reply callback that ignores the reply, for calls whose result changes nothing on screen.
 */
package callbacks;

import com.google.gson.JsonObject;
import com.talvelio.app.JsonResultCallback;

public final class NoOpCallback implements JsonResultCallback {
    public final int mode;

    public NoOpCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onSuccess(JsonObject data) {
    }

    @Override
    public final void onError(String message) {
    }
}

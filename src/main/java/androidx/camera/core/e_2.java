/*
 * Serves as either a completer attacher or an image listener over two stored objects.
 * attachCompleter branches on the kind: 0 gives CameraX.c a Context, and other values give
 * SurfaceRequest.g an AtomicReference. onImageAvailable ignores the kind and always treats the
 * first object as a SafeCloseImageReaderProxy. An instance therefore works only in the role its
 * arguments match.
 */
package androidx.camera.core;

import android.content.Context;

import androidx.camera.core.impl.ImageReaderProxy;

import java.util.concurrent.atomic.AtomicReference;

import futures.CompleterAttacher;
import futures.FutureCompleter;

public final class e_2 implements CompleterAttacher, ImageReaderProxy.OnImageAvailableListener {

    // Selects which call attachCompleter() makes
    public final int b;
    public final Object c;
    public final Object d;

    public e_2(int kind, Object self, Object ref) {
        b = kind;
        c = self;
        d = ref;
    }

    @Override
    public Object attachCompleter(FutureCompleter completer) {
        switch (b) {
            case 0: {
                return CameraX.c((CameraX)c, (Context)d, completer);
            }

            default: {
                return SurfaceRequest.g((SurfaceRequest)c, (AtomicReference)d, completer);
            }
        }
    }

    @Override
    public void onImageAvailable(ImageReaderProxy proxy) {
        SafeCloseImageReaderProxy.a((SafeCloseImageReaderProxy)c, (ImageReaderProxy.OnImageAvailableListener)d, proxy);
    }
}

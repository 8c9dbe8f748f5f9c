/*
 * Defers one of six static calls until run(), storing a kind and two arguments. The kind decides
 * which call is made and how the two objects are cast. Casts happen only when run() executes, so a
 * wrong pairing fails on the executing thread rather than at construction.
 */
package androidx.camera.core;

import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.ImageReaderProxy;

import futures.FutureCompleter;

public final class a_2 implements Runnable {
    // Selects which call run() makes
    public final int b;
    public final Object c;
    public final Object d;

    public a_2(int kind, Object self, Object arg) {
        b = kind;
        c = self;
        d = arg;
    }

    @Override
    public final void run() {
        switch (b) {
            case 0: {
                AndroidImageReaderProxy.b((AndroidImageReaderProxy) c, (ImageReaderProxy.OnImageAvailableListener) d);
                break;
            }

            case 1: {
                CameraX camera = (CameraX) c;
                FutureCompleter completer = (FutureCompleter) d;
                // The completer is passed before the camera, the reverse of the field order.
                CameraX.b(completer, camera);
                break;
            }

            case 2: {
                ImageAnalysis.b((SafeCloseImageReaderProxy) c,
                        (SafeCloseImageReaderProxy) d);
                break;
            }

            case 3: {
                MetadataImageReader.a((MetadataImageReader) c,
                        (ImageReaderProxy.OnImageAvailableListener) d);
                break;
            }

            case 4: {
                Preview.c((Preview.SurfaceProvider) c, (SurfaceRequest) d);
                break;
            }

            // Kinds 5 and above, and negatives, all land here and need a Preview and a
            // CameraInternal.
            default: {
                Preview.b((Preview) c, (CameraInternal) d);
                break;
            }
        }
    }
}

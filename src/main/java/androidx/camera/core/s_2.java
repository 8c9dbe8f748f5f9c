/*
 * Attaches a future completer through one of three SurfaceRequest calls chosen by kind: 0 uses b,
 * 1 uses h and any other value uses c. Each receives the same reference, name and completer, and
 * attachCompleter returns that call's result unchanged.
 */
package androidx.camera.core;

import java.util.concurrent.atomic.AtomicReference;

import futures.CompleterAttacher;
import futures.FutureCompleter;

public final class s_2 implements CompleterAttacher {
    // Selects which call attachCompleter() makes
    public final int b;
    public final AtomicReference c;
    public final String d;


    public s_2(AtomicReference ref, String name, int kind) {
        this.b = kind;
        c = ref;
        this.d = name;
    }

    @Override
    public final Object attachCompleter(FutureCompleter completer) {
        switch (b) {
            case 0: {
                return SurfaceRequest.b(c, d, completer);
            }

            case 1: {
                return SurfaceRequest.h(c, d, completer);
            }

            default: {
                return SurfaceRequest.c(c, d, completer);
            }
        }
    }
}

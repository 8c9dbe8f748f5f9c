/*
 * Runs one of two CameraX static calls later with six captured values. The two constructors differ
 * only in parameter order. The first sets kind 0 and leads to CameraX.e; the second sets kind 1
 * and leads to CameraX.a. So the overload a caller picks decides the call.
 */
package androidx.camera.core;

import android.content.Context;

import java.util.concurrent.Executor;

import futures.FutureCompleter;

public final class d_2 implements Runnable {
    // Selects which CameraX call run() makes
    public final int b;
    public final CameraX c;
    public final Context d;
    public final Executor e;
    public final int f;
    public final FutureCompleter g;
    public final long h;

    public d_2(CameraX self, Executor exec, long t, int to, Context ctx, FutureCompleter completer) {
        b = 0;
        c = self;
        e = exec;
        h = t;
        f = to;
        d = ctx;
        g = completer;
    }

    public d_2(CameraX self, Context ctx, Executor exec, int to, FutureCompleter completer, long t) {
        b = 1;
        c = self;
        d = ctx;
        e = exec;
        f = to;
        g = completer;
        h = t;
    }

    @Override
    public final void run() {
        switch (b) {
            case 0: {
                // Both branches pass the values in the same order, whichever constructor was used.
                CameraX.e(c, d, e, f, g, h);
                break;
            }

            default: {
                CameraX.a(c, d, e, f, g, h);
                break;
            }
        }
    }
}

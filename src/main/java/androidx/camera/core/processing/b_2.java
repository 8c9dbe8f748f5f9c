/*
 * Runnable that performs one deferred surface action chosen by type: decline a SurfaceRequest,
 * close a SurfaceOutput, or hand a DefaultSurfaceProcessor, Completer or SurfaceProcessorNode to a
 * static helper.
 */
package androidx.camera.core.processing;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;

import completer.Completer;

public final class b_2 implements Runnable {
    public final int type;
    public final Object target;

    public b_2(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: ((SurfaceRequest) target).willNotProvideSurface(); return;
            case 1: DefaultSurfaceProcessor.c((DefaultSurfaceProcessor) target); return;
            case 2: DefaultSurfaceProcessor.k((Completer) target); return;
            case 3: ((SurfaceOutput) target).close(); return;
            // Every type above 3 reaches this branch, so target must then be a
            // SurfaceProcessorNode.
            default: SurfaceProcessorNode.c((SurfaceProcessorNode) target); return;
        }
    }
}

/*
 * Defers a surface-processor call that takes a dynamic range, a surface map and a completer,
 * choosing by kind between DefaultSurfaceProcessor.i and DualSurfaceProcessor.i.
 */
package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;

import java.util.Map;

import completer.Completer;
import completer.CompleterAttacher;

public final class h_2 implements CompleterAttacher {
    public final int kind;
    public final Object processor;
    public final DynamicRange dynamicRange;
    public final Map surfaceMap;

    public h_2(Object processor, DynamicRange dynamicRange, Map surfaceMap, int kind) {
        this.kind = kind;
        this.processor = processor;
        this.dynamicRange = dynamicRange;
        this.surfaceMap = surfaceMap;
    }

    @Override
    public final Object attachCompleter(Completer completer) {
        // The processor must match the kind: kind 0 needs a DefaultSurfaceProcessor and every
        // other value a DualSurfaceProcessor, or the cast fails.
        switch (kind) {
            case 0: return DefaultSurfaceProcessor.i((DefaultSurfaceProcessor) processor, dynamicRange, surfaceMap, completer);
            default: return DualSurfaceProcessor.i((DualSurfaceProcessor) processor, dynamicRange, surfaceMap, completer);
        }
    }
}

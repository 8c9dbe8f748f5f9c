/*
 * Pairs a processor with a request and forwards them to one of two callbacks. Attaching a
 * completer calls InternalImageProcessor.a, and a transformation-info update calls
 * DefaultSurfaceProcessor.f with the new info.
 */
package androidx.camera.core.processing;

import androidx.camera.core.ImageProcessor;
import androidx.camera.core.SurfaceRequest;

import completer.Completer;
import completer.CompleterAttacher;

public final class f_2 implements SurfaceRequest.TransformationInfoListener, CompleterAttacher {
    public final Object processor;
    public final Object request;

    /**
     * The same fields are cast to different classes in each callback, so an instance serves only
     * the role its constructor arguments fit.
     */
    public f_2(Object processor, Object request) {
        this.processor = processor;
        this.request = request;
    }

    @Override
    public Object attachCompleter(Completer completer) {
        return InternalImageProcessor.a((InternalImageProcessor) processor, (ImageProcessor.Request) request, completer);
    }

    @Override
    public void onTransformationInfoUpdate(SurfaceRequest.TransformationInfo transformationInfo) {
        DefaultSurfaceProcessor.f((DefaultSurfaceProcessor) processor, (SurfaceRequest) request, transformationInfo);
    }
}

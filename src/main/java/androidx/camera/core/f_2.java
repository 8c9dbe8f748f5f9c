/*
 * Implements four callback interfaces over one stored target. Each method casts the target to a
 * different type and forwards: an analyzer, a CameraX, a Size or a MetadataImageReader. An
 * instance can therefore serve only the interface whose type matches the target it was built with;
 * the other methods throw ClassCastException.
 */
package androidx.camera.core;

import android.util.Size;

import androidx.camera.core.impl.ImageReaderProxy;
import androidx.camera.core.resolutionselector.ResolutionFilter;

import java.util.List;

import futures.CompleterAttacher;
import futures.FutureCompleter;

public final class f_2 implements CompleterAttacher, ImageAnalysis.Analyzer, ResolutionFilter, ImageReaderProxy.OnImageAvailableListener {
    public final Object b;

    public f_2(Object target) {
        this.b = target;
    }

    @Override
    public void analyze(ImageProxy proxy) {
        ImageAnalysis.c((ImageAnalysis.Analyzer)b, proxy);
    }

    @Override
    public Object attachCompleter(FutureCompleter completer) {
        return CameraX.d(completer, (CameraX)b);
    }

    @Override
    public List filter(List list, int value) {
        return ImageAnalysis.d((Size)b, list, value);
    }

    @Override
    public void onImageAvailable(ImageReaderProxy proxy) {
        MetadataImageReader.b((MetadataImageReader)b, proxy);
    }
}

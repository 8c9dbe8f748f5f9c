/*
 * Puts six unrelated conversions behind one MapFunction. The kind fixed at construction picks the
 * conversion, and the input is cast to the type that conversion expects.
 */
package androidx.camera.camera2.internal.compat.workaround;

import androidx.camera.core.DynamicRange;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.video.internal.encoder.VideoEncoderConfig;
import androidx.camera.video.internal.encoder.VideoEncoderInfoImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.PreferenceUtils;

import functions.MapFunction;

import java.util.List;

public final class b_2 implements MapFunction {

    // Selects which mapping apply() performs
    public final int a;


    public b_2(int kind) {
        this.a = kind;
    }

    @Override
    public final Object apply(Object value) {
        // Kinds 0 to 4 select a specific call. Every other value, including negatives, reaches the
        // default and needs a Long input.
        switch(a) {
            case 0: {
                return RequestMonitor.b((List) value);
            }
            case 1: {
                return ImageCapture.a((List) value);
            }
            case 2: {
                // Builds a new processor on every call rather than reusing one.
                return new DefaultSurfaceProcessor((DynamicRange) value);
            }
            case 3: {
                return VideoEncoderInfoImpl.a((VideoEncoderConfig) value);
            }
            case 4: {
                return WorkSpec.a((List) value);
            }
            default: {
                return PreferenceUtils.a((Long) value);
            }
        }
    }
}

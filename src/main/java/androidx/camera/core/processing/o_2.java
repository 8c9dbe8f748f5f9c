/*
 * Defers attaching a completer to a surface. Kind 0 passes it to SurfaceEdge.SettableSurface.e and
 * any other kind to SurfaceOutputImpl.a, with the surface cast to match.
 */
package androidx.camera.core.processing;

import completer.Completer;
import completer.CompleterAttacher;

public final class o_2 implements CompleterAttacher {
    public final int kind;
    public final Object surface;

    public o_2(int kind, Object surface) {
        this.kind = kind;
        this.surface = surface;
    }

    @Override
    public final Object attachCompleter(Completer completer) {
        switch (kind) {
            case 0: return SurfaceEdge.SettableSurface.e((SurfaceEdge.SettableSurface) surface, completer);
            default: return SurfaceOutputImpl.a((SurfaceOutputImpl) surface, completer);
        }
    }
}

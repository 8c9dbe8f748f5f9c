/*
 * Adapts the platform back-invocation callback so one class can serve two kinds of target, chosen
 * by the kind passed at construction.
 */
package androidx.activity;

import android.window.OnBackInvokedCallback;

import com.google.android.material.motion.MaterialBackHandler;

public final class C implements OnBackInvokedCallback {
    // 0 runs an action, anything else forwards to a MaterialBackHandler
    public final int a;
    public final Object b;

    public C(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }

    /**
     * A kind that does not match its target's type fails with ClassCastException here, not at
     * construction.
     */
    public final void onBackInvoked() {
        switch (a) {
            case 0:
                ((actions.Action) b).invoke();
                break;
            default:
                ((MaterialBackHandler) b).handleBackInvoked();
                break;
        }
    }
}

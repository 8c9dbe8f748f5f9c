/*
 * Supplies a saved-state Bundle on request by delegating on kind: 0 goes to q_2.c and any other
 * value to O_2.a, each given the stored target.
 */
package androidx.activity;

import android.os.Bundle;

import androidx.lifecycle.O_2;

import state.StateSavable;

public final class f_2 implements StateSavable {
    public final int a;
    public final Object b;

    public f_2(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final Bundle saveState() {
        switch (a) {
            case 0:
                return q_2.c((q_2) b);
            default:
                return O_2.a((O_2) b);
        }
    }
}

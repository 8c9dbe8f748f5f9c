/*
 * Adds no members; callers use the single shared instance d.
 */
package androidx.activity;

public final class z_2 extends base.BaseObject {
    // Shared instance
    public static final z_2 d = new z_2();
}

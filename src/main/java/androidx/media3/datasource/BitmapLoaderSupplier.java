/*
 * Supplies, on each get call, the object returned by DataSourceBitmapLoader.b.
 */
package androidx.media3.datasource;

import functional.ObjectSupplier;

public final class BitmapLoaderSupplier implements ObjectSupplier {
    @Override
    public final Object get() {
        return DataSourceBitmapLoader.b();
    }
}

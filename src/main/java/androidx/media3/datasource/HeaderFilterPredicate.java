/*
 * Routes one predicate test to one of three static checks, chosen by the variant number fixed at
 * construction.
 */
package androidx.media3.datasource;

import java.util.Map;

import functional.ObjectPredicate;

public final class HeaderFilterPredicate implements ObjectPredicate {
    public final int variant;

    public HeaderFilterPredicate(int variant) {
        this.variant = variant;
    }

    @Override
    public final boolean apply(Object obj) {
        // Variants 0 and 1 cast the argument to a map entry or a string; any other value falls
        // through to HttpDataSource.a.
        switch (this.variant) {
            case 0:
                return DefaultHttpDataSource.NullFilteringHeadersMap.a((Map.Entry) obj);
            case 1:
                return DefaultHttpDataSource.NullFilteringHeadersMap.b((String) obj);
            default:
                return HttpDataSource.a((String) obj);
        }
    }
}

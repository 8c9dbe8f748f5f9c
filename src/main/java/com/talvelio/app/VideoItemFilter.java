/*
 * Matches a VideoItem against a string: kind 0 compares it with serverId, and any other kind
 * compares it with the local id.
 */
package com.talvelio.app;

import java.util.function.Predicate;

public final class VideoItemFilter implements Predicate {

    public final int kind;
    public final String value;

    public VideoItemFilter(String target, int kind) {
        this.kind = kind;
        this.value = target;
    }

    @Override
    public final boolean test(Object o) {
        VideoItem item = (VideoItem) o;
        switch (kind) {
            case 0:
                // Calls equals on value, so an item whose serverId is null never matches.
                return value.equals(item.serverId);
            default:
                return item.id.equals(value);
            case 1:
                return item.id.equals(value);
        }
    }
}

/*
 * Iterates long progressions the same way as the int iterator. A flag marks whether values remain,
 * nextValue advances by step until it equals end, and the last call clears the flag instead of
 * stepping past end. Unlike the int version it has no primitive accessor, so next boxes each
 * value.
 */
package app.progression;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class LongProgressionIterator implements Iterator, KMappedMarker {
    public boolean hasMore;
    public final long step;
    public long nextValue;
    public final long end;

    public LongProgressionIterator(long first, long last, long step) {
        this.step = step;
        this.end = last;
        boolean hasElements = false;
        if (step > 0 ? first <= last : first >= last) {
            hasElements = true;
        }
        this.hasMore = hasElements;
        // When empty, nextValue sits on last with hasMore false, so the first next call throws
        // NoSuchElementException.
        this.nextValue = !hasElements ? last : first;
    }

    @Override
    public final boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public final Object next() {
        long value = this.nextValue;
        // Ends only if end is reachable from first in whole steps, which LongRange's step of 1
        // ensures.
        if (value != this.end) {
            this.nextValue = this.step + value;
        } else {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
        }
        return Long.valueOf(value);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}

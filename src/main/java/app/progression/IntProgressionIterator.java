/*
 * Walks a progression one value at a time, with a hasMore flag rather than a bounds check. On the
 * final value it clears the flag instead of adding step, so a last element of Integer.MAX_VALUE
 * ends without overflow.
 */
package app.progression;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class IntProgressionIterator implements Iterator, KMappedMarker {
    public boolean hasMore;
    public final int step;
    public int nextValue;
    public final int end;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        // An empty progression starts with hasMore false and nextValue parked on last, so the
        // first nextInt call throws.
        this.hasMore = step > 0 ? first <= last : first >= last;
        this.nextValue = !this.hasMore ? last : first;
    }

    @Override
    public final boolean hasNext() {
        return this.hasMore;
    }

    public final int nextInt() {
        int value = this.nextValue;
        // Stopping on equality needs end to be a reachable element; IntProgression passes its
        // normalised endInclusive.
        if (value != this.end) {
            this.nextValue = this.step + value;
        } else {
            // After the last element nextValue stays on end, so any later call lands here and
            // throws.
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
        }
        return value;
    }

    @Override
    public Object next() {
        return Integer.valueOf(nextInt());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}

/*
 * Represents a closed range of longs, always stepped by one and iterated through
 * LongProgressionIterator. Emptiness means start is above endInclusive, tested inline in equals
 * and hashCode. All empty ranges are equal and hash to -1.
 */
package app.progression;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class LongRange implements Iterable<Long>, KMappedMarker {

    public final long start;
    public final long endInclusive;
    public final long step;

    public LongRange(long start, long end) {
        this.start = start;
        // Align the end to the last element reachable with step 1
        if (start < end) {
            // Any long taken modulo 1 is 0, so endMod, startMod and difference all come out 0 and
            // end is kept as given; with step 1 every end is already reachable.
            long endMod = end % 1;
            if (endMod < 0) {
                endMod += 1;
            }
            long startMod = start % 1;
            if (startMod < 0) {
                startMod += 1;
            }
            long difference = ((endMod - startMod) % 1);
            end = end - (difference < 0 ? difference + 1 : difference);
        }
        this.endInclusive = end;
        this.step = 1L;
    }

    public final boolean equals(Object other) {
        if (!(other instanceof LongRange)) {
            return false;
        }
        LongRange range = (LongRange) other;
        if (this.start > this.endInclusive && range.start > range.endInclusive) {
            return true;
        }
        return this.start == range.start && this.endInclusive == range.endInclusive;
    }

    public final int hashCode() {
        if (this.start > this.endInclusive) {
            return -1;
        }
        // Each bound's high and low 32 bits are XORed, then combined as 31*start + end and
        // truncated to int, e.g. 1..3 gives 34.
        return (int) (31 * (this.start ^ (this.start >>> 32)) + (this.endInclusive ^ (this.endInclusive >>> 32)));
    }

    @Override
    public final Iterator iterator() {
        // The step field is always 1, so the iterator visits every long from start through
        // endInclusive.
        return new LongProgressionIterator(this.start, this.endInclusive, this.step);
    }

    public final String toString() {
        return this.start + ".." + this.endInclusive;
    }
}

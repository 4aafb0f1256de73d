/*
 * Models an arithmetic sequence of ints that runs from start toward an end by a non-zero step. The
 * constructor normalises the end once, so every other method can treat endInclusive as a value
 * that is actually reached. Equality, hashing and emptiness all read the three final fields.
 * Iteration hands the same fields to IntProgressionIterator, which needs endInclusive to be hit
 * exactly. All empty progressions count as equal and share one hash.
 */
package app.progression;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.internal.ProgressionUtilKt;

public class IntProgression implements Iterable<Integer>, KMappedMarker {
    public final int start;
    public final int endInclusive;
    public final int step;

    public IntProgression(int start, int end, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // Integer.MIN_VALUE is refused because toString negates a negative step, and that value
        // has no positive int counterpart.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.start = start;
        // Snaps the end to the last value reachable from start in whole steps, e.g. start 1, end
        // 10, step 4 gives 9, so the iterator's equality stop test can fire.
        this.endInclusive = ProgressionUtilKt.getProgressionLastElement(start, end, step);
        this.step = step;
    }

    public boolean equals(Object other) {
        if (!(other instanceof IntProgression)) {
            return false;
        }
        // Two empty progressions are equal even with different bounds or steps, which matches the
        // fixed -1 hash below.
        if (isEmpty() && ((IntProgression) other).isEmpty()) {
            return true;
        }
        IntProgression intProgression = (IntProgression) other;
        return this.start == intProgression.start && this.endInclusive == intProgression.endInclusive && this.step == intProgression.step;
    }

    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Folds the fields as 31*(31*start + end) + step, e.g. 1, 3, step 1 gives 1055; overflow
        // simply wraps.
        return this.step + (((this.start * 31) + this.endInclusive) * 31);
    }

    public boolean isEmpty() {
        int stepValue = this.step;
        int last = this.endInclusive;
        int first = this.start;
        // Empty means the end lies behind start in the step's direction: below start for positive
        // steps, above it for negative ones.
        if (stepValue > 0) {
            if (first > last) {
                return true;
            }
        } else if (first < last) {
            return true;
        }
        return false;
    }

    @Override
    public final Iterator iterator() {
        return new IntProgressionIterator(this.start, this.endInclusive, this.step);
    }

    public String toString() {
        StringBuilder sb;
        int last = this.endInclusive;
        int first = this.start;
        int stepValue = this.step;
        if (stepValue > 0) {
            sb = new StringBuilder();
            sb.append(first);
            sb.append("..");
            sb.append(last);
            sb.append(" step ");
            sb.append(stepValue);
        } else {
            sb = new StringBuilder();
            sb.append(first);
            sb.append(" downTo ");
            sb.append(last);
            sb.append(" step ");
            sb.append(-stepValue);
        }
        return sb.toString();
    }
}

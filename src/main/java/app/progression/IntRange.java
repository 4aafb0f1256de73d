/*
 * Narrows IntProgression to a range identified only by its two bounds. Equality, hashing and
 * printing ignore the step, and emptiness checks only whether start is above endInclusive.
 */
package app.progression;

public final class IntRange extends IntProgression {

    /**
     * 1..0 with step 1 holds no values, giving a shared empty instance.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int start, int end, int step) {
        super(start, end, step);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof IntRange)) {
            return false;
        }
        if (isEmpty() && ((IntRange) other).isEmpty()) {
            return true;
        }
        IntRange intRange = (IntRange) other;
        return this.start == intRange.start && this.endInclusive == intRange.endInclusive;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Hash is 31*start + end, e.g. 1..3 gives 34; empty ranges all return -1.
        return (this.start * 31) + this.endInclusive;
    }

    @Override
    public final boolean isEmpty() {
        return this.start > this.endInclusive;
    }

    @Override
    public final String toString() {
        return this.start + ".." + this.endInclusive;
    }
}

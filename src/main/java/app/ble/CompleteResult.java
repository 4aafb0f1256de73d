/*
 * Success variant of ParseResult wrapping one FullWaveResult; equals and hashCode defer to the
 * wrapped result, so two CompleteResults over equal waves, including equal waveform array
 * contents, compare equal.
 */
package app.ble;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

/** Represents a successfully parsed wave result. */
public final class CompleteResult extends ParseResult {
    @NonNull
    public final FullWaveResult result;

    /** Wraps a parsed full wave result in a completion state. */
    public CompleteResult(@NonNull FullWaveResult result) {
        this.result = result;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CompleteResult)) return false;
        CompleteResult complete = (CompleteResult) other;
        if (Intrinsics.areEqual(this.result, complete.result)) return true;
        return false;
    }

    public final int hashCode() {
        return this.result.hashCode();
    }

    @NonNull
    public final String toString() {
        return "Complete(result=" + this.result + ")";
    }
}

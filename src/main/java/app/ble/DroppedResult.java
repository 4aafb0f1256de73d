/*
 * ParseResult variant for a frame that was discarded, carrying the reason text; two instances are
 * equal when their reasons are equal strings.
 */
package app.ble;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

/** Represents a frame that should be discarded. */
public final class DroppedResult extends ParseResult {
    @NonNull
    public final String reason;

    /** Creates a new DroppedResult instance. */
    public DroppedResult(@NonNull String reason) {
        super();
        // A null reason is rejected here, so hashCode and toString never see null.
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.reason = reason;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DroppedResult)) return false;
        DroppedResult dropped = (DroppedResult) other;
        if (Intrinsics.areEqual(this.reason, dropped.reason)) return true;
        return false;
    }

    public final int hashCode() {
        return this.reason.hashCode();
    }

    @NonNull
    public final String toString() {
        return "Dropped(reason=" + this.reason + ")";
    }
}

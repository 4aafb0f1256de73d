/*
 * Holds one frame's result as four nullable values: SNR in decibels, signal power, noise power and
 * a reason string. equals and hashCode treat every field as optional, so estimates with some null
 * fields still compare and hash without exceptions. The fields are declared in a different order
 * from the constructor's parameters, which run snrDb, signalPower, noisePower, reason.
 */
package app.snr;

import kotlin.jvm.internal.Intrinsics;

public final class FrameEstimate {
    public final Double noisePower;
    public final String reason;
    public final Double signalPower;
    public final Double snrDb;

    public FrameEstimate(Double snrDb, Double signalPower, Double noisePower, String reason) {
        this.snrDb = snrDb;
        this.signalPower = signalPower;
        this.noisePower = noisePower;
        this.reason = reason;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FrameEstimate)) {
            return false;
        }
        FrameEstimate frameEstimate = (FrameEstimate) other;
        // areEqual is null-safe: two nulls match, a null against a value does not, and otherwise
        // Double.equals decides, which treats NaN as equal to itself.
        if (!Intrinsics.areEqual(this.snrDb, frameEstimate.snrDb)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.signalPower, frameEstimate.signalPower)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.noisePower, frameEstimate.noisePower)) {
            return false;
        }
        String thisReason = this.reason;
        String otherReason = frameEstimate.reason;
        return Intrinsics.areEqual(thisReason, otherReason);
    }

    public final int hashCode() {
        Double snrDbValue = this.snrDb;
        // Each field is added to a running total that is then multiplied by 31, with null counted
        // as 0, in constructor order; all four null gives 0.
        int snrDbHash = (snrDbValue == null ? 0 : snrDbValue.hashCode()) * 31;
        Double signalPowerValue = this.signalPower;
        int withSignalPower = (snrDbHash + (signalPowerValue == null ? 0 : signalPowerValue.hashCode())) * 31;
        Double noisePowerValue = this.noisePower;
        int withNoisePower = (withSignalPower + (noisePowerValue == null ? 0 : noisePowerValue.hashCode())) * 31;
        String reasonValue = this.reason;
        return withNoisePower + (reasonValue != null ? reasonValue.hashCode() : 0);
    }

    public final String toString() {
        return "FrameEstimate(snrDb=" + this.snrDb + ", signalPower=" + this.signalPower + ", noisePower=" + this.noisePower + ", reason=" + this.reason + ")";
    }
}

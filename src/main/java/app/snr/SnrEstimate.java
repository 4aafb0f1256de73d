/*
 * Summarises an SNR result over many frames: a required status, an optional SNR in decibels, an
 * optional noise RMS and reason, counts of valid and total frames, and a methodVersion tag that
 * the constructor always sets to "snr_v2". Equality covers all seven fields and compares the
 * nullable ones null-safely. hashCode folds the same fields in the same order, so the two methods
 * agree.
 */
package app.snr;

import kotlin.jvm.internal.Intrinsics;

public final class SnrEstimate {
    public final EstimateStatus status;
    public final Double snrDb;
    public final Double noiseRms;
    public final String reason;
    public final int validFrameCount;
    public final int frameCount;
    public final String methodVersion;

    public SnrEstimate(EstimateStatus status, Double snrDb, Double noiseRms, String reason, int validFrameCount, int frameCount) {
        // A null status is rejected up front; hashCode calls status.hashCode and would otherwise
        // fail later.
        Intrinsics.checkNotNullParameter(status, "status");
        this.status = status;
        this.snrDb = snrDb;
        this.noiseRms = noiseRms;
        this.reason = reason;
        // Neither count is checked, so any int values, including negatives, are stored as given.
        this.validFrameCount = validFrameCount;
        this.frameCount = frameCount;
        this.methodVersion = "snr_v2";
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SnrEstimate)) {
            return false;
        }
        SnrEstimate snrEstimate = (SnrEstimate) other;
        // Enum constants are singletons, so an identity comparison is enough for status.
        if (this.status != snrEstimate.status) {
            return false;
        }
        Double thisSnrDb = this.snrDb;
        Double otherSnrDb = snrEstimate.snrDb;
        if (!Intrinsics.areEqual(thisSnrDb, otherSnrDb)) {
            return false;
        }
        Double thisNoiseRms = this.noiseRms;
        Double otherNoiseRms = snrEstimate.noiseRms;
        if (!Intrinsics.areEqual(thisNoiseRms, otherNoiseRms)) {
            return false;
        }
        String thisReason = this.reason;
        String otherReason = snrEstimate.reason;
        if (!Intrinsics.areEqual(thisReason, otherReason)) {
            return false;
        }
        if (this.validFrameCount != snrEstimate.validFrameCount) {
            return false;
        }
        return this.frameCount == snrEstimate.frameCount && Intrinsics.areEqual(this.methodVersion, snrEstimate.methodVersion);
    }

    public final int hashCode() {
        // Enum hashCode is Object's identity hash, so equal estimates hash alike within one run
        // but can hash differently across runs.
        int statusHash = this.status.hashCode() * 31;
        Double snrDbValue = this.snrDb;
        int withSnrDb = (statusHash + (snrDbValue == null ? 0 : snrDbValue.hashCode())) * 31;
        Double noiseRmsValue = this.noiseRms;
        int withNoiseRms = (withSnrDb + (noiseRmsValue == null ? 0 : noiseRmsValue.hashCode())) * 31;
        String reasonValue = this.reason;
        // Nulls count as 0; after status, snrDb, noiseRms and reason come the two counts and
        // methodVersion, with a multiply by 31 before each addition.
        return this.methodVersion.hashCode() + ((((((withNoiseRms + (reasonValue != null ? reasonValue.hashCode() : 0)) * 31) + this.validFrameCount) * 31) + this.frameCount) * 31);
    }

    public final String toString() {
        // Lists every field including methodVersion; status prints as the enum constant name, such
        // as VALID, not as its wire value.
        StringBuilder builder = new StringBuilder("SnrEstimate(status=");
        builder.append(this.status);
        builder.append(", snrDb=");
        builder.append(this.snrDb);
        builder.append(", noiseRms=");
        builder.append(this.noiseRms);
        builder.append(", reason=");
        builder.append(this.reason);
        builder.append(", validFrameCount=");
        builder.append(this.validFrameCount).append(", frameCount=").append(this.frameCount).append(", methodVersion=");
        return builder.append(this.methodVersion).append(")").toString();
    }
}

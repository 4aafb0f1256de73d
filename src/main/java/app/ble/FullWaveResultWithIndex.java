/*
 * Same seven fields and value semantics as FullWaveResult, but as a separate type: its equals
 * checks instanceof FullWaveResultWithIndex, so it never equals a FullWaveResult with identical
 * values.
 */
package app.ble;

import androidx.annotation.NonNull;

import java.util.Arrays;

public final class FullWaveResultWithIndex {
    public final int channelId;
    public final int timeDays;
    public final long timeSeconds;
    public final int timeMillis;
    public final int waveStartPosition;
    public final int temperature;
    @NonNull
    public final short[] waveform;

    public FullWaveResultWithIndex(int channelId, int timeDays, long timeSeconds, int timeMillis, int waveStartPosition, int temperature, @NonNull short[] waveform) {
        this.channelId = channelId;
        this.timeDays = timeDays;
        this.timeSeconds = timeSeconds;
        this.timeMillis = timeMillis;
        this.waveStartPosition = waveStartPosition;
        this.temperature = temperature;
        // Stores the array reference, so later edits by the caller change equals, hashCode and
        // toString here.
        this.waveform = waveform;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FullWaveResultWithIndex)) return false;
        FullWaveResultWithIndex fullWave = (FullWaveResultWithIndex) other;
        // True only when all six scalar fields match and Arrays.equals finds the same length and
        // samples; a null other fails the instanceof check.
        if (this.channelId == fullWave.channelId && this.timeDays == fullWave.timeDays && this.timeSeconds == fullWave.timeSeconds && this.timeMillis == fullWave.timeMillis && this.waveStartPosition == fullWave.waveStartPosition && this.temperature == fullWave.temperature && Arrays.equals(this.waveform, fullWave.waveform)) return true;
        return false;
    }

    public final int hashCode() {
        // Uses the same fields as equals, folded with multiplier 31, so objects that are equal
        // always hash equally.
        return (((((((((((Integer.hashCode(this.channelId) * 31) + Integer.hashCode(this.timeDays)) * 31) + Long.hashCode(this.timeSeconds)) * 31) + Integer.hashCode(this.timeMillis)) * 31) + Integer.hashCode(this.waveStartPosition)) * 31) + Integer.hashCode(this.temperature)) * 31) + Arrays.hashCode(this.waveform);
    }

    @NonNull
    public final String toString() {
        // Prints every sample, so output length grows with the waveform.
        String waveformText = Arrays.toString(this.waveform);
        return "FullWaveResultWithIndex(channelId=" + this.channelId + ", timeDays=" + this.timeDays + ", timeSeconds=" + this.timeSeconds + ", timeMillis=" + this.timeMillis + ", waveStartPosition=" + this.waveStartPosition + ", temperature=" + this.temperature + ", waveform=" + waveformText + ")";
    }
}

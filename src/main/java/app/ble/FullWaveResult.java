/*
 * Immutable record of one received wave: channel, a timestamp split into days, seconds and
 * milliseconds, wave start position, temperature and the sample array; CompleteResult carries it.
 * equals and hashCode use Arrays.equals and Arrays.hashCode, so two results built from different
 * arrays holding the same samples are equal.
 */
package app.ble;

import androidx.annotation.NonNull;

import java.util.Arrays;

/** Composite wave result that includes header metadata and waveform samples. */
public final class FullWaveResult {
    public final int channelId;
    public final int timeDays;
    public final long timeSeconds;
    public final int timeMillis;
    public final int waveStartPosition;
    public final int temperature;
    @NonNull
    public final short[] waveform;

    /** Creates a new FullWaveResult instance. */
    public FullWaveResult(int channelId, int timeDays, long timeSeconds, int timeMillis, int waveStartPosition, int temperature, @NonNull short[] waveform) {
        this.channelId = channelId;
        this.timeDays = timeDays;
        this.timeSeconds = timeSeconds;
        this.timeMillis = timeMillis;
        this.waveStartPosition = waveStartPosition;
        this.temperature = temperature;
        // The caller's array is stored as given; changing its contents afterwards alters equals,
        // hashCode and toString of this object.
        this.waveform = waveform;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FullWaveResult)) return false;
        FullWaveResult fullWave = (FullWaveResult) other;
        if (this.channelId == fullWave.channelId && this.timeDays == fullWave.timeDays && this.timeSeconds == fullWave.timeSeconds && this.timeMillis == fullWave.timeMillis && this.waveStartPosition == fullWave.waveStartPosition && this.temperature == fullWave.temperature && Arrays.equals(this.waveform, fullWave.waveform)) return true;
        return false;
    }

    public final int hashCode() {
        // Folds the seven fields with multiplier 31 in declaration order, the waveform by content,
        // so equal objects always share a hash.
        return (((((((((((Integer.hashCode(this.channelId) * 31) + Integer.hashCode(this.timeDays)) * 31) + Long.hashCode(this.timeSeconds)) * 31) + Integer.hashCode(this.timeMillis)) * 31) + Integer.hashCode(this.waveStartPosition)) * 31) + Integer.hashCode(this.temperature)) * 31) + Arrays.hashCode(this.waveform);
    }

    @NonNull
    public final String toString() {
        // Prints every sample, so the string grows with the waveform length.
        String waveformText = Arrays.toString(this.waveform);
        return "FullWaveResult(channelId=" + this.channelId + ", timeDays=" + this.timeDays + ", timeSeconds=" + this.timeSeconds + ", timeMillis=" + this.timeMillis + ", waveStartPosition=" + this.waveStartPosition + ", temperature=" + this.temperature + ", waveform=" + waveformText + ")";
    }
}

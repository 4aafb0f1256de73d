/*
 * Like FullWaveResult without a channel: a timestamp split into days, seconds and milliseconds,
 * wave start position, temperature and samples. equals uses Arrays.equals, so separate arrays
 * holding the same samples compare equal, and toString prints every sample.
 */
package app.ble;

import androidx.annotation.NonNull;

import java.util.Arrays;

public final class SingleWaveResult {
    public final int timeDays;
    public final long timeSeconds;
    public final int timeMillis;
    public final int waveStartPosition;
    public final int temperature;
    @NonNull
    public final short[] waveform;

    /** Creates a new SingleWaveResult instance. */
    public SingleWaveResult(int timeDays, long timeSeconds, int timeMillis, int waveStartPosition, int temperature, @NonNull short[] waveform) {
        this.timeDays = timeDays;
        this.timeSeconds = timeSeconds;
        this.timeMillis = timeMillis;
        this.waveStartPosition = waveStartPosition;
        this.temperature = temperature;
        // Stored by reference; edits the caller makes to the array later change equality, hash and
        // text of this object.
        this.waveform = waveform;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SingleWaveResult)) return false;
        SingleWaveResult singleWave = (SingleWaveResult) other;
        if (this.timeDays == singleWave.timeDays && this.timeSeconds == singleWave.timeSeconds && this.timeMillis == singleWave.timeMillis && this.waveStartPosition == singleWave.waveStartPosition && this.temperature == singleWave.temperature && Arrays.equals(this.waveform, singleWave.waveform)) return true;
        return false;
    }

    public final int hashCode() {
        // Six fields folded with multiplier 31, the waveform's content hash last, so equal objects
        // always share a hash.
        return (((((((((Integer.hashCode(this.timeDays) * 31) + Long.hashCode(this.timeSeconds)) * 31) + Integer.hashCode(this.timeMillis)) * 31) + Integer.hashCode(this.waveStartPosition)) * 31) + Integer.hashCode(this.temperature)) * 31) + Arrays.hashCode(this.waveform);
    }

    @NonNull
    public final String toString() {
        String waveformText = Arrays.toString(this.waveform);
        return "SingleWaveResult(timeDays=" + this.timeDays + ", timeSeconds=" + this.timeSeconds + ", timeMillis=" + this.timeMillis + ", waveStartPosition=" + this.waveStartPosition + ", temperature=" + this.temperature + ", waveform=" + waveformText + ")";
    }
}

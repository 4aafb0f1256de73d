/*
 * The header fields of a wave without its samples: channel, time as days, seconds and
 * milliseconds, wave start position and temperature. All fields are final primitives, so the
 * object is fully immutable and equals compares them one by one, returning at the first mismatch.
 */
package app.ble;

import androidx.annotation.NonNull;

public final class WaveMetadata {
    public final int channelId;
    public final int timeDays;
    public final long timeSeconds;
    public final int timeMillis;
    public final int waveStartPosition;
    public final int temperature;

    public WaveMetadata(int channelId, int timeDays, long timeSeconds, int timeMillis, int waveStartPosition, int temperature) {
        this.channelId = channelId;
        this.timeDays = timeDays;
        this.timeSeconds = timeSeconds;
        this.timeMillis = timeMillis;
        this.waveStartPosition = waveStartPosition;
        this.temperature = temperature;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WaveMetadata)) return false;
        WaveMetadata metadata = (WaveMetadata) other;
        if (this.channelId != metadata.channelId) return false;
        if (this.timeDays != metadata.timeDays) return false;
        // timeSeconds is a long and is compared across its full 64 bits.
        if (this.timeSeconds != metadata.timeSeconds) return false;
        if (this.timeMillis != metadata.timeMillis) return false;
        if (this.waveStartPosition != metadata.waveStartPosition) return false;
        if (this.temperature != metadata.temperature) return false;
        return true;
    }

    public final int hashCode() {
        // Folds the six fields with multiplier 31 in declaration order; with every field zero the
        // result is 0, since each step multiplies 0 by 31 and adds a zero hash.
        return ((((((((Integer.hashCode(this.channelId) * 31) + Integer.hashCode(this.timeDays)) * 31) + Long.hashCode(this.timeSeconds)) * 31) + Integer.hashCode(this.timeMillis)) * 31) + Integer.hashCode(this.waveStartPosition)) * 31 + Integer.hashCode(this.temperature);
    }

    @NonNull
    public final String toString() {
        return "WaveMetadata(channelId=" + this.channelId + ", timeDays=" + this.timeDays + ", timeSeconds=" + this.timeSeconds + ", timeMillis=" + this.timeMillis + ", waveStartPosition=" + this.waveStartPosition + ", temperature=" + this.temperature + ")";
    }
}

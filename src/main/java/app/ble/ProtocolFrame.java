/*
 * Immutable view of one frame: device id, command, channel and raw payload bytes. equals and
 * hashCode compare the payload by content, so frames holding different arrays with the same bytes
 * are equal; the array is stored as passed, so later edits to it change both.
 */
package app.ble;

import androidx.annotation.NonNull;

import java.util.Arrays;

public final class ProtocolFrame {
    public final int deviceId;
    public final int command;
    public final int channel;
    @NonNull
    public final byte[] payload;

    /** Creates a new ProtocolFrame instance. */
    public ProtocolFrame(int deviceId, int command, int channel, @NonNull byte[] payload) {
        this.deviceId = deviceId;
        this.command = command;
        this.channel = channel;
        this.payload = payload;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ProtocolFrame)) return false;
        ProtocolFrame protocolFrame = (ProtocolFrame) other;
        if (this.deviceId == protocolFrame.deviceId && this.command == protocolFrame.command && this.channel == protocolFrame.channel && Arrays.equals(this.payload, protocolFrame.payload)) return true;
        return false;
    }

    public final int hashCode() {
        // Folds deviceId, command and channel with multiplier 31, then adds the payload's content
        // hash, matching what equals compares.
        return (((((Integer.hashCode(this.deviceId) * 31) + Integer.hashCode(this.command)) * 31) + Integer.hashCode(this.channel)) * 31) + Arrays.hashCode(this.payload);
    }

    @NonNull
    public final String toString() {
        String payloadText = Arrays.toString(this.payload);
        return "ProtocolFrame(deviceId=" + this.deviceId + ", command=" + this.command + ", channel=" + this.channel + ", payload=" + payloadText + ")";
    }
}

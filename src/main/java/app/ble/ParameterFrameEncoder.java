/*
 * Builds the parameter frame for a DeviceParameterSet: a 13-byte payload, a leading 1 then 12
 * content bytes (0, 5, frequency 2000, window time, window width, duty 40, pulse byte, gain), sent
 * as command 33 to device 1 through ParseResult.encodeFrame, 33 bytes in all.
 */
package app.ble;

import androidx.annotation.NonNull;

public final class ParameterFrameEncoder {
    @NonNull
    public static final byte[] encodeParameterFrame(@NonNull DeviceParameterSet params) {
        int probeFrequency = 2000;
        int dutyCycle = 40;
        byte[] freqBytes = ParameterFrameEncoder.toLittleEndianBytes(probeFrequency);
        byte[] windowTimeBytes = ParameterFrameEncoder.toLittleEndianBytes(params.windowTime);
        byte[] windowWidthBytes = ParameterFrameEncoder.toLittleEndianBytes(params.windowWidth);
        // positivePulse fills the high nibble and negativePulse the low one, so 3 and 2 give 0x32;
        // only values 0 to 15 keep the nibbles apart.
        byte[] pulseBytes = new byte[]{(byte) dutyCycle, (byte) ((params.positivePulse << 4) | params.negativePulse)};
        byte[] gainBytes = ParameterFrameEncoder.toLittleEndianBytes(params.gain);
        byte[] content = new byte[12];
        content[0] = 0;
        content[1] = 5;
        System.arraycopy(freqBytes, 0, content, 2, 2);
        System.arraycopy(windowTimeBytes, 0, content, 4, 2);
        System.arraycopy(windowWidthBytes, 0, content, 6, 2);
        System.arraycopy(pulseBytes, 0, content, 8, 2);
        System.arraycopy(gainBytes, 0, content, 10, 2);
        byte[] payload = new byte[13];
        payload[0] = 1;
        System.arraycopy(content, 0, payload, 1, 12);
        return ParseResult.encodeFrame(1, (byte) 33, payload);
    }

    /** Low 16 bits of the value, least significant byte first. */
    @NonNull
    public static final byte[] toLittleEndianBytes(int value) {
        // Bits above 16 are dropped: 2000 gives D0 07 and 70000 (0x11170) gives 70 11.
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >>> 8) & 0xFF)};
    }
}

/*
 * Root of the parse outcome types CompleteResult, DroppedResult and PendingResult, and holder of
 * encodeFrame, which serializes outgoing commands. encodeFrame lays the 9-byte body header and
 * params into one buffer, runs a CRC over that buffer and places it behind the preamble.
 */
package app.ble;

import android.util.Log;

import androidx.annotation.NonNull;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

/** Result hierarchy returned after parsing data frames. */
public abstract class ParseResult {
    /**
     * Copied to the start of each encoded frame and left out of the CRC.
     */
    @NonNull
    public static final byte[] PREAMBLE = { (byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0 };

    /**
     * Builds a frame: preamble, 0xDE sync bytes, length header, device id, command, params,
     * CRC-16 over everything after the preamble, then four zero bytes.
     */
    @NonNull
    public static final byte[] encodeFrame(int deviceId, byte command, @NonNull byte[] params) {
        int BYTE_MASK = 0xFF;
        int paramsLength = params.length;
        // For 13 bytes of params: length 18, bodyLength 22, total 33.
        int length = 5 + paramsLength;
        int bodyLength = 9 + paramsLength;
        byte[] body = new byte[bodyLength];
        body[0] = (byte) -34;
        body[1] = (byte) -34;
        body[2] = (byte) -34;
        body[3] = (byte) -34;
        // The header keeps length in its low 12 bits under a fixed top nibble 9, so 4095 is the
        // largest value that fits.
        if (length > 4095) {
            throw new IllegalArgumentException("Frame length exceeds protocol limit: " + length);
        }
        // Stored low byte first: length 18 gives header 0x9012, so body[4] is 0x12 and body[5] is
        // 0x90.
        int header = 0x9000 | length;
        body[4] = (byte) (header & BYTE_MASK);
        body[5] = (byte) ((header >>> 8) & BYTE_MASK);
        // Only the low 16 bits of deviceId are sent, low byte first.
        body[6] = (byte) (deviceId & BYTE_MASK);
        body[7] = (byte) ((deviceId >>> 8) & BYTE_MASK);
        body[8] = command;
        // Empty params skip the copy and yield a 20-byte frame.
        if (!(params.length == 0)) {
            System.arraycopy(params, 0, body, 9, params.length);
        }

        // CRC-16, reflected polynomial 0x8408, initial value 0
        int crc = 0;
        // Each byte is XORed into the low bits, then eight shifts apply the polynomial whenever
        // the bit shifted out is 1.
        for (int index = 0; index < bodyLength; ++index) {
            crc ^= body[index] & BYTE_MASK;
            for (int bit = 0; bit < 8; ++bit) {
                if ((crc & 1) != 0) {
                    crc = (crc >>> 1) ^ 0x8408;
                } else {
                    crc >>>= 1;
                }
            }
        }

        // The two CRC bytes, low first, sit right after the body at index 5 + bodyLength, which
        // equals 14 + params.length.
        byte crcLo = (byte) (crc & BYTE_MASK);
        byte crcHi = (byte) (((crc & 0xFFFF) >>> 8) & BYTE_MASK);
        int total = 20 + paramsLength;
        byte[] frame = new byte[total];
        System.arraycopy(ParseResult.PREAMBLE, 0, frame, 0, 5);
        System.arraycopy(body, 0, frame, 5, bodyLength);
        frame[14 + paramsLength] = crcLo;
        frame[15 + paramsLength] = crcHi;
        frame[16 + paramsLength] = (byte) 0;
        frame[17 + paramsLength] = (byte) 0;
        frame[18 + paramsLength] = (byte) 0;
        frame[19 + paramsLength] = (byte) 0;
        CharsKt.checkRadix(16);
        String commandHex = Integer.toString(command, 16);
        Intrinsics.checkNotNullExpressionValue(commandHex, "toString(...)");

        Log.d(
                "EncodeFrame",
                "cmd=0x" + commandHex + " dev=" + deviceId + " params=" + params.length + "B total=" + total + "B len=" + length
        );
        Log.d("EncodeFrame", "bytes: " + ArraysKt.joinToString(frame, " ", "", "", -1, "...", b -> String.format("%02X", b)));
        return frame;
    }
}

/*
 * Checks the exact bytes ParameterFrameEncoder produces for one parameter set, and the point at
 * which ParseResult.encodeFrame refuses a payload as too long.
 */
package app.ble

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FrameEncoderTest {
    /**
     * Writes two uppercase hex digits per byte, separated by spaces, so the expected frame can be
     * compared as one string.
     */
    private fun hex(bytes: ByteArray) = bytes.joinToString(" ") { "%02X".format(it) }

    @Test
    fun parameterFrameLayout() {
        val frame = ParameterFrameEncoder.encodeParameterFrame(DeviceParameterSet(100, 200, 3, 5, 300))

        // Preamble, DE x4, length 0x9012, device 1, command 0x21, payload (1, 0, 5, 2000, 100, 200,
        // duty 40, pulses 0x35, 300), CRC-16/KERMIT 0x081C, footer.
        assertEquals(
            "F0 F0 F0 F0 F0 DE DE DE DE 12 90 01 00 21 01 00 05 D0 07 64 00 C8 00 28 35 2C 01 1C 08 00 00 00 00",
            hex(frame),
        )
    }

    @Test
    fun encodeFrameLengthLimit() {
        // 4090 param bytes give length 4095, the largest the 12-bit field holds.
        assertEquals(4110, ParseResult.encodeFrame(1, 1, ByteArray(4090)).size)
        // 4090 params plus the 20 framing bytes give 4110. One more param byte pushes the length
        // to 4096, and encodeFrame throws IllegalArgumentException instead of returning a frame.
        val error = assertThrows(IllegalArgumentException::class.java) { ParseResult.encodeFrame(1, 1, ByteArray(4091)) }
        assertEquals("Frame length exceeds protocol limit: 4096", error.message)
    }
}

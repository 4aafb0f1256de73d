// Stand-in for media3's PsDurationReader.readScrValueFromPack: the SCR of an MPEG-2 program stream
// pack header.
package ts

import common.ByteScanner

object ScrReader {
	private const val TIME_UNSET = -9223372036854775807L

	/**
	 * The system clock reference of an MPEG-2 program stream pack header, read at the scanner's
	 * position (just after the 0x000001BA start code) without moving it. Returns TIME_UNSET if
	 * fewer than 9 bytes are left or a marker bit is wrong (as in an MPEG-1 pack header). The
	 * value is the 33-bit base in 90 kHz units.
	 */
	@JvmStatic
	fun readScrValue(buffer: ByteScanner): Long {
		if (buffer.bytesLeft() < 9) return TIME_UNSET
		val start = buffer.position
		val b = IntArray(9) { buffer.data[start + it].toInt() and 0xFF }
		// '01' prefix, then marker bits after SCR[32..30], SCR[29..15], SCR[14..0], the
		// extension, and the two after the mux rate.
		if ((b[0] and 0xC4) != 0x44 || (b[2] and 0x04) != 0x04 || (b[4] and 0x04) != 0x04 ||
			(b[5] and 0x01) != 0x01 || (b[8] and 0x03) != 0x03) {
			return TIME_UNSET
		}
		return (((b[0] and 0x38).toLong() shr 3) shl 30) or
			((b[0] and 0x03).toLong() shl 28) or
			(b[1].toLong() shl 20) or
			(((b[2] and 0xF8).toLong() shr 3) shl 15) or
			((b[2] and 0x03).toLong() shl 13) or
			(b[3].toLong() shl 5) or
			((b[4] and 0xF8).toLong() shr 3)
	}
}

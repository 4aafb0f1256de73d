// Stand-in for media3's ParsableBitArray: reads a byte array bit by bit, most significant bit
// first.
package media

class BitReader(@JvmField var data: ByteArray) {
	private var byteOffset = 0
	private var bitOffset = 0

	fun setPosition(position: Int) {
		// Takes a byte position, unlike media3's ParsableBitArray, whose setPosition takes a bit
		// position.
		byteOffset = position
		bitOffset = 0
	}

	/** Reads up to 32 bits as an unsigned value (32 bits come back in the sign bit). */
	fun readBits(count: Int): Int {
		var value = 0
		for (i in 0 until count) {
			val bit = (data[byteOffset].toInt() shr (7 - bitOffset)) and 1
			value = (value shl 1) or bit
			skipBits(1)
		}
		return value
	}

	fun skipBits(count: Int) {
		val total = (bitOffset + count)
		byteOffset += total / 8
		bitOffset = total % 8
	}
}

// Stand-in for the PS extractor's peekIntAtPosition (media3): a big-endian int peeked from a byte
// array.
package bits

object BytePeeker {
	/** The big-endian int in the four bytes at position, without moving anything. */
	@JvmStatic
	fun peekInt(data: ByteArray, position: Int): Int {
		return ((data[position].toInt() and 0xFF) shl 24) or ((data[position + 1].toInt() and 0xFF) shl 16) or
			((data[position + 2].toInt() and 0xFF) shl 8) or (data[position + 3].toInt() and 0xFF)
	}
}

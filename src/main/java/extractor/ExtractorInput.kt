package extractor

import java.io.IOException

/** Media bytes read in order; peeked bytes are read without moving the position. */
interface ExtractorInput {
	fun getPosition(): Long

	/** The input's length in bytes. */
	fun getLength(): Long

	@Throws(IOException::class)
	fun peekFully(target: ByteArray, offset: Int, length: Int)
}

// Stand-in for media3's ExtractorInput: media bytes read in order; peeked bytes are read without
// moving the position.
package extractor

import java.io.IOException

interface ExtractorInput {
	fun getPosition(): Long

	/** The input's length in bytes. */
	fun getLength(): Long

	@Throws(IOException::class)
	fun peekFully(target: ByteArray, offset: Int, length: Int)
}

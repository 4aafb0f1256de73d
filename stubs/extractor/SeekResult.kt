// Stand-in for media3's BinarySearchSeeker.TimestampSearchResult.
package extractor

/**
 * Outcome of a timestamp search within a window: type 0 found the target at position; -1 (every
 * time seen is past the target) and -2 (every time seen is before it) carry the time seen and the
 * position to search from next.
 */
class SeekResult(@JvmField val type: Int, @JvmField val timeUs: Long, @JvmField val position: Long) {
	companion object {
		@JvmField
		val NOT_FOUND = SeekResult(-3, -9223372036854775807L, -1L)
	}
}

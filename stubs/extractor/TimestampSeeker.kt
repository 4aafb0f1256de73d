// Stand-in for media3's BinarySearchSeeker.TimestampSeeker: finds where a target time lies in a
// window of the input, for a binary search seek.
package extractor

import java.io.IOException

interface TimestampSeeker {
	@Throws(IOException::class)
	fun searchForTimestamp(input: ExtractorInput, targetTimestampUs: Long): SeekResult

	fun onSeekFinished()
}

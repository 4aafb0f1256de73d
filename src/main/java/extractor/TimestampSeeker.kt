package extractor

import java.io.IOException

/** Finds where a target time lies in a window of the input, for a binary search seek. */
interface TimestampSeeker {
	@Throws(IOException::class)
	fun searchForTimestamp(input: ExtractorInput, targetTimestampUs: Long): SeekResult

	fun onSeekFinished()
}

package extractor

import common.ByteScanner

/** Takes the sample bytes of one track. */
interface TrackOutput {
	fun sampleData(data: ByteScanner, length: Int)
}

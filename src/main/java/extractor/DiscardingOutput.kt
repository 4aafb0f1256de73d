package extractor

import common.ByteScanner

/** Takes a track's samples and drops them. */
class DiscardingOutput : TrackOutput {
	override fun sampleData(data: ByteScanner, length: Int) {
		data.skipBytes(length)
	}
}

// Stand-in for media3's DiscardingTrackOutput: takes a track's samples and drops them.
package extractor

import common.ByteScanner

class DiscardingOutput : TrackOutput {
	override fun sampleData(data: ByteScanner, length: Int) {
		data.skipBytes(length)
	}
}

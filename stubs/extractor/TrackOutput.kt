// Stand-in for media3's TrackOutput: takes the sample bytes of one track.
package extractor

import common.ByteScanner

interface TrackOutput {
	fun sampleData(data: ByteScanner, length: Int)
}

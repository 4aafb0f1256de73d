// Stand-in for media3's SampleQueue: queues a track's sample bytes for the renderer to read.
package sample

import common.ByteScanner
import extractor.TrackOutput
import java.io.ByteArrayOutputStream

class SampleQueue : TrackOutput {
	@JvmField
	val samples = ByteArrayOutputStream()

	override fun sampleData(data: ByteScanner, length: Int) {
		samples.write(data.data, data.position, length)
		data.skipBytes(length)
	}
}

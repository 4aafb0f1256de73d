package sample

import common.ByteScanner
import extractor.TrackOutput
import java.io.ByteArrayOutputStream

/** Queues a track's sample bytes for the renderer to read. */
class SampleQueue : TrackOutput {
	@JvmField
	val samples = ByteArrayOutputStream()

	override fun sampleData(data: ByteScanner, length: Int) {
		samples.write(data.data, data.position, length)
		data.skipBytes(length)
	}
}

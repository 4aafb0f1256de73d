// Stand-in for media3's SectionPayloadReader: reads the payload of complete PSI sections (a program
// table, a program map) of a transport stream.
package ts

import common.ByteScanner
import common.TimestampAdjuster
import extractor.ExtractorOutput

interface SectionConsumer {
	fun init(timestampAdjuster: TimestampAdjuster, output: ExtractorOutput, idGenerator: TrackIdGenerator)

	fun consume(sectionData: ByteScanner)
}

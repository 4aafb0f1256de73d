// Stand-in for media3's TsExtractor.PmtReader, which reads the program map section at one PID: the
// stream type and PID of each elementary stream.
package support

import common.ByteScanner
import common.TimestampAdjuster
import extractor.ExtractorOutput
import ts.SectionConsumer
import ts.TrackIdGenerator
import ts.TransportStreamExtractor

/** Once read, the map counts as received, and outside mode 2 its PID is read no more. */
class ProgramMapReader(@JvmField val extractor: TransportStreamExtractor, @JvmField val pid: Int) : SectionConsumer {
	/** Pairs of (stream type, elementary PID), in table order. */
	@JvmField
	val streams = ArrayList<Pair<Int, Int>>()

	override fun init(timestampAdjuster: TimestampAdjuster, output: ExtractorOutput, idGenerator: TrackIdGenerator) {}

	override fun consume(sectionData: ByteScanner) {
		// table_id 2 with the section syntax bit set
		if (sectionData.readUnsignedByte() != 2 || (sectionData.readUnsignedByte() and 0x80) == 0)
			return
		// section length, program number, version, section numbers, then the PCR PID
		sectionData.skipBytes(8)
		val programInfoLength = sectionData.readUnsignedShort() and 0x0FFF
		sectionData.skipBytes(programInfoLength)
		while (sectionData.bytesLeft() >= 5) {
			val streamType = sectionData.readUnsignedByte()
			val elementaryPid = sectionData.readUnsignedShort() and 0x1FFF
			val infoLength = sectionData.readUnsignedShort() and 0x0FFF
			// Only recorded here; media3's PmtReader also makes a payload reader for each stream
			// and registers it under the stream's PID.
			streams.add(Pair(streamType, elementaryPid))
			sectionData.skipBytes(infoLength)
		}
		if (extractor.mode != 2) {
			extractor.readers.remove(pid)
		}
		extractor.remainingPmts--
	}
}

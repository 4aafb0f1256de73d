/*
 * Exercises WaveCycle in several media-parsing roles: a program association table reader inside a
 * TransportStreamExtractor, a pack-header timestamp seeker, a track output, a playlist filter and
 * a long-value transform. bytes() turns int literals into a byte array so section and pack bytes
 * can be written in hex. pack() encodes an SCR into an MPEG program-stream pack header followed by
 * one 4-byte PES packet. search() presents such bytes as an ExtractorInput window that starts at
 * position 100.
 */
package media

import android.net.Uri
import clock.LongValuesSource
import common.ByteScanner
import common.TimestampAdjuster
import extractor.DiscardingOutput
import extractor.ExtractorInput
import extractor.SeekResult
import function.LongTransform
import java.io.ByteArrayInputStream
import loader.Parser
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import playlist.MediaPlaylist
import playlist.MultivariantPlaylist
import playlist.ParserFactory
import sample.SampleQueue
import source.SourceInputStream
import support.ProgramMapReader
import ts.TransportStreamExtractor

@RunWith(RobolectricTestRunner::class)
class WaveCycleParsingTest {
	private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

	@Test
	fun programTableAddsOneMapReaderPerPid() {
		for (mode in intArrayOf(1, 2)) {
			val extractor = TransportStreamExtractor(mode)
			// The consumer of the PID 0 reader is the table reader under test.
			val table = extractor.readers.get(0).consumer as WaveCycle
			// Programs 0 (network PID 0x10), 1 and 2 (both PID 0x100), 3 (PID 0x101)
			table.consume(ByteScanner(bytes(0, 0xB0, 0x1D, 0, 1, 0xC1, 0, 0,
				0, 0, 0xE0, 0x10, 0, 1, 0xE1, 0x00, 0, 2, 0xE1, 0x00, 0, 3, 0xE1, 0x01)))
			// Three programs map to PIDs 0x100 and 0x101, with 0x100 appearing twice. One reader
			// per PID leaves 2 pending maps, and program 0's network PID gets no reader.
			assertEquals(2, extractor.remainingPmts)
			assertEquals(0x100, (extractor.readers.get(0x100).consumer as ProgramMapReader).pid)
			assertNull(extractor.readers.get(0x10))
			// Only mode 2 keeps reading the program table.
			assertEquals(mode == 2, extractor.readers.get(0) != null)
		}
	}

	// A pack header with the given SCR (90 kHz) and no stuffing, then one 4-byte PES packet.
	private fun pack(scr: Long): List<Int> = listOf(0, 0, 1, 0xBA,
		0x44 or ((scr shr 27) and 0x38).toInt() or ((scr shr 28) and 3).toInt(), ((scr shr 20) and 0xFF).toInt(),
		(((scr shr 12) and 0xF8) or 0x04 or ((scr shr 13) and 3)).toInt(), ((scr shr 5) and 0xFF).toInt(),
		(((scr and 0x1F) shl 3) or 0x04).toInt(), 0x01, 0xFF, 0xFF, 0xFB, 0xF8,
		0, 0, 1, 0xE0, 0, 4, 9, 9, 9, 9)

	/**
	 * Position 100 and length 100 + size place the data as a window in the middle of a stream, and
	 * peekFully copies from the start of data.
	 */
	private fun search(data: ByteArray, targetUs: Long): SeekResult {
		val input = object : ExtractorInput {
			override fun getPosition() = 100L
			override fun getLength() = 100L + data.size
			override fun peekFully(target: ByteArray, offset: Int, length: Int) = data.copyInto(target, offset, 0, length).let {}
		}
		// With NO_OFFSET, SCR ticks convert directly to microseconds, so 90,000 ticks give
		// 1,000,000 µs.
		return WaveCycle(TimestampAdjuster(TimestampAdjuster.NO_OFFSET), ByteScanner()).searchForTimestamp(input, targetUs)
	}

	@Test
	fun packTimestampSearchAroundTheTarget() {
		// Packs at 1 s, 2 s and 3 s; each pack is 24 bytes and the window starts at byte 100.
		val stream = (pack(90_000) + pack(180_000) + pack(270_000)).let { bytes(*it.toIntArray()) }
		fun check(result: SeekResult, type: Int, timeUs: Long, position: Long) =
			assertEquals(listOf(type.toLong(), timeUs, position), listOf(result.type.toLong(), result.timeUs, result.position))
		// 2.5 s lies between the 2 s and 3 s packs. The result is type 0 with the unset time, at
		// position 128 = 100 + 24, the start of the 2 s pack.
		check(search(stream, 2_500_000), 0, -9223372036854775807L, 128)
		// 2.05 s also resolves to the start of the 2 s pack.
		check(search(stream, 2_050_000), 0, -9223372036854775807L, 128)
		// A target before the first pack gives type -1, with the first pack's 1 s time and
		// position 100.
		check(search(stream, 500_000), -1, 1_000_000, 100)
		// A target after the last pack gives type -2, with the 3 s time and position 172, just
		// past the third pack.
		check(search(stream, 5_000_000), -2, 3_000_000, 172)
		// 40 zero bytes contain no pack start code.
		assertSame(SeekResult.NOT_FOUND, search(ByteArray(40), 0))

		val seeker = WaveCycle(null, ByteScanner(stream))
		// onSeekFinished leaves the scanner passed to the constructor with no bytes left.
		seeker.onSeekFinished()
		assertEquals(0, (seeker.extra as ByteScanner).bytesLeft())
	}

	@Test
	fun tracksByIdAndByType() {
		val queues = arrayOf(SampleQueue(), SampleQueue())
		val output = WaveCycle(intArrayOf(1, 2), queues)
		// Type 2 is at index 1 of the type array, so the second queue is returned.
		assertSame(queues[1], output.trackForType(2))
		// An unknown type gets a discarding output instead of null.
		assertTrue(output.trackForType(3) is DiscardingOutput)
		// This form returns its single queue for any id and type.
		assertSame(queues[0], WaveCycle(queues[0], null).track(5, 1))
	}

	@Test
	fun filteringParserKeepsOnlyTheKeyedVariants() {
		val playlist = MultivariantPlaylist("http://host/", listOf("a.m3u8", "b.m3u8", "c.m3u8"))
		val factory = object : ParserFactory {
			override fun createParser() = Parser { _, _ -> playlist }
			override fun createParserFor(multivariantPlaylist: MultivariantPlaylist, previousMediaPlaylist: MediaPlaylist?) = Parser { _, _ -> multivariantPlaylist }
		}
		val uri = Uri.parse("http://host/main.m3u8")
		val input = SourceInputStream(ByteArrayInputStream(ByteArray(0)))
		// Indices 0 and 2 keep a and c.
		val filtered = WaveCycle(factory, listOf(0, 2)).createParser().parse(uri, input) as MultivariantPlaylist
		assertEquals(listOf("a.m3u8", "c.m3u8"), filtered.variants)
		// With the filtered index list empty, createParserFor returns the factory's parser result
		// unchanged: the same playlist comes back.
		assertSame(playlist, WaveCycle(factory, emptyList<Int>()).createParserFor(playlist, null).parse(uri, input))
	}

	@Test
	fun longValuesComeThroughTheTransform() {
		val source = object : LongValuesSource {
			override fun getPrimaryLong() = 1500L
			override fun getSecondaryLong() = 7L
		}
		// The transform multiplies by 1000 and applies to both values: 1500 becomes 1,500,000 and
		// 7 becomes 7000.
		val values = WaveCycle(LongTransform { it * 1000 }, source)
		assertEquals(listOf(1_500_000L, 7000L), listOf(values.getPrimaryLong(), values.getSecondaryLong()))
	}
}

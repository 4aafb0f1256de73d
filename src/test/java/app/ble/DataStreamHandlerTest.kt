/*
 * Feeds byte chunks through DataStreamHandler and checks its frame, single-wave and cycle channels
 * along with its buffer and wave assembler. Frames come from ParseResult.encodeFrame, so each
 * wraps its params in 20 framing bytes: five preamble bytes, four DE bytes, two of length, two of
 * device, one command, two of CRC and a four-byte footer. The tests cover frames split across
 * feeds, leading garbage, corrupted CRC and footer bytes, and full-wave cycle sync and resync.
 */
package app.ble

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataStreamHandlerTest {
    private val handler = DataStreamHandler()

    /**
     * Runs each chunk through the suspending feed in order and blocks the test thread until all
     * are consumed.
     */
    private fun feed(vararg chunks: ByteArray) = runBlocking { for (chunk in chunks) handler.feed(chunk) }
    /**
     * Drains without suspending until tryReceive finds the channel empty, so each call returns
     * only the frames queued since the previous one.
     */
    private fun frames() = generateSequence { handler.frameChannel.tryReceive().getOrNull() }.toList()
    private fun cycles() = generateSequence { handler.cycleChannel.tryReceive().getOrNull() }.toList()

    /** A wave frame (0x84 full-wave segment or 0x82 single wave): 13-byte header, then samples first, first+1, ... */
    private fun wave(command: Int, samples: Int, sequence: Int = 7, first: Int = 0): ByteArray {
        // The buffer holds 13 header bytes plus two per sample, all written little-endian.
        val payload = ByteBuffer.allocate(13 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN)
        // Header fields in order: the byte 2, the sequence, 123456, 40, -1 and 250. The -1 reads
        // back as 65535 in the results, so that field is taken unsigned.
        payload.put(2).putShort(sequence.toShort()).putInt(123456).putShort(40).putShort(-1).putShort(250)
        repeat(samples) { payload.putShort((first + it).toShort()) }
        // Every wave frame uses device id 1.
        return ParseResult.encodeFrame(1, command.toByte(), payload.array())
    }

    @Test
    fun feedParsesResponseFrame() {
        feed(ParseResult.encodeFrame(0x0102, 0xA2.toByte(), byteArrayOf(3, 0x10, 0x27)))

        // The third ProtocolFrame field repeats the first param byte: 3 here, 0 in the split test
        // and 1 for the one-byte frames below.
        assertEquals(listOf(ProtocolFrame(0x0102, 0xA2, 3, byteArrayOf(3, 0x10, 0x27))), frames())
        assertEquals(0, handler.bufferLength)
        assertNull(handler.singleWaveChannel.tryReceive().getOrNull())
    }

    @Test
    fun frameSplitOverTwoFeedsWaitsForTheRest() {
        val bytes = ParseResult.encodeFrame(5, 0x21, ByteArray(20) { it.toByte() })
        // The 20 params make a 34-byte head of framing plus params, then CRC and footer, for 40
        // bytes in all. Cutting at 30 stops inside the params.
        feed(bytes.copyOfRange(0, 30))
        // The preamble is gone and the header waits at index 0.
        assertEquals(emptyList<ProtocolFrame>(), frames())
        // 30 bytes fed, minus the five-byte preamble, leaves 25.
        assertEquals(25, handler.bufferLength)
        assertEquals(0xDE.toByte(), handler.buffer[0])

        feed(bytes.copyOfRange(30, bytes.size))
        assertEquals(listOf(ProtocolFrame(5, 0x21, 0, ByteArray(20) { it.toByte() })), frames())
    }

    @Test
    fun garbageAndWrongPrefixBeforeHeaderAreSkipped() {
        // Without any header the whole buffer is dropped.
        feed(ByteArray(20) { (it * 13).toByte() })
        assertEquals(0, handler.bufferLength)

        // Four DE bytes behind a stray 0x11 do not start a valid frame here, and the real frame
        // appended after them must still parse.
        val wrongPrefix = byteArrayOf(0x11, 0xDE.toByte(), 0xDE.toByte(), 0xDE.toByte(), 0xDE.toByte(), 0x05, 0x80.toByte())
        feed(wrongPrefix + ParseResult.encodeFrame(9, 0x81.toByte(), byteArrayOf(1)))
        assertEquals(listOf(ProtocolFrame(9, 0x81, 1, byteArrayOf(1))), frames())

        // A header split across chunks behind garbage keeps its first bytes.
        val split = ParseResult.encodeFrame(4, 0x81.toByte(), byteArrayOf(1))
        // Ten zeros, then the first seven frame bytes (five preamble and two DE), and the second
        // chunk brings the rest; those seven must not be dropped with the zeros.
        feed(ByteArray(10) + split.copyOfRange(0, 7), split.copyOfRange(7, split.size))
        assertEquals(listOf(ProtocolFrame(4, 0x81, 1, byteArrayOf(1))), frames())
    }

    @Test
    fun badCrcAndBadFooterDropOnlyTheirFrames() {
        // Index 16 is the first CRC byte, after the 14 head bytes and the two params.
        val badCrc = ParseResult.encodeFrame(1, 0x81.toByte(), byteArrayOf(1, 2)).also { it[16] = (it[16] + 1).toByte() }
        // Index 19 lies inside the footer, which spans indices 18 to 21.
        val badFooter = ParseResult.encodeFrame(2, 0x81.toByte(), byteArrayOf(1, 2)).also { it[19] = 1 }
        val good = ParseResult.encodeFrame(3, 0x81.toByte(), byteArrayOf(1, 2))
        // All three frames arrive in one chunk, so the good frame must survive the two drops ahead
        // of it in the same pass.
        feed(badCrc + badFooter + good)
        assertEquals(listOf(3), frames().map { it.deviceId })

        // Nine failures in one pass clear the buffer, a good frame behind them included.
        var chunk = ByteArray(0)
        repeat(9) { chunk += badCrc }
        feed(chunk + good)
        assertEquals(emptyList<ProtocolFrame>(), frames())
        assertEquals(0, handler.bufferLength)
    }

    @Test
    fun singleWaveGoesToItsChannel() {
        feed(wave(0x82, 4))

        // SingleWaveResult has no slot for the header's leading byte 2; FullWaveResult below does.
        assertEquals(SingleWaveResult(7, 123456L, 40, 65535, 250, shortArrayOf(0, 1, 2, 3)), handler.singleWaveChannel.tryReceive().getOrNull())
        // The single wave is also published on the frame channel as an ordinary frame.
        assertEquals(listOf(0x82), frames().map { it.command })
        assertEquals(emptyList<FullWaveResult>(), cycles())
    }

    @Test
    fun cycleIsAssembledOnlyAfterSyncAtAShortSegment() {
        // Unsynced: the first long segment teaches the size, a shorter one syncs; none is kept.
        feed(wave(0x84, 120), wave(0x84, 120), wave(0x84, 90))
        // The two 120-sample segments before sync and the 90-sample boundary itself are all
        // discarded.
        assertEquals(emptyList<FullWaveResult>(), cycles())
        assertTrue(handler.waveAssembler.isSynced)
        assertEquals(120, handler.waveAssembler.expectedSegmentSize)

        // Sequences 1 to 3 with first samples 0, 120 and 240 join into one run of 0..329, which is
        // 330 samples.
        feed(wave(0x84, 120, 1, 0), wave(0x84, 120, 2, 120), wave(0x84, 90, 3, 240))
        // The header comes from the cycle's first segment.
        assertEquals(listOf(FullWaveResult(2, 1, 123456L, 40, 65535, 250, ShortArray(330) { it.toShort() })), cycles())
        // Emitting a cycle closes it, so no header is left for the next one.
        assertNull(handler.waveAssembler.cycleHeader)
    }

    @Test
    fun cycleOver65536SamplesForcesFullResync() {
        // A leading segment under 80 samples syncs at once.
        feed(wave(0x84, 60))
        assertTrue(handler.waveAssembler.isSynced)

        // 32 segments of 2000 samples make 64000; the 33rd would pass the cap.
        repeat(33) { feed(wave(0x84, 2000)) }
        // Every segment holds 2000 samples, so none is shorter and none closes a cycle; only the
        // cap ends it.
        assertEquals(emptyList<FullWaveResult>(), cycles())
        // Passing the cap resets all four assembler fields, so the next cycle must learn its size
        // and sync again.
        assertFalse(handler.waveAssembler.isSynced)
        assertNull(handler.waveAssembler.expectedSegmentSize)
        assertNull(handler.waveAssembler.cycleHeader)
        assertTrue(handler.waveAssembler.segments.isEmpty())
    }
}

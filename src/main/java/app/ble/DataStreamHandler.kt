/*
 * Reassembles a byte stream that arrives in arbitrary chunks into frames, each starting with four
 * 0xDE bytes. It checks each frame's length prefix, zero footer and CRC-16, then publishes the
 * results on three unbounded channels. Chunks enter through feed, which appends them to a fixed 64
 * KiB buffer under a mutex and then runs parseFrames. parseFrames moves a header to index 0,
 * validates the frame there and removes it with discardBytes, repeating until too few bytes
 * remain. Every parsed frame goes to frameChannel; command 0x84 payloads are also stitched into
 * whole wave cycles through the shared waveAssembler state, and command 0x82 payloads are
 * published at once.
 */
package app.ble

import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * All parsing state lives in public mutable fields; only feed serialises access to them through
 * lock.
 */
class DataStreamHandler {
    /**
     * Held by feed across both the append and the whole parse, so concurrent feed calls cannot
     * interleave their bytes or their parsing; parseFrames and discardBytes do not take it
     * themselves.
     */
    val lock = Mutex() // Coroutine-friendly lock

    // Buffers
    val buffer = ByteArray(65536)
    /**
     * Number of valid bytes at the front of buffer; bytes at or past this index are stale.
     */
    var bufferLength = 0

    // Frame parsing state
    var lastDataTime = System.currentTimeMillis()
    /**
     * Failures since the last good frame or chunk (bad footer, bad CRC, short buffer); once it
     * exceeds 8 inside one parse pass, the buffer and the wave assembly are reset.
     */
    var incompleteFrames = 0

    // Channels
    val frameChannel = Channel<ProtocolFrame>(Channel.UNLIMITED)
    /**
     * Both channels are unlimited, so trySend below never suspends; frameChannel receives every
     * parsed frame, cycleChannel only assembled 0x84 cycles.
     */
    val cycleChannel = Channel<FullWaveResult>(Channel.UNLIMITED)
    /**
     * Receives 0x82 results directly, with no assembly step.
     */
    val singleWaveChannel = Channel<SingleWaveResult>(Channel.UNLIMITED)

    /**
     * Its isSynced, expectedSegmentSize, cycleHeader and segments fields are read and written
     * directly by parseFrames, and are reset together wherever the stream is resynchronised.
     */
    val waveAssembler = WaveAssembler()

    suspend fun feed(data: ByteArray) = lock.withLock {
        val expectedSize = bufferLength + data.size
        var startingIndex = bufferLength

        // If the chunk would overflow the 65536-byte buffer, the buffered bytes are thrown away
        // and the chunk is written at index 0. The wave assembly is also reset, because the cycle
        // in progress has lost frames. Example: 65000 buffered plus 1000 new gives 66000, so only
        // the new 1000 bytes remain.
        if (expectedSize > buffer.size) {
            startingIndex = 0
            bufferLength = 0
            incompleteFrames = 0
            waveAssembler.segments.clear()
            waveAssembler.cycleHeader = null
            waveAssembler.expectedSegmentSize = null
            waveAssembler.isSynced = false
        }

        System.arraycopy(data, 0, buffer, startingIndex, data.size)
        bufferLength += data.size
        // New data restarts the timeout clock and the failure count, so the guards in parseFrames
        // measure only what happens after this chunk.
        lastDataTime = System.currentTimeMillis()
        incompleteFrames = 0

        parseFrames()
    }

    /**
     * Removes count bytes from the front by shifting the rest down. A count at or above
     * bufferLength empties the buffer, and a count of zero or less does nothing. Example:
     * bufferLength 20 and count 6 moves bytes 6..19 to 0..13, leaving 14.
     */
    fun discardBytes(count: Int) {
        if (count <= 0) return
        val removeCount = minOf(count, bufferLength)
        if (removeCount >= bufferLength) {
            bufferLength = 0
        } else {
            val remaining = bufferLength - removeCount
            System.arraycopy(buffer, removeCount, buffer, 0, remaining)
            bufferLength = remaining
        }
    }

    /**
     * Consumes every complete frame the buffer holds and leaves a partial frame at index 0 for the
     * next call. It stops on fewer than 15 bytes, an incomplete frame, no header, or a reset.
     */
    fun parseFrames() {
        // 15 bytes is the smallest frame the size check accepts: payloadLen 5 plus 10.
        while (bufferLength >= 15) {
            // Timeout guard
            if (System.currentTimeMillis() - lastDataTime > 5000) {
                // More than 5 s since the last chunk or good frame: everything buffered and the
                // wave assembly are dropped.
                Log.w("DataStreamHandler", "[DSH] Frame timeout, resetting buffer")
                incompleteFrames = 0
                waveAssembler.segments.clear()
                waveAssembler.cycleHeader = null
                waveAssembler.expectedSegmentSize = null
                waveAssembler.isSynced = false
                bufferLength = 0
                break
            }
            if (incompleteFrames > 8) {
                Log.w("DataStreamHandler", "[DSH] Too many incomplete frames, resetting buffer")
                incompleteFrames = 0
                waveAssembler.segments.clear()
                waveAssembler.cycleHeader = null
                waveAssembler.expectedSegmentSize = null
                waveAssembler.isSynced = false
                bufferLength = 0
                break
            }

            // Search for header
            var startIdx = -1
            // The range ends at bufferLength - 4 so that i + 3 stays inside the valid bytes; the
            // first match wins.
            for (i in 0..(bufferLength - 4)) {
                if (buffer[i] == 0xDE.toByte() &&
                    buffer[i + 1] == 0xDE.toByte() &&
                    buffer[i + 2] == 0xDE.toByte() &&
                    buffer[i + 3] == 0xDE.toByte()
                ) {
                    startIdx = i
                    break
                }
            }

            // No header anywhere, so the buffer is dropped, all but trailing 0xDE bytes that may
            // start a header split across chunks.
            if (startIdx < 0) {
                // Keeps up to three trailing 0xDE bytes, since four would already have matched as
                // a header. Example: a buffer ending 0x05 0xDE 0xDE keeps 2 bytes.
                var kept = 0
                while (kept < 3 && buffer[bufferLength - 1 - kept] == 0xDE.toByte()) kept++
                discardBytes(bufferLength - kept)
                break
            }

            // Drops the garbage before the header, so the header sits at index 0 and the fixed
            // offsets below apply.
            if (startIdx > 0) {
                val remaining = bufferLength - startIdx
                System.arraycopy(buffer, startIdx, buffer, 0, remaining)
                bufferLength = remaining
            }

            // A header found near the end may still lack its two length bytes; wait for more data.
            if (bufferLength < 6) break

            // The length field is little-endian in bytes 4 and 5. Its top 4 bits must be 0x9, and
            // its low 12 bits give payloadLen. Example: bytes 0x20 0x90 give 0x9020, so prefix is
            // 0x9000, payloadLen 32 and frameSize 42.
            val lenField = (buffer[4].toInt() and 0xFF) or ((buffer[5].toInt() and 0xFF).shl(8))
            val reserved = lenField and 0xFFFF
            val prefix = reserved and 0xF000
            val payloadLen = reserved and 0x0FFF
            if (prefix != 0x9000) {
                Log.w(
                    "DataStreamHandler",
                    "[DSH] Invalid length prefix=0x${reserved.toString(16)}, discarding header"
                )
                // Only the first header byte is dropped, so the next pass rescans what follows and
                // can find a real header overlapping this false one.
                discardBytes(1) // lost alignment
                continue
            }
            val frameSize = payloadLen + 10  // header(4) + length(2) + body(payloadLen - 2) + crc16(2) + footer(4)
            // The lower bound needs payloadLen of at least 5, which leaves room in the body for
            // the two sequence bytes and the command byte.
            if (frameSize < 15 || frameSize > 16384) {
                Log.w("DataStreamHandler", "[DSH] Invalid frame size=$frameSize, discarding header")
                discardBytes(1)
                continue
            }
            // The partial frame stays at index 0, so the next feed can complete it.
            if (bufferLength < frameSize) {
                incompleteFrames++
                break // not enough data for this frame
            }

            // Extract frame
            val frame = ByteArray(frameSize)
            // The copy is exactly frameSize bytes, with the CRC at frameSize - 6 and frameSize - 5
            // and a zero footer in the last four bytes. Example with payloadLen 32: CRC at 36–37,
            // footer at 38–41.
            System.arraycopy(buffer, 0, frame, 0, frameSize)

            // Validate footer
            if ((frame[6 + payloadLen].toInt() and 0xFF) != 0x00 ||
                (frame[7 + payloadLen].toInt() and 0xFF) != 0x00 ||
                (frame[8 + payloadLen].toInt() and 0xFF) != 0x00 ||
                (frame[9 + payloadLen].toInt() and 0xFF) != 0x00
            ) {
                // A bad footer points to a false or corrupted header: drop one byte, count the
                // failure and rescan.
                Log.w("DataStreamHandler", "[DSH] Footer validation failed")
                discardBytes(1)
                incompleteFrames++
                continue
            }

            // Validate CRC (reflected CCITT polynomial, initial value 0)
            fun crc16(data: ByteArray, length: Int): Int {
                // Bit-reflected CRC-16 with polynomial 0x8408, a zero start value and no final
                // XOR. Each byte is XORed into the low bits and then shifted out one bit at a
                // time.
                var crc = 0
                for (i in 0 until length) {
                    crc = crc xor (data[i].toInt() and 0xFF)
                    repeat(8) {
                        crc = if (crc and 0x0001 != 0) (crc ushr 1) xor 0x8408 else crc ushr 1
                    }
                }
                return crc and 0xFFFF
            }

            // The CRC covers the header, the length field and the body, that is bytes 0 to 3 +
            // payloadLen; it excludes itself and the footer.
            val calcCrc = crc16(frame, 4 + payloadLen)
            // The received CRC is little-endian, low byte first.
            val recvCrc = (frame[4 + payloadLen].toInt() and 0xFF) or ((frame[5 + payloadLen].toInt() and 0xFF).shl(8))
            if (calcCrc != recvCrc) {
                Log.w("DataStreamHandler", "[DSH] CRC validation failed")
                discardBytes(1)
                incompleteFrames++
                continue
            }

            // Parse frame
            val parsedFrame: ProtocolFrame? = if (frameSize >= 15) {
                // The body holds a little-endian sequence in bytes 6–7 and the command in byte 8.
                // The payload runs from byte 9 up to the CRC, so its size is payloadLen - 5.
                // Example: payloadLen 32 gives payload bytes 9–35, which is 27 bytes.
                val sequence = (frame[6].toInt() and 0xFF) or ((frame[7].toInt() and 0xFF) shl 8)
                val frameCommand = frame[8].toInt() and 0xFF
                val payloadSize = payloadLen - 5
                if (payloadSize >= 0) {
                    val framePayload = if (payloadSize > 0) {
                        frame.copyOfRange(9, 9 + payloadSize)
                    } else {
                        ByteArray(0)
                    }
                    // The first payload byte identifies the channel
                    val frameChannelId = framePayload.firstOrNull()?.let { it.toInt() and 0xFF } ?: 0
                    ProtocolFrame(sequence, frameCommand, frameChannelId, framePayload)
                } else {
                    null
                }
            } else {
                null
            }
            if (parsedFrame != null) {
                val command = parsedFrame.command
                val channel = parsedFrame.channel
                val payload = parsedFrame.payload
                // Every frame is forwarded here before command-specific handling, including
                // commands that get no further decoding.
                frameChannel.trySend(parsedFrame)
                Log.d(
                    "DataStreamHandler",
                    "[DSH] Frame parsed: command=0x${command.toString(16)}, channel=$channel, payload=${payload.size}B"
                )
                // Only 0x84 and 0x82 are decoded further; other commands reach only frameChannel.
                when (command) {
                    0x84 -> {
                        // The first 13 bytes are a fixed little-endian header: mode 1, sequence 2,
                        // timestamp 4, gain 2, offset 2 and temperature 2 bytes. The samples
                        // follow.
                        val result: FullWaveResultWithIndex? = if (payload.size < 13) {
                            null
                        } else {
                            val payloadBuffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN)
                            val mode = payloadBuffer.get().toInt() and 0xFF
                            val sequence = payloadBuffer.short.toInt() and 0xFFFF
                            val timestamp = payloadBuffer.int.toLong() and 0xFFFFFFFFL
                            val gain = payloadBuffer.short.toInt() and 0xFFFF
                            val offset = payloadBuffer.short.toInt() and 0xFFFF
                            val temperature = payloadBuffer.short.toInt() and 0xFFFF
                            // The remaining bytes become signed 16-bit samples, and an odd
                            // trailing byte is ignored. Example: a 213-byte payload leaves 200
                            // bytes, which gives 100 samples.
                            val samples = ShortArray(payloadBuffer.remaining() / 2) { payloadBuffer.short }
                            FullWaveResultWithIndex(mode, sequence, timestamp, gain, offset, temperature, samples)
                        }
                        if (result != null) {
                            val samples = result.waveform
                            // Until synced, segments are used only to find a cycle boundary and
                            // are not kept. A boundary is a segment under 80 samples or one
                            // shorter than the first size seen.
                            val assembly: ParseResult = run assemble@{
                                if (samples.isEmpty()) return@assemble PendingResult.INSTANCE
                                val expected = waveAssembler.expectedSegmentSize
                                if (!waveAssembler.isSynced) {
                                    return@assemble when {
                                        samples.size < 80 -> {
                                            waveAssembler.isSynced = true
                                            waveAssembler.segments.clear()
                                            waveAssembler.cycleHeader = null
                                            DroppedResult("synchronized at leading tail ${samples.size} samples")
                                        }

                                        // The first segment seen while unsynced fixes the full
                                        // segment size; the segment itself is discarded.
                                        expected == null -> {
                                            waveAssembler.expectedSegmentSize = samples.size
                                            PendingResult.INSTANCE
                                        }

                                        // Example: sizes 200, 200 and 150 while unsynced. The
                                        // first sets expected to 200 and the second is ignored.
                                        // The 150 marks the end of a cycle and syncs, so the next
                                        // segment starts a new cycle.
                                        samples.size < expected -> {
                                            waveAssembler.isSynced = true
                                            waveAssembler.segments.clear()
                                            waveAssembler.cycleHeader = null
                                            DroppedResult("synchronized at cycle boundary after partial cycle")
                                        }

                                        else -> PendingResult.INSTANCE
                                    }
                                }
                                // Start a new cycle with a full-size segment
                                if (waveAssembler.cycleHeader == null) {
                                    // Once synced, a cycle can only start with a full-size segment
                                    // of at least 80 samples; other segments are dropped until one
                                    // arrives.
                                    if (expected != null && samples.size < expected) {
                                        return@assemble DroppedResult(
                                            "tail segment before cycle start ${samples.size} samples"
                                        )
                                    }
                                    if (samples.size < 80) {
                                        return@assemble DroppedResult(
                                            "short segment before cycle start ${samples.size} samples"
                                        )
                                    }
                                    // An existing expected size is kept; only if none was learnt
                                    // does this segment define it. The local expected stays null
                                    // for this call, so this segment cannot also close the cycle.
                                    waveAssembler.expectedSegmentSize = expected ?: samples.size
                                    // The cycle's metadata comes from its first segment only, and
                                    // the channel comes from that frame's first payload byte.
                                    waveAssembler.cycleHeader = WaveMetadata(
                                        channel,
                                        result.timeDays,
                                        result.timeSeconds,
                                        result.timeMillis,
                                        result.waveStartPosition,
                                        result.temperature
                                    )
                                    waveAssembler.segments.clear()
                                }
                                val collected = waveAssembler.segments.sumOf { it.size }
                                // A cycle is capped at 65536 samples. Going past the cap drops the
                                // cycle and the sync, so boundary detection starts over.
                                if (collected + samples.size > 65536) {
                                    waveAssembler.segments.clear()
                                    waveAssembler.cycleHeader = null
                                    waveAssembler.expectedSegmentSize = null
                                    waveAssembler.isSynced = false
                                    return@assemble DroppedResult("too many samples in one cycle")
                                }
                                waveAssembler.segments.add(samples.copyOf())
                                // A shorter segment ends the cycle
                                if (expected != null && samples.size < expected) {
                                    // A segment shorter than the expected size closes the cycle
                                    // and is included in it; equal or longer segments only extend
                                    // it. Example: with expected 200, segments of 200, 200 and 50
                                    // merge into 450 samples.
                                    val header = waveAssembler.cycleHeader!!
                                    val merged = ShortArray(waveAssembler.segments.sumOf { it.size })
                                    var position = 0
                                    for (segment in waveAssembler.segments) {
                                        System.arraycopy(segment, 0, merged, position, segment.size)
                                        position += segment.size
                                    }
                                    val completedResult = FullWaveResult(
                                        header.channelId,
                                        header.timeDays,
                                        header.timeSeconds,
                                        header.timeMillis,
                                        header.waveStartPosition,
                                        header.temperature,
                                        merged
                                    )
                                    // Clears only the header and segments; sync and the expected
                                    // size are kept, so the next full-size segment starts the next
                                    // cycle.
                                    waveAssembler.segments.clear()
                                    waveAssembler.cycleHeader = null
                                    CompleteResult(completedResult)
                                } else {
                                    PendingResult.INSTANCE
                                }
                            }
                            // Dropped results are only logged; pending ones need no action.
                            when (assembly) {
                                is CompleteResult -> {
                                    val completed = assembly.result
                                    cycleChannel.trySend(completed)
                                    Log.d(
                                        "DataStreamHandler",
                                        "[DSH] Full wave cycle: ${completed.waveform.size} samples, temp=${completed.temperature}"
                                    )
                                }

                                is DroppedResult -> {
                                    Log.w(
                                        "DataStreamHandler",
                                        "[DSH] Full wave cycle dropped: ${assembly.reason}"
                                    )
                                }

                                PendingResult.INSTANCE -> Unit
                            }
                        }
                    }

                    0x82 -> {
                        // Uses the same 13-byte layout as 0x84, but the first byte is skipped and
                        // not kept, and each frame is published on its own.
                        val result: SingleWaveResult? = if (payload.size >= 13) {
                            val payloadBuffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN)
                            payloadBuffer.get()
                            val sequence = payloadBuffer.short.toInt() and 0xFFFF
                            val timestamp = payloadBuffer.int.toLong() and 0xFFFFFFFFL
                            val gain = payloadBuffer.short.toInt() and 0xFFFF
                            val offset = payloadBuffer.short.toInt() and 0xFFFF
                            val temperature = payloadBuffer.short.toInt() and 0xFFFF
                            val waveform = ShortArray(payloadBuffer.remaining() / 2) { payloadBuffer.short }
                            SingleWaveResult(sequence, timestamp, gain, offset, temperature, waveform)
                        } else {
                            null
                        }
                        if (result != null) {
                            singleWaveChannel.trySend(result)
                            Log.d(
                                "DataStreamHandler",
                                "[DSH] Single wave result: ${result.waveform.size} samples, temp=${result.temperature}"
                            )
                        } else {
                            // A payload under 13 bytes is logged and skipped, but the frame still
                            // counts as good below.
                            Log.e(
                                "DataStreamHandler",
                                "[DSH] Failed to parse single wave result: payload=${payload.size}B"
                            )
                        }
                    }
                }
                // A good frame clears the failure count and restarts the timeout clock.
                incompleteFrames = 0
                lastDataTime = System.currentTimeMillis()
            } else {
                incompleteFrames++
            }
            // Removes the handled frame, which begins at index 0, so the next pass starts with the
            // bytes after it.
            discardBytes(frameSize)
        }
    }
}

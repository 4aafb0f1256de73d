/*
 * Sends an averaging-window index as one acknowledged command under the command mutex, then clears
 * buffered sample frames on success and reports the result through the handler.
 */
package app.ultrasonic

import app.ble.ParseResult
import kotlinx.coroutines.sync.withLock

/** Sends SET_AVERAGE_WINDOW with [index] as a 16-bit little-endian value. */
internal suspend fun UltrasonicBridge.averageWindowJob(index: Int, reporter: Reporter) {
  val ok: Boolean =
    commandMutex.withLock {
      // Index 300 becomes the bytes 0x2C, 0x01; any bits above the low 16 are dropped.
      val payload =
        byteArrayOf(
          (index and 0xFF).toByte(),
          ((index ushr 8) and 0xFF).toByte(),
        )
      val body = byteArrayOf(0, 17, 1) + payload
      val frame = ParseResult.encodeFrame(1, 0x21.toByte(), body)
      sendCommandAwaitAck(frame, 5000L, "SET_AVERAGE_WINDOW")
    }
  if (ok) sampleBuffer.clearFrames()
  handler.post { reporter.success(ok) }
}

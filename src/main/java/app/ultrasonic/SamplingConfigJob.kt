/*
 * Sends the sampling window width and then the sampling rate as two acknowledged commands in one
 * mutex hold, so no other command that takes the mutex runs between them. The rate is sent only if
 * the width was acknowledged. On success, buffered frames are cleared and the reporter gets both
 * values; otherwise it gets null.
 */
package app.ultrasonic

import app.ble.ParseResult
import kotlinx.coroutines.sync.withLock

/** Sets the sampling window width, then the sampling rate if the first command succeeded. */
internal suspend fun UltrasonicBridge.samplingConfigJob(
  pointsRaw: Int,
  rateHz: Int,
  reporter: Reporter,
) {
  val ok: Boolean =
    commandMutex.withLock {
      // Both values go out as 16-bit little-endian, so 1024 points becomes 0x00, 0x04.
      val pw =
        byteArrayOf(
          (pointsRaw and 0xFF).toByte(),
          ((pointsRaw ushr 8) and 0xFF).toByte(),
        )
      val pwFrame =
        ParseResult.encodeFrame(
          1,
          0x21.toByte(),
          byteArrayOf(1, 2, 1) + pw,
        )
      if (!sendCommandAwaitAck(pwFrame, 5000L, "SET_SAMPLING_WINDOW_WIDTH")) {
        return@withLock false
      }
      val rateBytes =
        byteArrayOf(
          (rateHz and 0xFF).toByte(),
          ((rateHz ushr 8) and 0xFF).toByte(),
        )
      val rateFrame =
        ParseResult.encodeFrame(
          1,
          0x21.toByte(),
          byteArrayOf(0, 14, 1) + rateBytes,
        )
      sendCommandAwaitAck(rateFrame, 5000L, "SET_SAMPLING_RATE")
    }
  if (ok) sampleBuffer.clearFrames()
  handler.post {
    if (ok) {
      reporter.success(mapOf("sampling_rate_hz" to rateHz, "sampling_points" to pointsRaw))
    } else {
      reporter.success(null)
    }
  }
}

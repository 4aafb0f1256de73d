/*
 * Sends live measurement parameters under the command mutex and tags each request with a counter
 * id that every log line carries. It logs both the wait for the mutex and the total time, and on
 * success clears buffered sample frames before reporting the result on the handler.
 */
package app.ultrasonic

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.sync.withLock

/** Sends live measurement parameters while holding the command mutex, logging timing along the way. */
internal suspend fun UltrasonicBridge.paramRequestJob(
  targetLogicToken: Int,
  params: MeasurementParameters,
  reporter: Reporter,
) {
  val requestId = commandCounter.incrementAndGet()
  val requestStartTime = SystemClock.elapsedRealtime()
  val beforeMutex = describeState(requestStartTime)
  Log.d(
    "UltrasonicBridge",
    "[PARAM#$requestId] request channel=$targetLogicToken params=$params $beforeMutex",
  )
  val ok: Boolean =
    commandMutex.withLock {
      val lockedAt = SystemClock.elapsedRealtime()
      Log.d(
        "UltrasonicBridge",
        "[PARAM#$requestId] mutex acquired wait=${lockedAt - requestStartTime}ms ${describeState(lockedAt)}",
      )
      // Set only while the mutex is held and reset in finally, so the battery poll skips reads
      // during sending even if sending throws.
      controlActive = true
      try {
        sendLiveParams(requestId, targetLogicToken, params)
      } finally {
        controlActive = false
      }
    }
  Log.d(
    "UltrasonicBridge",
    "[PARAM#$requestId] completed ok=$ok totalElapsed=${SystemClock.elapsedRealtime() - requestStartTime}ms ${statusLine()}",
  )
  if (ok) sampleBuffer.clearFrames()
  handler.post { reporter.success(ok) }
}

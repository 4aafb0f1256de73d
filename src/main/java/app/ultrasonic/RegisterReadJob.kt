/*
 * Reads one register under the command mutex and posts its value, passed through onValue, or null
 * when the write, the wait or the reply check fails.
 */
package app.ultrasonic

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.withLock

/** Writes [frame] and waits for the reply carrying [registerId]; reports its 16-bit little-endian value. */
internal suspend fun UltrasonicBridge.registerReadJob(
  frame: ByteArray,
  registerId: Int,
  name: String,
  reporter: Reporter,
  onValue: (Int) -> Any?,
) {
  val value: Int? =
    commandMutex.withLock {
      val deferred =
        scope.async(start = CoroutineStart.UNDISPATCHED) { awaitRegisterValue(registerId = registerId, commandName = name) }
      if (!bleClient.writeFrame(frame)) {
        deferred.cancel()
        return@withLock null
      }
      val frame2 = deferred.await() ?: return@withLock null
      val body = frame2.payload
      // Byte 1 must echo registerId, and bytes 3 and 4 give the value, so 0x10, 0x27 yields 10000.
      if (body.size >= 5 && (body[1].toInt() and 0xFF) == registerId) {
        ((body[3].toInt() and 0xFF) or ((body[4].toInt() and 0xFF) shl 8))
      } else null
    }
  handler.post { reporter.success(value?.let(onValue)) }
}

/*
 * Loops until its coroutine is cancelled, reading the battery level every ten seconds unless a
 * parameter change, a stop or a sweep start is under way, and posts each successful reading to the
 * handler.
 */
package app.ultrasonic

import android.util.Log
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Polls the battery level every 10 seconds, skipping reads while other device work is in progress. */
internal suspend fun UltrasonicBridge.batteryPollJob() {
  while (currentCoroutineContext().isActive) {
    if (controlActive || stopInProgress || sweepStarting) {
      Log.d(
        "UltrasonicBridge",
        "[BATTERY] read skipped controlActive param=$controlActive stop=$stopInProgress sweepStarting=$sweepStarting",
      )
    } else {
      val level =
        try {
          readBatteryLevel()
        } catch (e: Throwable) {
          Log.w("UltrasonicBridge", "[BATTERY] read failed", e)
          null
        }
      if (level != null) handler.post { emitBatteryUpdate(level) }
    }
    // The wait follows skipped, failed and successful reads alike.
    delay(10_000L)
  }
}

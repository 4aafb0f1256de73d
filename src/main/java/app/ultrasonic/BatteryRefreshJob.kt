package app.ultrasonic

import android.util.Log

/** Reads the battery level once and reports the current connection status. */
internal suspend fun UltrasonicBridge.batteryRefreshJob(reporter: Reporter) {
  val level: Int? =
    try {
      readBatteryLevel()
    } catch (e: Throwable) {
      Log.w("UltrasonicBridge", "[BATTERY] refresh failed", e)
      null
    }
  if (level != null) emitBatteryUpdate(level)
  val status =
    connectedDevice?.let {
      connectionStatus(it, connected = bleClient.gatt != null)
    }
      ?: mapOf("connected" to false, "device" to null)
  handler.post { reporter.success(status) }
}

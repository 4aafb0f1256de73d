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
  // The device and scan maps are the main thread's, so the update and the status are made there.
  handler.post {
    if (level != null) emitBatteryUpdate(level)
    val status =
      connectedDevice?.let {
        connectionStatus(it, connected = bleClient.gatt != null)
      }
        ?: mapOf("connected" to false, "device" to null)
    reporter.success(status)
  }
}

/*
 * Starts the real activity under Robolectric and drives the ultrasonic bridge's scan and connect
 * handlers through BridgeFunction kinds 8 and 7. It checks both the bridge's own state and the
 * events Flutter would receive on the scan and device channels.
 */
package app.bridge

import app.ble.BleDevice
import app.ultrasonic.UltrasonicBridge
import com.telrinix.thingx_mobile.MainActivity
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BridgeHandlerKindsTest {
    @Test
    fun scanResultsAndTheConnectionReachTheBridgeAndFlutter() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bridge = activity.permissionRequester
        val dart = activity.flutterEngine.dartExecutor
        val scanEvents = dart.listen("com.thingx.ultrasonic/scan_events")
        val deviceEvents = dart.listen("com.thingx.ultrasonic/device_events")
        // Wraps the named bridge method; the last argument picks the kind BridgeFunction routes
        // to.
        fun handler(kind: Int, name: String) =
            BridgeFunction(1, bridge, UltrasonicBridge::class.java, name, "$name(Ljava/lang/Object;)V", 0, 0, kind)

        handler(8, "handleScanResult").invoke(BleDevice("AA:01", -41, "Probe"))
        // A second result for the same address replaces the stored entry, so the map keeps the
        // latest RSSI, while each result still sends its own deviceFound event.
        handler(8, "handleScanResult").invoke(BleDevice("AA:01", -60, "Probe"))
        assertEquals(-60, bridge.scanResults["AA:01"]!!["rssi"])
        assertEquals(listOf("deviceFound", "deviceFound"), scanEvents.map { (it as Map<*, *>)["type"] })

        val reply = DartExecutor.Reply()
        // The pending connect reply must be in place before the connection event, which answers
        // it.
        bridge.connectResult = reply
        handler(7, "handleBleConnected").invoke("BB:02")
        assertEquals(mapOf("accepted" to true, "connected" to true), reply.value)
        // BB:02 was never scanned, yet the connected device still gets this name.
        assertEquals("超声设备", bridge.connectedDevice!!["name"])
        assertEquals("BB:02", bridge.rememberedDeviceId)
        val event = deviceEvents.last() as Map<*, *>
        assertEquals("connected", event["state"])
        assertTrue((event["status"] as Map<*, *>)["connected"] as Boolean)
        assertNotNull(bridge.pollJob)
        // Connecting starts a polling job, which is cancelled here so it does not outlive the
        // test.
        bridge.pollJob!!.cancel()
    }
}

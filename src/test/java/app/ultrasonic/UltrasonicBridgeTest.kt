/*
 * Drives MainActivity's method channel the way the Dart side would, under Robolectric, against an
 * UltrasonicProbe that answers as a device in Bluetooth range. Calls go through
 * dart.invokeFromDart and return a Reply that completes later, so the helpers pump the main looper
 * until it is done. Events pushed on the four event channels gather in lists that tests filter by
 * their type field. setUp readies Bluetooth, permissions and the probe before the activity starts,
 * and tearDown ends a live link before powering the probe off.
 */
package app.ultrasonic

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.os.Looper
import com.telrinix.thingx_mobile.MainActivity
import io.flutter.embedding.engine.dart.DartExecutor
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import probe.UltrasonicProbe
import probe.UltrasonicProbe.REG_AVERAGE_WINDOW
import probe.UltrasonicProbe.REG_BATTERY_MV
import probe.UltrasonicProbe.REG_GAIN
import probe.UltrasonicProbe.REG_PULSES
import probe.UltrasonicProbe.REG_SAMPLING_RATE
import probe.UltrasonicProbe.REG_WINDOW_TIME
import probe.UltrasonicProbe.REG_WINDOW_WIDTH

/** The bridge's jobs, called from the Dart side of the Flutter stand-in against the stand-in probe. */
@RunWith(RobolectricTestRunner::class)
class UltrasonicBridgeTest {
    /**
     * One probe serves each test; tests change its flags, such as reachable, acksToMiss or
     * transducerAttached, before the call they affect.
     */
    private val probe = UltrasonicProbe(MAC, "UT-Probe", -52)
    private lateinit var activity: MainActivity
    private lateinit var dart: DartExecutor
    private lateinit var devices: List<Any?>
    private lateinit var scans: List<Any?>
    private lateinit var waves: List<Any?>
    private lateinit var errors: List<Any?>

    @Before
    fun setUp() {
        // The adapter is enabled and permissions granted before launch, so the activity starts
        // with Bluetooth ready.
        BluetoothAdapter.getDefaultAdapter().enable()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT, ACCESS_FINE_LOCATION)
        probe.powerOn()
        launch()
    }

    @After
    fun tearDown() {
        // Disconnecting first cancels the battery poll before the probe goes away.
        if (activity.permissionRequester.connectedDevice != null) call("disconnect")
        probe.powerOff()
    }

    private fun launch() {
        // Builds a fresh activity and new event lists; tests call it again to check what survives
        // a restart, and events from the earlier activity are no longer seen.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dart = activity.flutterEngine.dartExecutor
        devices = dart.listen("com.thingx.ultrasonic/device_events")
        scans = dart.listen("com.thingx.ultrasonic/scan_events")
        waves = dart.listen("com.thingx.ultrasonic/wave_events")
        errors = dart.listen("com.thingx.ultrasonic/error_events")
    }

    /** Runs the main looper, letting the app's clock pass 10 ms a step, while the probe and IO work go on. */
    private fun waitUntil(condition: () -> Boolean) {
        // The 20 s deadline is real time while each step moves the app clock 10 ms; the 2 ms sleep
        // gives the probe's and the app's background threads time to answer.
        val deadline = System.nanoTime() + 20_000_000_000L
        while (!condition()) {
            assertTrue("timed out", System.nanoTime() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
        // A last idle runs whatever was posted as the condition turned true, so the asserts that
        // follow see it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the reply whatever its outcome, so tests can read errorCode or notImplemented.
     */
    private fun call(method: String, arguments: Any? = null): DartExecutor.Reply =
        dart.invokeFromDart(METHODS, method, arguments).also { reply -> waitUntil { reply.done } }

    private fun value(method: String, arguments: Any? = null): Map<*, *> {
        val reply = call(method, arguments)
        // The reply goes into the failure message, so an unexpected error shows its code.
        assertNull("$method: $reply", reply.errorCode)
        return reply.value as Map<*, *>
    }

    private fun connect() = assertEquals(true, value("connect", mapOf("deviceId" to MAC))["connected"])

    private fun sweep(arguments: Map<String, Any?>) = assertEquals(true, value("startSweep", arguments)["started"])

    /**
     * Every event is a map tagged with a type field; its other fields depend on the type.
     */
    private fun List<Any?>.ofType(type: String) = map { it as Map<*, *> }.filter { it["type"] == type }

    private fun states() = devices.ofType("connectionState").map { it["state"] }

    /**
     * The battery level sits inside the status map of a connectionState event.
     */
    private fun battery(event: Map<*, *>) = (event["status"] as Map<*, *>)["batteryLevel"]

    private fun frames() = waves.map { (it as Map<*, *>)["frame"] as Map<*, *> }

    @Test
    fun bluetoothStateAndThePermissionRequestAnsweredByTheActivity() {
        val state = value("getBluetoothState")
        // With setUp's grants the bridge reports Bluetooth available, enabled and permitted.
        assertEquals(listOf(true, true, true), listOf(state["available"], state["bluetoothEnabled"], state["permissionGranted"]))

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(BLUETOOTH_CONNECT)
        // Not awaited: this reply stays open until the activity gets the permission result.
        val pending = dart.invokeFromDart(METHODS, "requestPermissions", null)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(7201, request.requestCode)
        // Only the denied permission is requested.
        assertArrayEquals(arrayOf(BLUETOOTH_CONNECT), request.requestedPermissions)
        assertFalse(pending.done)
        // Answering the request completes the pending reply at once, with no looper pumping.
        activity.onRequestPermissionsResult(7201, arrayOf(BLUETOOTH_CONNECT), intArrayOf(PackageManager.PERMISSION_DENIED))
        val answer = pending.value as Map<*, *>
        assertEquals(false, answer["permissionGranted"])
        assertEquals(listOf(BLUETOOTH_CONNECT), answer["missingPermissions"])
    }

    @Test
    fun scanFindsTheProbeAndFinishesOnStopAndOnTimeout() {
        // The timeout may come at the top level of the arguments or, as in the second scan, inside
        // a payload map.
        assertEquals(true, value("startScan", mapOf("timeoutMs" to 2000))["started"])
        waitUntil { scans.ofType("deviceFound").isNotEmpty() }
        val device = scans.ofType("deviceFound")[0]["device"] as Map<*, *>
        assertEquals(listOf(MAC, "UT-Probe", -52, "EE:01"), listOf(device[""], device["name"], device["rssi"], device["displayId"]))
        // The snapshot holds the same device map that the deviceFound event carried.
        assertEquals(listOf(device), value("getScanSnapshot")["devices"])
        value("stopScan")
        value("startScan", mapOf("payload" to mapOf("timeoutMs" to 300)))
        waitUntil { scans.ofType("scanFinished").size == 2 }
        // The first scan is ended by stopScan and says stopped; the second runs out its 300 ms and
        // says timeout.
        assertEquals(listOf("stopped", "timeout"), scans.ofType("scanFinished").map { it["reason"] })
        assertEquals(2, scans.ofType("scanStarted").size)
    }

    @Test
    fun aRememberedDeviceIsKeptAcrossRestarts() {
        assertEquals(true, value("rememberDevice", mapOf("deviceId" to MAC))["remembered"])
        // The remembered device outlives the activity.
        launch()
        val device = value("getRememberedDevice")["device"] as Map<*, *>
        // After a restart only the id is kept: the name comes back as a fixed text and
        // lastConnected is true.
        assertEquals(listOf(MAC, "上次连接的超声设备", true), listOf(device[""], device["name"], device["lastConnected"]))
        value("clearRememberedDevice")
        launch()
        assertNull(value("getRememberedDevice")["device"])
    }

    @Test
    fun connectPollsTheBatteryAndDisconnectEndsTheLink() {
        connect()
        assertEquals(listOf("connecting", "connected"), states().take(2))
        // The poll's first read: 3500 mV is half way from 2800 to 4200 mV.
        waitUntil { devices.ofType("connectionState").any { battery(it) == 50 } }
        val status = value("getConnectionStatus")["status"] as Map<*, *>
        assertEquals(listOf(true, 247), listOf(status["connected"], status[""]))
        // A successful connect also remembers the device.
        assertEquals(MAC, (value("getRememberedDevice")["device"] as Map<*, *>)[""])
        // The battery poll runs as pollJob while connected; disconnect cancels it and clears the
        // field.
        assertTrue(activity.permissionRequester.pollJob!!.isActive)

        assertEquals(true, value("disconnect")["disconnected"])
        assertNull(activity.permissionRequester.pollJob)
        assertEquals(false, (value("getConnectionStatus")["status"] as Map<*, *>)["connected"])
        assertEquals("disconnected", states().last())
    }

    @Test
    fun singleWaveSweepAppliesParametersAndStreamsValidSnr() {
        connect()
        val parameters = mapOf("positivePulse" to 3, "negativePulse" to 2, "windowWidth" to 12, "gain" to 20)
        sweep(mapOf("mode" to "singleWave", "channel" to 1, "parameters" to parameters, "approximateTotalLengthMm" to 600.0))
        // Parameters frame, sampling rate, read-back, start.
        assertEquals(listOf(0x21, 0x21, 0x22, 0x02), probe.commands().takeLast(4))
        // Channel 1 gets the window time, width, pulses and gain, and register bank 0 ends with a
        // sampling rate of 1000.
        assertEquals(listOf(203, 12, 0x28 or (0x32 shl 8), 20, 1000), listOf(
            probe.register(1, REG_WINDOW_TIME), probe.register(1, REG_WINDOW_WIDTH), probe.register(1, REG_PULSES),
            probe.register(1, REG_GAIN), probe.register(0, REG_SAMPLING_RATE),
        ))

        // The estimate needs eight frames: those before the eighth report estimating, and the
        // eighth gives the result.
        waitUntil { waves.size >= 8 }
        val first = frames().first()
        // The first frame says estimating because frames are still being collected.
        assertEquals(listOf("estimating", "collecting_frames"), listOf(first["snrStatus"], first["snrReason"]))
        val last = frames()[7]
        assertEquals("valid", last["snrStatus"])
        assertTrue(last["signalQuality"] as Double > 20.0)
        assertEquals(listOf(0, "singleWave", 203, 23.5), listOf(last["channelId"], last["sweepMode"], last["waveStartPositionUs"], last["temperatureCelsius"]))
        // A single-wave frame carries 256 raw samples.
        assertEquals(256, (last["rawSamples"] as IntArray).size)

        assertEquals(true, value("stopSweep")["stopped"])
        // Once stopSweep has replied, the probe is no longer sweeping.
        assertFalse(probe.sweeping())
    }

    @Test
    fun fullWaveSweepReportsAssembledCyclesOfItsChannel() {
        connect()
        // Arguments may come inside a payload map here too, as with startScan.
        sweep(mapOf("payload" to mapOf("mode" to "fullWave", "channel" to 2, "applyParamsBeforeStart" to false)))
        assertEquals(listOf(2, 1), probe.received.last().data.map { it.toInt() })
        // A second start while one runs replies alreadyRunning instead of failing.
        assertEquals(true, value("startSweep")["alreadyRunning"])
        waitUntil { waves.size >= 5 }
        val last = frames().last()
        assertEquals(listOf(2, "fullWave", "valid"), listOf(last["channelId"], last["sweepMode"], last["snrStatus"]))
        // Full-wave frames are assembled cycles of 400 samples, tagged with the requested channel.
        assertEquals(400, (last["rawSamples"] as IntArray).size)
    }

    @Test
    fun withoutEchoesTheEstimateTurnsInvalidWithTheCommonestReason() {
        // Without a transducer the probe returns no echoes, so every frame fails.
        probe.transducerAttached = false
        connect()
        sweep(mapOf("applyParamsBeforeStart" to false))
        waitUntil { waves.size >= 8 }
        // At the eighth frame the status turns invalid, and snrReason gives the reason most frames
        // failed with, here flat_waveform.
        assertEquals(List(7) { "estimating" } + "invalid", frames().take(8).map { it["snrStatus"] })
        assertEquals("flat_waveform", frames()[7]["snrReason"])
    }

    @Test
    fun samplingRateIsNormalisedWrittenAndReadBack() {
        connect()
        // A rate of 10000 brings a window width of 14 with it, written to channel 1 beside the
        // rate on bank 0.
        assertEquals(mapOf("applied" to true, "samplingRate" to 10000, "windowWidth" to 14), value("setSamplingRate", mapOf("samplingRate" to 10000)))
        assertEquals(listOf(10000, 14), listOf(probe.register(0, REG_SAMPLING_RATE), probe.register(1, REG_WINDOW_WIDTH)))
        assertEquals(mapOf("samplingRate" to 10000), value("readSamplingRate"))
        // Rates other than 100, 1000 and 10000 fall back to 1000; the width is clamped to 40.
        assertEquals(mapOf("applied" to true, "samplingRate" to 1000, "windowWidth" to 40), value("setSamplingRate", mapOf("samplingRate" to 5000, "windowWidth" to 60)))
    }

    @Test
    fun averageWindowIsRoundedUpToAPowerOfTwoAndReadBack() {
        connect()
        // Pairs of asked and sent values: 5 rounds up to 8, 0 stays 0, 100 rounds up to 128, and
        // 1000 is capped at 128.
        for ((asked, sent) in listOf(5 to 8, 0 to 0, 1000 to 128, 100 to 128)) {
            assertEquals(mapOf("applied" to true, "averageWindow" to sent), value("setAverageWindow", mapOf("averageWindow" to asked)))
            assertEquals(sent, probe.register(0, REG_AVERAGE_WINDOW))
        }
        // The last write was 128, so the read-back gives 128.
        assertEquals(mapOf("averageWindow" to 128), value("readAverageWindow"))
    }

    @Test
    fun measurementParametersAreClampedAndRetriedWhenAnAckIsMissed() {
        connect()
        val parameters = mapOf("parameters" to mapOf("positivePulse" to 20, "negativePulse" to -3, "windowWidth" to 0, "gain" to 60), "channel" to 2)
        // The probe drops the next ack; the bridge sends the parameters frame once more, and the
        // write still counts as applied.
        probe.acksToMiss.set(1)
        assertEquals(mapOf("applied" to true), value("setMeasurementParameters", parameters))
        assertEquals(2, probe.received.count { it.command == 0x21 })
        // On channel 2, width 0 is raised to 1 and gain 60 is lowered to 47, and the out-of-range
        // pulse counts are clamped into the pulses register.
        assertEquals(listOf(1, 0x28 or (0xF0 shl 8), 47), listOf(probe.register(2, REG_WINDOW_WIDTH), probe.register(2, REG_PULSES), probe.register(2, REG_GAIN)))

        probe.acksToMiss.set(2)
        // Two missed acks use up the single retry, and the reply is applied false rather than an
        // error.
        assertEquals(mapOf("applied" to false), value("setMeasurementParameters", parameters))
        // A parameters map holding only a gain of 3 is refused outright with PARAM_INVALID.
        assertEquals("PARAM_INVALID", call("setMeasurementParameters", mapOf("parameters" to mapOf("gain" to 3))).errorCode)
    }

    @Test
    fun batteryRefreshReadsTheProbeWhileConnected() {
        // Without a link the refresh still answers, with a disconnected status and no device.
        assertEquals(mapOf("status" to mapOf("connected" to false, "device" to null)), value("refreshBatteryLevel"))
        connect()
        // 4300 mV is above the 4200 mV top, so the level is capped at 100 instead of 107.
        probe.registers[0]!![REG_BATTERY_MV] = 4300
        val status = value("refreshBatteryLevel")["status"] as Map<*, *>
        assertEquals(listOf(true, 100), listOf(status["connected"], status["batteryLevel"]))
    }

    @Test
    fun settingsProtocolInfoUnknownMethodsAndTheErrorChannel() {
        assertEquals(mapOf("opened" to true), value("openBluetoothSettings"))
        // The settings screen is opened by an intent carrying the system Bluetooth settings
        // action.
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(activity).nextStartedActivity.action)
        val info = value("getProtocolInfo")
        assertEquals(1, info["protocolVersion"])
        assertTrue("fullWave" in info["supportedFeatures"] as List<*>)
        // Methods the bridge does not know answer notImplemented.
        assertTrue(call("calibrate").notImplemented)

        BluetoothAdapter.getDefaultAdapter().disable()
        // With the adapter off no scan starts: the reply says so and the error event channel
        // carries BLE_NOT_READY, while connect fails with that code in its reply.
        assertEquals(false, value("startScan")["started"])
        assertEquals("BLE_NOT_READY", (errors.last() as Map<*, *>)["code"])
        assertEquals("BLE_NOT_READY", call("connect", mapOf("deviceId" to MAC)).errorCode)
    }

    @Test
    fun commandsNeedADeviceIdAndALink() {
        // connect needs a deviceId before anything else is checked.
        assertEquals("DEVICE_ID_MISSING", call("connect").errorCode)
        for (method in listOf("startSweep", "setSamplingRate", "readSamplingRate")) {
            // The method name is the assertion message, so a failure shows which call got another
            // answer.
            assertEquals(method, "BLE_NOT_CONNECTED", call(method).errorCode)
        }
    }

    @Test
    fun aSecondConnectReplacesThePendingOneAndAnUnansweredOneTimesOut() {
        // With the probe unreachable, this first connect is left pending and is not awaited.
        probe.reachable = false
        val first = dart.invokeFromDart(METHODS, "connect", mapOf("deviceId" to MAC))
        probe.reachable = true
        connect()
        // The pending first connect is answered with BLE_CONNECT_REPLACED once the second one
        // takes over.
        assertEquals("BLE_CONNECT_REPLACED", first.errorCode)
        value("disconnect")

        probe.reachable = false
        // With no answer within the 400 ms timeout the connect fails with BLE_CONNECT_TIMEOUT, and
        // the state ends disconnected.
        assertEquals("BLE_CONNECT_TIMEOUT", call("connect", mapOf("deviceId" to MAC, "timeoutMs" to 400)).errorCode)
        assertEquals("disconnected", states().last())
    }

    @Test
    fun aLinkLostDuringSetupAnswersThePendingConnect() {
        probe.failDiscovery = true
        // A link lost during setup, here by failed discovery, answers the pending connect with
        // BLE_DISCONNECTED; the error channel also gets a BLE_ERROR with an error code in its
        // details.
        assertEquals("BLE_DISCONNECTED", call("connect", mapOf("deviceId" to MAC)).errorCode)
        val error = errors.last() as Map<*, *>
        assertEquals(listOf("BLE_ERROR", mapOf("errorCode" to 1004)), listOf(error["code"], error["details"]))
    }

    @Test
    fun aStopWithoutAckIsAcceptedOnceTheWavesFallQuiet() {
        connect()
        sweep(mapOf("applyParamsBeforeStart" to false))
        waitUntil { waves.isNotEmpty() }
        // From here the probe acks no stop, so the stop reply has to wait.
        probe.acksStop = false
        val stop = dart.invokeFromDart(METHODS, "stopSweep", null)
        // Waits until the stop command has reached the probe, so the stop is under way.
        waitUntil { 0x01 in probe.commands() }
        // A start while a stop is pending is refused.
        assertEquals("STOP_IN_PROGRESS", call("startSweep").errorCode)
        waitUntil { stop.done }
        // Without an ack the stop still succeeds, once wave frames stop arriving.
        assertEquals(mapOf("stopped" to true), stop.value)
    }

    @Test
    fun controlCommandsAreRefusedWhileASweepStarts() {
        connect()
        // Not awaited, so the start is still under way when the next call comes in.
        val start = dart.invokeFromDart(METHODS, "startSweep", null)
        // Other control commands are refused with CONTROL_BUSY until the start finishes, and the
        // start itself still succeeds.
        assertEquals("CONTROL_BUSY", call("setSamplingRate", mapOf("samplingRate" to 100)).errorCode)
        waitUntil { start.done }
        assertEquals(true, (start.value as Map<*, *>)["started"])
    }

    @Test
    fun aReadAnsweredOnlyForOtherRegistersGivesNull() {
        connect()
        // With the register gone, the probe answers reads with other registers only.
        probe.registers[0]!!.remove(REG_AVERAGE_WINDOW)
        val reply = call("readAverageWindow")
        // Such a read is no error: the reply succeeds with a null value.
        assertNull(reply.errorCode)
        assertNull(reply.value)
    }

    private companion object {
        /**
         * The method channel that every call in this class goes through.
         */
        const val METHODS = "com.thingx.ultrasonic/methods"
        const val MAC = "AA:BB:CC:DD:EE:01"
    }
}

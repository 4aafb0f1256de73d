/*
 * Connects the Flutter side to a BLE ultrasonic device: onMethodCall receives calls on one method
 * channel and answers them, while connection, scan, wave and error updates go out as maps on four
 * event channels. Device commands go through BleTransport as encoded frames; before each write the
 * bridge starts a waiter on the responseFrames shared flow and treats a matching ack (0xA1, or
 * 0x81 for stop) or 0xA2 read reply as confirmation, with commandMutex keeping most exchanges one
 * at a time. Transport callbacks report connection and scan changes back, wave data from
 * DataStreamHandler is collected by WaveFrameCollector instances, and onWaveFrame keeps a rolling
 * SNR estimate for each frame. The flags sweeping, sweepStarting and stopInProgress decide which
 * calls are accepted at any moment.
 */
package app.ultrasonic

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import app.ble.BleTransport
import app.ble.DeviceParameterSet
import app.ble.ParseResult
import app.ble.ParameterFrameEncoder
import app.ble.ProtocolFrame
import com.telrinix.thingx_mobile.MainActivity
import app.ble.BleDevice
import app.bridge.SessionEvent
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import media.WaveCycle
import app.ble.DataStreamHandler
import app.snr.EstimateStatus
import app.snr.FrameEstimate
import app.snr.SnrEstimate

/**
 * init registers this object as the method-call handler and one SessionEvent per event channel on
 * the engine's messenger; Flutter keeps one handler per channel name, so a second bridge on the
 * same engine replaces these registrations.
 */
class UltrasonicBridge(
    private val activity: MainActivity,
    flutterEngine: FlutterEngine,
) : MethodChannel.MethodCallHandler {
    private val context = activity.applicationContext
    /**
     * Main-thread handler: the connect and scan callbacks are posted here and the scan and connect
     * timeouts are scheduled on it, so scanResults, connectResult and the timeout fields are
     * touched from the main thread on those paths.
     */
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * Persists two values across launches: the remembered device id and the raw sampling rate.
     */
    private val preferences = context.getSharedPreferences("thingx_ultrasonic_bridge", Context.MODE_PRIVATE)

    private val methodChannel = MethodChannel(
        flutterEngine.dartExecutor.binaryMessenger,
        METHOD_CHANNEL,
    )
    @JvmField internal val connectionEvents = SessionEvent()
    internal val scanEvents = SessionEvent()
    private val waveEvents = SessionEvent()
    private val errorEvents = SessionEvent()

    /**
     * SupervisorJob keeps one failed command or collector coroutine from cancelling the others;
     * work runs on IO unless a launch names another dispatcher.
     */
    internal val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Parser whose frameChannel, singleWaveChannel and cycleChannel feed the collectors started in
     * init and in startWaveCollection; the same instance is handed to BleTransport.
     */
    @JvmField val protocol = DataStreamHandler()
    /**
     * Rolling SNR state shared by all wave frames; onWaveFrame locks on it and keeps its recent
     * per-frame estimates in its extra deque.
     */
    internal val sampleBuffer = WaveCycle(26)

    /**
     * Serializes command exchanges: while one coroutine holds it, no other locked command writes a
     * frame, so an ack or read reply on responseFrames is not taken by a second waiter.
     * stopSweepSequence and sendLiveParams write without taking it.
     */
    internal val commandMutex = Mutex()
    /**
     * No replay: a collector sees only frames emitted after it subscribed, which is why every
     * waiter is started with CoroutineStart.UNDISPATCHED before its frame is written. With the
     * 64-frame extra buffer and DROP_OLDEST, emitting never suspends; a slow waiter loses the
     * oldest frames instead.
     */
    @JvmField internal val responseFrames = MutableSharedFlow<ProtocolFrame>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Callbacks are passed by reference; handleBleConnected and handleScanResult repost to the
     * main handler, while handleBleDisconnected and handleBleError act on whatever thread calls
     * them.
     */
    internal val bleClient: BleTransport = BleTransport(
        context,
        protocol,
        ::handleBleConnected,
        ::handleBleDisconnected,
        ::handleScanResult,
        ::handleBleError,
    )
    /**
     * Collector of protocol.frameChannel, started in init.
     */
    private var startJob: Job? = null
    /**
     * Battery polling coroutine, replaced on every connect and cancelled by stopBatteryPolling.
     */
    internal var pollJob: Job? = null
    /**
     * Parent of the two wave collectors; cancelling it stops both.
     */
    private var waveJob: Job? = null
    /**
     * Kept so that cancelConnect and stopScan can remove the posted runnables before they fire.
     */
    private var connectTimeout: Runnable? = null
    private var scanTimeout: Runnable? = null
    /**
     * Non-null while a system permission request is outstanding; a second requestPermissions call
     * in that time is answered at once with the current state instead of starting another request.
     */
    @JvmField var permissionResult: MethodChannel.Result? = null
    /**
     * Pending result of the connect call; it gets one reply from whichever comes first: the
     * connected callback, a disconnect, the timeout, a newer connect, or a failed start.
     */
    @JvmField internal var connectResult: MethodChannel.Result? = null

    /**
     * Scan hits keyed by address; LinkedHashMap keeps first-discovery order, and a device seen
     * again overwrites its entry in place, so the snapshot order stays stable during a scan.
     */
    internal val scanResults = linkedMapOf<String, Map<String, Any?>>()
    @JvmField internal var connectedDevice: Map<String, Any?>? = null
    /**
     * Loaded once at construction and rewritten by rememberDevice, which also updates the stored
     * preference.
     */
    internal var rememberedDeviceId: String? = preferences.getString("remembered_device_id", null)
    /**
     * Only 100, 1000 or 10000 survive normalizeSamplingRate; any other stored value reads back as
     * 1000.
     */
    private var samplingRate: Int = normalizeSamplingRate(preferences.getInt("sampling_rate_raw", 1000))

    /**
     * True from a START acknowledgement until a stop, disconnect or stopSweepCommand clears it.
     */
    private var sweeping = false
    /**
     * Set on the main thread before the start coroutine launches, so a repeated startSweep sees it
     * and answers alreadyRunning; it also blocks setSamplingRate, setAverageWindow and
     * setMeasurementParameters.
     */
    internal var sweepStarting = false
    /**
     * True only while a sendReadCommand coroutine is inside registerReadJob; the finally block
     * resets it even on failure or cancellation.
     */
    @Volatile private var readInProgress = false
    /**
     * Raised for the length of stopSweepSequence; startSweep and the set commands are refused with
     * an error while it is true.
     */
    @Volatile internal var stopInProgress = false
    // Set while live parameters are being sent; the battery poll skips its reads meanwhile.
    @Volatile internal var controlActive = false
    /**
     * Mode of the current or latest sweep, set when startSweep accepts a request.
     */
    @JvmField internal var sweepMode: WaveChannel = WaveChannel.SINGLE
    /**
     * Counts every frame passed to onWaveFrame for the bridge's lifetime; it is not reset when a
     * sweep starts, so sequence ids keep rising across sweeps.
     */
    private var frameSequence = 0
    /**
     * Start time used only to log how long the first frame took.
     */
    private var sweepStartedAt = 0L
    /**
     * Reset when a sweep starts or stops, so the next first frame is logged in full.
     */
    private var firstFrameLogged = false
    /**
     * Source of the stop ids used in log lines.
     */
    internal val commandCounter = AtomicInteger(0)
    /**
     * Frame arrival times, read under their own lock in describeState after entries older than one
     * second are pruned, so its size is the recent frame rate.
     */
    @JvmField internal val frameTimes: ArrayDeque<Long> = ArrayDeque()
    /**
     * Compared against SystemClock.elapsedRealtime; 0 means no frame yet, which waitForWaveGap and
     * stopSweepSequence treat as a quiet stream.
     */
    @JvmField @Volatile internal var lastFrameTime: Long = 0L

    init {
        methodChannel.setMethodCallHandler(this)
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, CONNECTION_EVENTS).setStreamHandler(connectionEvents)
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, SCAN_EVENTS).setStreamHandler(scanEvents)
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, WAVE_EVENTS).setStreamHandler(waveEvents)
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, ERROR_EVENTS).setStreamHandler(errorEvents)

        // At construction startJob is still null, so this launches the frame-channel collector on
        // Default; it is independent of waveJob and keeps running across sweeps.
        val job = startJob
        if (job == null || job.isCompleted) {
            startJob = scope.launch(Dispatchers.Default) {
                protocol.frameChannel.receiveAsFlow().collect(WaveFrameCollector(this@UltrasonicBridge, 0))
            }
        }
    }

    /**
     * Branches answer result directly, from a coroutine that switches back to Dispatchers.Main, or
     * later through connectResult or permissionResult; each guard answers before it returns, so no
     * branch falls through to a second reply.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getBluetoothState" -> result.success(bluetoothState())
            "requestPermissions" -> {
                // Three outcomes: with nothing missing the state is returned now; with a request
                // already outstanding the state is also returned now and the first caller keeps
                // waiting; otherwise the result is parked and the system dialog asks only for the
                // missing permissions.
                val missing = missingPermissions()
                if (missing.isEmpty()) {
                    result.success(bluetoothState())
                } else if (permissionResult != null) {
                    result.success(bluetoothState())
                } else {
                    permissionResult = result
                    activity.requestPermissions(missing.toTypedArray(), PERMISSION_REQUEST_CODE)
                }
            }
            "startScan" -> {
                val state = bluetoothState()
                // All three flags must be true; a refusal is reported both as an error event and
                // as started=false in a success reply, not as a channel error.
                if (state["available"] == true && state["bluetoothEnabled"] == true && state["permissionGranted"] == true) {
                    // Default 10 s; the bridge's own stop is posted 250 ms after the timeout given
                    // to the transport, so 10 000 ms becomes a stop at 10 250 ms that emits
                    // scanFinished with reason timeout.
                    val timeoutMs = (argumentsOf(call)["timeoutMs"] as? Number)?.toLong() ?: 10_000L
                    Log.d(TAG, "[SCAN] startScan requested, timeout=${timeoutMs}ms, state=$state")
                    // A new scan drops earlier hits and any timeout still pending from an earlier
                    // scan.
                    scanResults.clear()
                    scanTimeout?.let(handler::removeCallbacks)
                    scanTimeout = null
                    scanEvents.send(mapOf("type" to "scanStarted"))
                    runCatching {
                        bleClient.startScan(timeoutMs)
                        // The timeout is scheduled only when startScan returns without throwing; a
                        // thrown error leaves no timeout behind.
                        scanTimeout = Runnable { stopScan("timeout") }.also {
                            handler.postDelayed(it, timeoutMs + 250L)
                        }
                    }
                        .onSuccess {
                            Log.d(TAG, "[SCAN] startScan accepted")
                            result.success(mapOf("started" to true))
                        }
                        .onFailure {
                            Log.e(TAG, "[SCAN] startScan failed", it)
                            emitError("BLE_SCAN_FAILED", it.message ?: "BLE scan failed", null)
                            result.success(mapOf("started" to false, "message" to it.message))
                        }
                } else {
                    emitError("BLE_NOT_READY", "Bluetooth is unavailable, disabled, or missing permissions", state)
                    result.success(mapOf("started" to false, "state" to state))
                }
            }
            "stopScan" -> {
                stopScan("stopped")
                result.success(mapOf("stopped" to true))
            }
            "getScanSnapshot" -> {
                Log.d(TAG, "[SCAN] snapshot requested, devices=${scanResults.size}")
                result.success(mapOf("devices" to scanResults.values.toList()))
            }
            "getRememberedDevice" -> {
                // A fresh scan entry, with its rssi, is preferred; otherwise a placeholder marked
                // lastConnected with rssi -100 is built from the stored id. With no stored id the
                // reply carries device=null.
                val remembered = rememberedDeviceId?.let { id ->
                    scanResults[id] ?: buildDeviceInfo(id, "上次连接的超声设备", null, true)
                }
                result.success(mapOf("device" to remembered))
            }
            "rememberDevice" -> {
                val payload = argumentsOf(call)
                rememberDevice(payload["deviceId"]?.toString())
                result.success(mapOf("remembered" to true))
            }
            "clearRememberedDevice" -> {
                rememberDevice(null)
                result.success(mapOf("cleared" to true))
            }
            "connect" -> {
                val payload = argumentsOf(call)
                // The device id comes from the call, then from the remembered id; with neither,
                // the call fails with DEVICE_ID_MISSING and the return inside run leaves
                // onMethodCall.
                val deviceId = payload["deviceId"]?.toString()
                    ?: rememberedDeviceId
                    ?: run {
                        result.error("DEVICE_ID_MISSING", "No BLE device selected", null)
                        return
                    }
                Log.d(TAG, "[CONNECT] requested deviceId=$deviceId")
                val state = bluetoothState()
                if (state["available"] != true || state["bluetoothEnabled"] != true || state["permissionGranted"] != true) {
                    Log.w(TAG, "[CONNECT] rejected, state=$state")
                    result.error("BLE_NOT_READY", "Bluetooth is unavailable, disabled, or missing permissions", state)
                    return
                }
                // A connect still pending from an earlier call is answered with
                // BLE_CONNECT_REPLACED, and its timeout is removed.
                cancelConnect("replaced")
                // The old link is torn down before this call is recorded, so its disconnect report
                // cannot answer (and drop) this call.
                runCatching { bleClient.disconnect() }
                connectResult = result
                // Used for the connecting event and for the disconnected event sent on timeout or
                // failed start; an id not seen in the scan gets a placeholder with an empty name.
                val connectingDevice = scanResults[deviceId] ?: buildDeviceInfo(deviceId, "", null, true)
                connectionEvents.send(
                    mapOf(
                        "type" to "connectionState",
                        "state" to "connecting",
                        "status" to mapOf("connected" to false, "device" to connectingDevice),
                    ),
                )
                // Default 12 s. On expiry the pending call gets BLE_CONNECT_TIMEOUT before
                // cancelConnect clears it; cancelConnect replies only for reason replaced, so the
                // call is not answered twice.
                val timeoutMs = (payload["timeoutMs"] as? Number)?.toLong() ?: 12_000L
                connectTimeout = Runnable {
                    Log.w(TAG, "[CONNECT] timed out deviceId=$deviceId")
                    connectResult?.error("BLE_CONNECT_TIMEOUT", "BLE connect timed out", mapOf("deviceId" to deviceId))
                    cancelConnect("timeout")
                    emitDisconnected(connectingDevice)
                }.also {
                    handler.postDelayed(it, timeoutMs)
                }
                // If connect throws at once, the timeout is removed and connectResult is cleared
                // without a reply, and then this call is answered directly with
                // BLE_CONNECT_FAILED.
                runCatching { bleClient.connect(deviceId) }
                    .onFailure {
                        Log.e(TAG, "[CONNECT] connect failed to start", it)
                        cancelConnect("failed")
                        result.error("BLE_CONNECT_FAILED", it.message ?: "BLE connect failed", mapOf("deviceId" to deviceId))
                        emitDisconnected(connectingDevice)
                    }
            }
            "disconnect" -> {
                disconnect()
                result.success(mapOf("disconnected" to true))
            }
            "getConnectionStatus" -> {
                val device = connectedDevice
                // With no connected device the status is a minimal map; otherwise it is the full
                // connectionStatus map with connected=true.
                result.success(mapOf("status" to if (device == null) mapOf("connected" to false, "device" to null) else connectionStatus(device, true)))
            }
            "startSweep" -> {
                // A sweep needs both a live GATT handle and a completed connect; a stop still
                // being confirmed refuses the start, and a start or sweep already under way is
                // reported as success with alreadyRunning.
                if (bleClient.gatt == null || connectedDevice == null) {
                    result.error("BLE_NOT_CONNECTED", "No ultrasonic BLE device connected", null)
                    return
                }
                if (stopInProgress) {
                    result.error("STOP_IN_PROGRESS", "Stop command is still being confirmed", null)
                    return
                }
                if (sweeping || sweepStarting) {
                    result.success(mapOf("started" to true, "alreadyRunning" to true))
                    return
                }
                val payload = argumentsOf(call)
                // fullWave and fullWavePositioning select WaveChannel.FULL; any other or missing
                // mode falls back to SINGLE.
                val mode = when (payload["mode"]?.toString()) {
                    "fullWave", "fullWavePositioning" -> WaveChannel.FULL
                    else -> WaveChannel.SINGLE
                }
                val channelId = (payload["channel"] as? Number)?.toInt() ?: 1
                // as? binds tighter than !=, so only an explicit false skips the parameter step: a
                // missing or non-Boolean value gives null != false, which is true.
                val applyParamsBeforeStart = payload["applyParamsBeforeStart"] as? Boolean != false
                val approximateTotalLengthMm = (payload["approximateTotalLengthMm"] as? Number)?.toDouble()
                // May be null; applySweepParams then uses its built-in defaults.
                val parameters = parseSweepParams(payload["parameters"] as? Map<*, *>)
                sweepMode = mode
                // Set before launching so the guard above treats the start as running while the
                // coroutine is still sending parameters.
                sweepStarting = true
                sweepStartedAt = SystemClock.elapsedRealtime()
                firstFrameLogged = false
                scope.launch {
                    // Short-circuits: with the parameter step enabled and failing, the START frame
                    // is never written and started stays false. applySweepParams releases
                    // commandMutex before the START frame takes it again.
                    val paramsApplied = !applyParamsBeforeStart || applySweepParams(parameters, approximateTotalLengthMm)
                    val started = paramsApplied && commandMutex.withLock {
                        // The START payload is two bytes: the channel id and the ordinal of the
                        // chosen WaveChannel.
                        val frame = ParseResult.encodeFrame(1, 2, byteArrayOf(channelId.toByte(), mode.ordinal.toByte()))
                        sendCommandAwaitAck(frame, 5_000L, "START_SWEEP")
                    }
                    // sweeping mirrors the ack outcome and sweepStarting is cleared either way;
                    // wave collection begins only after the device acknowledged START.
                    sweeping = started
                    sweepStarting = false
                    if (started) {
                        startWaveCollection()
                    }
                    withContext(Dispatchers.Main) {
                        result.success(mapOf("started" to started))
                    }
                }
            }
            "stopSweep" -> {
                // Runs the acknowledged stop off the main thread; stopped is false when nothing
                // was running or every attempt failed.
                scope.launch {
                    val stopped = stopSweepSequence()
                    withContext(Dispatchers.Main) {
                        result.success(mapOf("stopped" to stopped))
                    }
                }
            }
            "setSamplingRate" -> {
                if (bleClient.gatt == null || connectedDevice == null) {
                    result.error("BLE_NOT_CONNECTED", "No ultrasonic BLE device connected", null)
                    return
                }
                // The sampling rate cannot be changed while a stop is being confirmed or a start
                // is in flight.
                if (stopInProgress || sweepStarting) {
                    result.error("CONTROL_BUSY", "Ultrasonic control command is busy", null)
                    return
                }
                val payload = argumentsOf(call)
                // Unsupported rates are replaced, so 5000 becomes 1000.
                val effectiveRate = normalizeSamplingRate((payload["samplingRate"] as? Number)?.toInt())
                // The default window depends on the normalized rate: 14 at 10000, 16 otherwise;
                // any value is clamped to 1..40, so 0 becomes 1 and 64 becomes 40.
                val windowWidth = ((payload["windowWidth"] as? Number)?.toInt()
                    ?: if (effectiveRate == 10000) 14 else 16).coerceIn(1, 40)
                scope.launch(Dispatchers.IO) {
                    // applied is true only when samplingConfigJob hands a non-null value to the
                    // Reporter; only then is the new rate kept and persisted, otherwise the
                    // reply's samplingRate is still the previous rate.
                    samplingConfigJob(windowWidth, effectiveRate, Reporter { reported ->
                        val applied = reported != null
                        if (applied) {
                            samplingRate = effectiveRate
                            preferences.edit().putInt("sampling_rate_raw", effectiveRate).apply()
                        }
                        result.success(mapOf("applied" to applied, "samplingRate" to samplingRate, "windowWidth" to windowWidth))
                    })
                }
            }
            "readSamplingRate" -> {
                // Reads the value at offset 14 of the read reply; the parsed value is normalized
                // and stored, so an unsupported reported rate is kept as 1000.
                sendReadCommand(
                    14,
                    ParseResult.encodeFrame(1, 34, byteArrayOf()),
                    "READ_SAMPLING_RATE",
                    { value ->
                        samplingRate = normalizeSamplingRate(value)
                        mapOf("samplingRate" to samplingRate)
                    },
                    result,
                )
            }
            "setAverageWindow" -> {
                if (bleClient.gatt == null || connectedDevice == null) {
                    result.error("BLE_NOT_CONNECTED", "No ultrasonic BLE device connected", null)
                    return
                }
                if (stopInProgress || sweepStarting) {
                    result.error("CONTROL_BUSY", "Ultrasonic control command is busy", null)
                    return
                }
                val requested = (argumentsOf(call)["averageWindow"] as? Number)?.toInt() ?: 8
                // Rounds up to a power of two between 2 and 128: 1 gives 2, 3 gives 4, 8 stays 8,
                // 100 gives 128 and 500 stops at 128; zero or a negative value gives 0. A missing
                // argument means 8.
                val effectiveWindow = when {
                    requested <= 0 -> 0
                    else -> {
                        var next = 2
                        while (next < requested && next < 128) next *= 2
                        if (next > 128) 128 else next
                    }
                }
                scope.launch(Dispatchers.IO) {
                    averageWindowJob(effectiveWindow, Reporter { applied ->
                        result.success(mapOf("applied" to applied, "averageWindow" to effectiveWindow))
                    })
                }
            }
            "readAverageWindow" -> {
                // Same read frame as readSamplingRate; only the offset into the reply differs.
                sendReadCommand(
                    17,
                    ParseResult.encodeFrame(1, 34, byteArrayOf()),
                    "READ_AVERAGE_WINDOW",
                    { value -> mapOf("averageWindow" to value) },
                    result,
                )
            }
            "setMeasurementParameters" -> {
                if (bleClient.gatt == null || connectedDevice == null) {
                    result.error("BLE_NOT_CONNECTED", "No ultrasonic BLE device connected", null)
                    return
                }
                if (stopInProgress || sweepStarting) {
                    result.error("CONTROL_BUSY", "Ultrasonic control command is busy", null)
                    return
                }
                val payload = argumentsOf(call)
                val channelId = (payload["channel"] as? Number)?.toInt() ?: 1
                // All four parameter keys must be numbers, otherwise the call fails with
                // PARAM_INVALID; parseSweepParams clamps the values before they are sent.
                val parameters = parseSweepParams(payload["parameters"] as? Map<*, *>)
                if (parameters == null) {
                    result.error("PARAM_INVALID", "Measurement parameters are missing or invalid", null)
                    return
                }
                scope.launch(Dispatchers.IO) {
                    paramRequestJob(channelId, parameters, Reporter { applied ->
                        result.success(mapOf("applied" to applied))
                    })
                }
            }
            "refreshBatteryLevel" -> {
                // Without a connection this still succeeds, reporting connected=false together
                // with connectedDevice, which is non-null only when a device is set but its GATT
                // handle is gone.
                val device = connectedDevice
                if (device != null && bleClient.gatt != null) {
                    scope.launch(Dispatchers.IO) {
                        batteryRefreshJob(Reporter { status -> result.success(mapOf("status" to status)) })
                    }
                } else {
                    result.success(mapOf("status" to mapOf("connected" to false, "device" to device)))
                }
            }
            "openBluetoothSettings" -> {
                val intent = Intent("android.settings.BLUETOOTH_SETTINGS")
                // startActivity throws when, for example, no activity handles the intent; that is
                // reported as opened=false.
                val opened = runCatching {
                    activity.startActivity(intent)
                }.isSuccess
                result.success(mapOf("opened" to opened))
            }
            "getProtocolInfo" -> {
                // Fixed description; supportedFeatures does not depend on the connected device.
                result.success(
                    mapOf(
                        "protocolVersion" to 1,
                        "bridgeVersion" to "0.2.0-real-ble-scan",
                        "supportedFeatures" to listOf(
                            "bleState",
                            "permissions",
                            "scan",
                            "connect",
                            "singleWave",
                            "fullWave",
                            "deviceParams",
                            "systemParams",
                            "battery",
                            "liveMeasurementParams",
                        ),
                    ),
                )
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Runs on the main thread through post. The pending connect result is captured before
     * cancelConnect clears it and is answered after the connected event, so Dart listeners see the
     * event before the call completes. Any earlier poll is cancelled without clearing the battery
     * level before a new poll starts.
     */
    internal fun handleBleConnected(deviceId: String) {
        handler.post {
            val device = scanResults[deviceId] ?: buildDeviceInfo(deviceId, "", null, true)
            connectedDevice = device
            rememberDevice(deviceId)
            val pending = connectResult
            cancelConnect("connected")
            val status = connectionStatus(device, true)
            connectionEvents.send(
                mapOf(
                    "type" to "connectionState",
                    "state" to "connected",
                    "status" to status,
                ),
            )
            pending?.success(mapOf("connected" to true, "status" to status))
            stopBatteryPolling(false)
            pollJob = scope.launch(Dispatchers.IO) {
                batteryPollJob()
            }
        }
    }

    /**
     * Called directly from the transport callback, not posted. It resets all sweep flags and stops
     * wave collection, answers a still-pending connect with BLE_DISCONNECTED before cancelConnect
     * clears it, and emits disconnected with the device that was connected, which is null if the
     * link dropped before connecting.
     */
    internal fun handleBleDisconnected() {
        val device = connectedDevice
        sweeping = false
        sweepStarting = false
        stopInProgress = false
        waveJob?.cancel()
        waveJob = null
        connectedDevice = null
        connectResult?.error("BLE_DISCONNECTED", "BLE disconnected before connection completed", null)
        cancelConnect("disconnected")
        connectionEvents.send(
            mapOf(
                "type" to "connectionState",
                "state" to "disconnected",
                "status" to mapOf("connected" to false, "device" to device),
            ),
        )
    }

    internal fun handleScanResult(device: BleDevice) {
        handler.post {
            // The entry for the remembered address is flagged lastConnected; a missing name
            // becomes an empty string.
            val info = buildDeviceInfo(device.mac, device.name ?: "", device.rssi, device.mac == rememberedDeviceId)
            scanResults[device.mac] = info
            scanEvents.send(mapOf("type" to "deviceFound", "device" to info))
        }
    }

    internal fun handleBleError(code: Int, message: String) {
        emitError("BLE_ERROR", message, mapOf("errorCode" to code))
    }

    /**
     * Polls every 12 ms for at most 350 ms so that the next write lands just after a frame. A
     * frame newer than the baseline means one just arrived, so it waits 24 ms more and returns; no
     * frame ever, or none for over 750 ms, means the stream is quiet and it returns at once.
     * Otherwise it gives up after about 350 ms.
     */
    suspend fun waitForWaveGap(tag: String) {
        val start = SystemClock.elapsedRealtime()
        val baseline = lastFrameTime
        var observedNewFrame = false
        while (SystemClock.elapsedRealtime() - start < 350L) {
            val lastFrame = lastFrameTime
            if (lastFrame > baseline) {
                delay(24L)
                observedNewFrame = true
                break
            }
            if (lastFrame <= 0L || SystemClock.elapsedRealtime() - lastFrame > 750L) {
                break
            }
            delay(12L)
        }
        Log.d(TAG, "[$tag] wave gap wait elapsed=${SystemClock.elapsedRealtime() - start}ms observedNewFrame=$observedNewFrame ${statusLine()}")
    }

    /**
     * Returns a percentage, or null when not connected, when the read frame cannot be written,
     * when no matching reply comes within 2 s, when the payload is short, or when the voltage is
     * outside 0..8000. The waiter starts UNDISPATCHED before the write, so a fast reply is not
     * missed.
     */
    suspend fun readBatteryLevel(): Int? {
        val queuedAt = SystemClock.elapsedRealtime()
        Log.d(TAG, "[BATTERY] read queued ${describeState(queuedAt)}")
        return commandMutex.withLock {
            val startAt = SystemClock.elapsedRealtime()
            Log.d(TAG, "[BATTERY] mutex acquired wait=${startAt - queuedAt}${describeState(startAt)}")
            val device = connectedDevice
            if (device == null || bleClient.gatt == null) {
                null
            } else {
                val response = scope.async(start = CoroutineStart.UNDISPATCHED) {
                    // Only the reply of the battery register (00 13, at least one value) is taken,
                    // as HeaderPredicate checks it; other read replies may still be arriving.
                    withTimeoutOrNull(2_000L) {
                        responseFrames.first {
                            it.command == 0xA2 && it.payload.size >= 5 && (it.payload[0].toInt() and 0xFF) == 0 &&
                                (it.payload[1].toInt() and 0xFF) == 0x13 && (it.payload[2].toInt() and 0xFF) >= 1
                        }
                    }
                }
                val sent = bleClient.writeFrame(ParseResult.encodeFrame(1, 34, byteArrayOf()))
                if (!sent) {
                    Log.w(TAG, "[BATTERY] read command write failed ${statusLine()}")
                    // Without this cancel the waiter would sit until its 2 s timeout.
                    response.cancel()
                    null
                } else {
                    // await gives null on timeout, and the next check turns that into a null
                    // result.
                    val payload = response.await()?.payload
                    if (payload == null || payload.size < 5) {
                        null
                    } else {
                        // Little-endian voltage from payload bytes 3 and 4.
                        val voltage = (payload[3].toInt() and 0xFF) or ((payload[4].toInt() and 0xFF) shl 8)
                        if (voltage !in 0..8_000) {
                            null
                        } else {
                            // Linear scale from 2800 to 4200: 3500 gives (700 / 1400) * 100 = 50;
                            // 4300 gives 107, clamped to 100; 2500 gives a negative value, clamped
                            // to 0.
                            val percent = (((voltage - 2_800) / 1_400.0) * 100.0).toInt().coerceIn(0, 100)
                            Log.d(TAG, "[BATTERY] device=${device[""]} voltage=${voltage}mV percentage=$percent ${statusLine()}")
                            percent
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing while a wave job is active, so a second start does not double the collectors.
     * Otherwise the frame history is cleared and two children are launched under one job, one for
     * each wave channel, so cancelling waveJob stops both.
     */
    private fun startWaveCollection() {
        val job = waveJob
        if (job != null && !job.isCompleted) return
        sampleBuffer.clearFrames()
        Log.d(TAG, "[WAVE] collection started mode=$sweepMode")
        waveJob = scope.launch(Dispatchers.Default) {
            launch {
                protocol.singleWaveChannel.receiveAsFlow()
                    .catch { error ->
                        Log.e(TAG, "[WAVE] single-wave stream error", error)
                        // catch reports an upstream error and then lets the flow complete, so that
                        // channel's collection ends while the other child keeps running.
                        emitError("WAVE_PARSE_ERROR", error.message ?: "Single wave parse error", null)
                    }
                    .collect(WaveFrameCollector(this@UltrasonicBridge, 1))
            }
            launch {
                protocol.cycleChannel.receiveAsFlow()
                    .catch { error ->
                        Log.e(TAG, "[WAVE] full-wave stream error", error)
                        emitError("WAVE_PARSE_ERROR", error.message ?: "Full wave parse error", null)
                    }
                    .collect(WaveFrameCollector(this@UltrasonicBridge, 2))
            }
        }
    }

    private fun sendReadCommand(
        offset: Int,
        frame: ByteArray,
        tag: String,
        parse: (Int) -> Any?,
        result: MethodChannel.Result,
    ) {
        // When not connected the call is answered at once with BLE_NOT_CONNECTED; otherwise the
        // reply comes from registerReadJob through the Reporter that wraps result.success.
        if (bleClient.gatt != null && connectedDevice != null) {
            scope.launch(Dispatchers.IO) {
                readInProgress = true
                try {
                    Log.d(TAG, "[$tag] read begin ${statusLine()}")
                    registerReadJob(frame, offset, tag, Reporter(result::success), parse)
                } finally {
                    readInProgress = false
                }
            }
            return
        }
        result.error("BLE_NOT_CONNECTED", "No ultrasonic BLE device connected", null)
    }

    /**
     * Holds commandMutex for the whole sequence: device parameters, then sampling rate, each
     * needing an ack within 5 s; a missing ack returns false and stops the sequence. The final
     * read-back is best effort: a failed write or a timeout still returns true.
     */
    suspend fun applySweepParams(parameters: MeasurementParameters?, approximateTotalLengthMm: Double?): Boolean =
        commandMutex.withLock {
            // Defaults in the same positional order that parseSweepParams uses: positive pulse 2,
            // negative pulse 0, window width 10, gain 9.
            val parameters = parameters ?: MeasurementParameters(2, 0, 10, 9)
            // Round-trip time in microseconds over the given length at 5890 m/s.
            val stopTimeUs = approximateTotalLengthMm?.takeIf { it > 0.0 }?.let {
                (it / 1000.0 * 2.0 / 5890.0 * 1E06).toInt()
            } ?: 100
            val params = DeviceParameterSet(
                stopTimeUs,
                parameters.windowWidth,
                parameters.positivePulse,
                parameters.negativePulse,
                parameters.gain,
            )
            Log.d(TAG, "[SWEEP] applying device params: $params")
            val writeParams = ParameterFrameEncoder.encodeParameterFrame(params)
            if (!sendCommandAwaitAck(writeParams, 5_000L, "SWEEP_DEVICE_PARAMS")) {
                return@withLock false
            }
            Log.d(TAG, "[SWEEP] applying sampling rate: $samplingRate")
            // The rate is sent little-endian after three fixed bytes, so 1000 becomes E8 03 and
            // 10000 becomes 10 27.
            val rate = samplingRate
            val rateBytes = byteArrayOf(
                (rate and 0xFF).toByte(),
                ((rate ushr 8) and 0xFF).toByte(),
            )
            val data = ByteArray(5)
            data[0] = 0
            data[1] = 14
            data[2] = 1
            System.arraycopy(rateBytes, 0, data, 3, 2)
            val frame = ParseResult.encodeFrame(1, 33, data)
            if (!sendCommandAwaitAck(frame, 5_000L, "SWEEP_SAMPLING_RATE")) {
                return@withLock false
            }
            // Subscribes before the read frame is written; any 0xA2 frame within 2 s counts as the
            // read-back.
            val readBack = scope.async(start = CoroutineStart.UNDISPATCHED) {
                runCatching {
                    withTimeout(2_000L) { responseFrames.first { it.command == 0xA2 } }
                }
            }
            if (!bleClient.writeFrame(ParseResult.encodeFrame(1, 34, byteArrayOf()))) {
                readBack.cancel()
                Log.w(TAG, "[SWEEP] parameter read-back command write failed")
                return@withLock true
            }
            runCatching { readBack.await().getOrThrow() }
                .onSuccess { Log.d(TAG, "[SWEEP] parameter read-back confirmed") }
                .onFailure { Log.w(TAG, "[SWEEP] parameter read-back timed out, continuing") }
            true
        }

    /**
     * Builds a nine-byte payload: channel, two fixed bytes, window width little-endian, a fixed
     * 0x28, the pulse byte, and gain little-endian. It takes no commandMutex itself. A first ack
     * wait of 900 ms is followed, on a miss, by waitForWaveGap and one more try with 1.2 s.
     */
    suspend fun sendLiveParams(requestId: Int, channel: Int, parameters: MeasurementParameters): Boolean {
        val header1 = byteArrayOf(
            (parameters.windowWidth and 0xFF).toByte(),
            ((parameters.windowWidth ushr 8) and 0xFF).toByte(),
        )
        // positivePulse fills the high nibble and negativePulse the low one; parseSweepParams
        // clamps both to 0..15 so they fit, so 2 and 0 give 0x20.
        val header2 = byteArrayOf(
            40.toByte(), // 0x28
            ((parameters.positivePulse shl 4) or parameters.negativePulse).toByte(),
        )
        val header3 = byteArrayOf(
            (parameters.gain and 0xFF).toByte(),
            ((parameters.gain ushr 8) and 0xFF).toByte(),
        )
        val merged = ByteArray(header1.size + header2.size + header3.size).apply {
            System.arraycopy(header1, 0, this, 0, header1.size)
            System.arraycopy(header2, 0, this, header1.size, header2.size)
            System.arraycopy(header3, 0, this, header1.size + header2.size, header3.size)
        }
        val payload = ByteArray(merged.size + 3).apply {
            this[0] = channel.toByte()
            this[1] = 0x02
            this[2] = 0x03
            System.arraycopy(merged, 0, this, 3, merged.size)
        }
        val frame = ParseResult.encodeFrame(1, 33, payload)
        Log.d(TAG, "[PARAM#$requestId] applying live params channel=$channel params=$parameters")
        if (sendCommandAwaitAck(frame, 900L, "PARAM#$requestId")) return true
        Log.w(TAG, "[PARAM#$requestId] first attempt missed ack, retrying after wave gap ${statusLine()}")
        waitForWaveGap("PARAM#$requestId")
        return sendCommandAwaitAck(frame, 1_200L, "PARAM#$requestId")
    }

    /**
     * Every command here waits for the same ack 0xA1, so the first 0xA1 frame within timeoutMs
     * counts no matter which command it answers; holding commandMutex around the call keeps only
     * one command waiting. The waiter subscribes before the write, and a failed or throwing write
     * cancels it and returns false without waiting.
     */
    internal suspend fun sendCommandAwaitAck(frame: ByteArray, timeoutMs: Long, tag: String): Boolean {
        val queuedAt = SystemClock.elapsedRealtime()
        Log.d(TAG, "[$tag] write begin expectedAck=0x${EXPECTED_ACK.toString(16)} bytes=${frame.size} ${describeState(queuedAt)}")
        val ack = scope.async(start = CoroutineStart.UNDISPATCHED) { awaitAck(EXPECTED_ACK, timeoutMs, tag) }
        val written = runCatching { bleClient.writeFrame(frame) }
        written.exceptionOrNull()?.let { error ->
            Log.w(TAG, "[$tag] command write failed while waiting for ack=0x${EXPECTED_ACK.toString(16)} ${statusLine()}", error)
        }
        val result = written.getOrDefault(false)
        val finishedAt = SystemClock.elapsedRealtime()
        Log.d(TAG, "[$tag] write result=$result elapsed=${finishedAt - queuedAt}${statusLine()}")
        if (!result) {
            ack.cancel()
            return false
        }
        return ack.await()
    }

    /**
     * Returns true when a frame with the given command arrives within timeoutMs; the timeout
     * exception is caught by runCatching and gives false. Every frame seen meanwhile is counted
     * per command for the log, for example stats={0xa2=3, 0xa1=1}.
     */
    suspend fun awaitAck(command: Int, timeoutMs: Long, tag: String): Boolean {
        val startedAt = SystemClock.elapsedRealtime()
        val seen = linkedMapOf<String, Int>()
        var responses = 0
        val matched = runCatching {
            withTimeout(timeoutMs) {
                responseFrames.first { frame ->
                    responses += 1
                    val key = "0x" + frame.command.toString(16)
                    seen[key] = (seen[key] ?: 0) + 1
                    frame.command == command
                }
            }
        }
        if (matched.isSuccess) {
            Log.d(TAG, "[$tag] ack matched command=0x${command.toString(16)} elapsed=${SystemClock.elapsedRealtime() - startedAt}ms responses=$responses stats=${formatStats(seen)} ${statusLine()}")
        }
        matched.exceptionOrNull()?.let { error ->
            val elapsed = SystemClock.elapsedRealtime() - startedAt
            Log.w(TAG, "[$tag] wait ack command=0x${command.toString(16)} failed elapsed=${elapsed}ms responses=$responses stats=${formatStats(seen)} ${statusLine()}", error)
        }
        return matched.isSuccess
    }

    /** Waits up to 2 seconds for the 0xA2 read reply that carries [registerId]; null when none comes. */
    internal suspend fun awaitRegisterValue(registerId: Int, commandName: String): ProtocolFrame? {
        val startedAt = SystemClock.elapsedRealtime()
        val frame = withTimeoutOrNull(2_000L) {
            // Matches on payload byte 1 only; the flow has no replay, so this wait must be
            // subscribed before the read frame is written or a quick reply is lost.
            responseFrames.first { it.command == 0xA2 && it.payload.size >= 2 && (it.payload[1].toInt() and 0xFF) == registerId }
        }
        if (frame == null) {
            Log.w(TAG, "[$commandName] no reply for register=$registerId elapsed=${SystemClock.elapsedRealtime() - startedAt} ${statusLine()}")
        }
        return frame
    }

    /**
     * Prunes and counts under the frameTimes lock so that the count covers only the last second;
     * the other fields are read without a lock.
     */
    internal fun describeState(now: Long): String {
        var recent: Int
        synchronized(frameTimes) {
            pruneFrameTimes(now)
            recent = frameTimes.size
        }
        val lastFrameAge = if (lastFrameTime <= 0) "none" else "${now - lastFrameTime}"
        return "sweeping=$sweeping sweepStarting=$sweepStarting mode=$sweepMode" +
            "$recent lastFrameAge=$lastFrameAge commandMutexLocked=${commandMutex.isLocked}"
    }

    fun statusLine(): String = describeState(SystemClock.elapsedRealtime())

    /**
     * Handles one decoded frame with its header values and samples: it updates the rolling SNR
     * estimate, logs the first frame after a start and then every 30th sequence number, and sends
     * one waveFrame event.
     */
    fun onWaveFrame(channelId: Int, waveStartPositionUs: Int, temperature: Int, samples: ShortArray, mode: WaveChannel) {
        frameSequence += 1
        val sampleCount = samples.size
        // Copied to an IntArray for the event map.
        val rawSamples = IntArray(sampleCount) { samples[it].toInt() }

        // Keeps the last 8 frame estimates; at least 4 valid ones are needed for an SNR value.
        val estimate = synchronized(sampleBuffer) {
            @Suppress("UNCHECKED_CAST")
            val frames = sampleBuffer.extra as ArrayDeque<FrameEstimate>
            frames.addLast(sampleBuffer.analyze(samples))
            while (frames.size > 8) {
                frames.removeFirst()
            }
            // A frame counts as valid only when its SNR, signal power and noise power are all
            // finite. With at least 4 valid frames, signal and noise powers are averaged over them
            // before conversion to decibels, and noiseRms is the square root of the mean noise
            // power.
            val valid = frames.filter { frame ->
                frame.snrDb?.isFinite() == true &&
                    frame.signalPower?.isFinite() == true &&
                    frame.noisePower?.isFinite() == true
            }
            var computed: SnrEstimate? = null
            if (valid.size >= 4) {
                val signal = valid.mapNotNull { it.signalPower }.toDoubleArray().average()
                val noise = valid.mapNotNull { it.noisePower }.toDoubleArray().average()
                val snr = WaveCycle.toDecibels(signal, noise)
                if (snr != null) {
                    computed = SnrEstimate(EstimateStatus.VALID, snr, Math.sqrt(noise), null, valid.size, frames.size)
                }
            }
            // Fallback when fewer than 4 frames are valid or toDecibels gives null: ESTIMATING
            // with collecting_frames while fewer than 8 frames are held, INVALID with the most
            // frequent error once 8 are held. For example, 5 frames with 3 valid is ESTIMATING,
            // and 8 frames with 3 valid is INVALID.
            computed ?: run {
                val collecting = frames.size < 8
                SnrEstimate(
                    if (collecting) EstimateStatus.ESTIMATING else EstimateStatus.INVALID,
                    null,
                    null,
                    if (collecting) "collecting_frames" else sampleBuffer.mostFrequentError(),
                    valid.size,
                    frames.size,
                )
            }
        }

        if (!firstFrameLogged) {
            firstFrameLogged = true
            val elapsed = if (sweepStartedAt > 0L) SystemClock.elapsedRealtime() - sweepStartedAt else -1L
            Log.d(
                TAG,
                "[WAVE] first frame ready mode=$mode seq=$frameSequence samples=$sampleCount snrStatus=${estimate.status.wireValue}" +
                    "${estimate.snrDb} reason=${estimate.reason} validFrames=${estimate.validFrameCount}/${estimate.frameCount} elapsed=$elapsed",
            )
        } else {
            // frameSequence is not reset per sweep, so this logs every 30th frame counted across
            // all sweeps.
            if (frameSequence % 30 == 0) {
                Log.d(
                    TAG,
                    "[WAVE] frame ready mode=$mode seq=$frameSequence samples=$sampleCount snrStatus=${estimate.status.wireValue}" +
                        "${estimate.snrDb} reason=${estimate.reason} validFrames=${estimate.validFrameCount}/${estimate.frameCount}",
                )
            }
        }
        // Sample timing is fixed at 8 MHz, which is 1e9 / 8e6 = 125 ns per sample; temperature
        // arrives in hundredths, so 2350 is sent as 23.5.
        val waveFramePayload = mapOf(
            "sequenceId" to frameSequence,
            "channelId" to channelId,
            "sampleRateHz" to 8_000_000,
            "sampleIntervalNs" to 125.0,
            "waveStartPositionUs" to waveStartPositionUs,
            "temperature" to temperature,
            "temperatureCelsius" to temperature / 100.0,
            "signalQuality" to estimate.snrDb,
            "" to estimate.snrDb,
            "snrStatus" to estimate.status.wireValue,
            "snrReason" to estimate.reason,
            "snrValidFrameCount" to estimate.validFrameCount,
            "snrFrameCount" to estimate.frameCount,
            "snrMethodVersion" to estimate.methodVersion,
            "noiseLevel" to estimate.noiseRms,
            "rawSamples" to rawSamples,
            "sweepMode" to mode.channelValue,
            "timestampMs" to System.currentTimeMillis(),
        )
        waveEvents.send(mapOf("type" to "waveFrame", "frame" to waveFramePayload))
    }

    /**
     * Does nothing without a connected device. Otherwise it replaces connectedDevice with a copy
     * carrying the new level, updates the matching scan entry the same way, and re-emits the
     * connection state, chosen by whether a GATT handle still exists.
     */
    internal fun emitBatteryUpdate(batteryLevel: Int?) {
        val device = connectedDevice ?: return
        val current = device.toMutableMap()
        current["batteryLevel"] = batteryLevel
        connectedDevice = current
        (current[""]?.toString())?.let { id ->
            scanResults[id]?.toMutableMap()?.apply {
                put("batteryLevel", batteryLevel)
            }?.let {
                scanResults[id] = it
            }
        }
        val connected = bleClient.gatt != null
        val state = if (connected) "connected" else "disconnected"
        connectionEvents.send(
            mapOf(
                "type" to "connectionState",
                "state" to state,
                "status" to connectionStatus(current, connected),
            ),
        )
    }

    /**
     * Null when the map is missing or any of the four keys is absent or not a number. Values are
     * clamped: pulses to 0..15, window width to 1..40 and gain to 1..47, so gain 60 becomes 47 and
     * windowWidth 0 becomes 1.
     */
    private fun parseSweepParams(parameters: Map<*, *>?): MeasurementParameters? {
        parameters ?: return null
        val positivePulse = (parameters["positivePulse"] as? Number)?.toInt() ?: return null
        val negativePulse = (parameters["negativePulse"] as? Number)?.toInt() ?: return null
        val windowWidth = (parameters["windowWidth"] as? Number)?.toInt() ?: return null
        val gain = (parameters["gain"] as? Number)?.toInt() ?: return null
        return MeasurementParameters(
            positivePulse.coerceIn(0, 15),
            negativePulse.coerceIn(0, 15),
            windowWidth.coerceIn(1, 40),
            gain.coerceIn(1, 47),
        )
    }

    /**
     * Sends the stop frame up to STOP_RETRIES times without commandMutex, so it can go out while
     * another command holds the lock. With nothing running or no GATT, local state is reset and
     * false is returned. stopInProgress blocks start and set calls until the finally block clears
     * it.
     */
    suspend fun stopSweepSequence(): Boolean {
        val stopId = commandCounter.incrementAndGet()
        val startedAt = SystemClock.elapsedRealtime()
        val shouldSend = bleClient.gatt != null && (sweeping || sweepStarting)
        Log.d(TAG, "[STOP#$stopId] request shouldSend=$shouldSend ${describeState(startedAt)}")
        if (!shouldSend) {
            stopSweepCommand(false)
            Log.d(TAG, "[STOP#$stopId] stop skipped, not running")
            return false
        }
        stopInProgress = true
        try {
            var wrote = false
            var attempts = 0
            while (attempts < STOP_RETRIES) {
                attempts += 1
                // Later attempts first wait for a gap in the wave stream.
                if (attempts > 1) waitForWaveGap("STOP#$stopId$attempts")
                val attempt = attempts
                // Listens for the 0x81 stop ack, not EXPECTED_ACK, and subscribes before the
                // write.
                val ack = scope.async(start = CoroutineStart.UNDISPATCHED) { awaitAck(0x81, 1_200L, "STOP#$stopId/$attempt") }
                val writeStartedAt = SystemClock.elapsedRealtime()
                val mutexLocked = commandMutex.isLocked
                Log.d(TAG, "[STOP#$stopId] write begin attempt=$attempts commandMutexLocked=$mutexLocked ${describeState(writeStartedAt)}")
                val written = runCatching { bleClient.writeFrame(ParseResult.encodeFrame(1, 1, ByteArray(0))) }
                written.exceptionOrNull()?.let { error ->
                    Log.w(TAG, "[STOP#$stopId] stop command failed attempt=$attempts ${statusLine()}", error)
                }
                val ok = written.getOrDefault(false)
                wrote = wrote || ok
                Log.d(TAG, "[STOP#$stopId] write result=$ok attempt=$attempts elapsed=${SystemClock.elapsedRealtime() - writeStartedAt}${statusLine()}")
                // Local sweep state is cleared after every write attempt, whatever the outcome, so
                // wave collection stops even if the device never confirms.
                sweepStarting = false
                sweeping = false
                firstFrameLogged = false
                waveJob?.cancel()
                waveJob = null
                if (ok) {
                    if (ack.await()) {
                        Log.d(
                            TAG,
                            "[STOP#$stopId] stop acknowledged=true attempt=$attempts totalElapsed=${SystemClock.elapsedRealtime() - startedAt}${statusLine()}",
                        )
                        return true
                    }
                } else {
                    ack.cancel()
                }
                // Without an ack, a stream with no frame ever or none for 750 ms counts as
                // stopped; otherwise the loop tries again.
                val now = SystemClock.elapsedRealtime()
                val lastFrame = lastFrameTime
                if (lastFrame <= 0L || now - lastFrame >= 750L) {
                    Log.d(
                        TAG,
                        "[STOP#$stopId] stop accepted by wave quiet attempt=$attempts totalElapsed=${SystemClock.elapsedRealtime() - startedAt}${statusLine()}",
                    )
                    return true
                }
            }
            Log.w(
                TAG,
                "[STOP#$stopId] stop failed after attempts=3 wrote=$wrote totalElapsed=${SystemClock.elapsedRealtime() - startedAt}${statusLine()}",
            )
            return false
        } finally {
            stopInProgress = false
        }
    }

    /**
     * A null or an unsupported value such as 5000 yields 1000.
     */
    private fun normalizeSamplingRate(rate: Int?): Int =
        rate?.takeIf { it == 100 || it == 1000 || it == 10000 } ?: 1000

    /**
     * Accepts arguments either as the map itself or wrapped under payload; non-map arguments give
     * an empty map, so every default applies.
     */
    private fun argumentsOf(call: MethodCall): Map<*, *> {
        val arguments = call.arguments as? Map<*, *> ?: return emptyMap<String, Any?>()
        return arguments["payload"] as? Map<*, *> ?: arguments
    }

    /**
     * Orders entries by count, highest first.
     */
    fun formatStats(stats: Map<String, Int>): String {
        if (stats.isEmpty()) return "{}"
        return stats.entries
            .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value })
            .joinToString(prefix = "{", postfix = "}") { "${it.key}=${it.value}" }
    }

    /**
     * Null clears both the field and the stored preference; apply writes asynchronously.
     */
    internal fun rememberDevice(deviceId: String?) {
        rememberedDeviceId = deviceId
        preferences.edit().also { editor ->
            if (deviceId == null) {
                editor.remove("remembered_device_id")
            } else {
                editor.putString("remembered_device_id", deviceId)
            }
        }.apply()
    }

    /**
     * bluetoothEnabled and permissionGranted are reported as true and temperature as null,
     * whatever the adapter state; battery and rssi come from the device map.
     */
    internal fun connectionStatus(device: Map<String, Any?>, connected: Boolean): Map<String, Any?> {
        return mapOf(
            "connected" to connected,
            "device" to device,
            "batteryLevel" to device["batteryLevel"],
            "temperature" to null,
            "rssi" to device["rssi"],
            "" to bleClient.mtu,
            "bluetoothEnabled" to true,
            "permissionGranted" to true,
            "timestampMs" to System.currentTimeMillis(),
        )
    }

    /**
     * Removes the posted timeout and drops the pending connect. Only reason replaced answers it
     * here; other callers answer it before calling or leave it unanswered.
     */
    fun cancelConnect(reason: String) {
        connectTimeout?.let(handler::removeCallbacks)
        connectTimeout = null
        connectResult?.let {
            if (reason == "replaced") {
                it.error("BLE_CONNECT_REPLACED", "Another BLE connection was started", null)
            }
        }
        connectResult = null
    }

    /**
     * Removing the posted timeout keeps a manual stop from being followed by a second
     * scanFinished. Transport errors are ignored, so scanFinished is sent either way.
     */
    private fun stopScan(reason: String) {
        Log.d(TAG, "[SCAN] stopScan requested, reason=$reason")
        scanTimeout?.let(handler::removeCallbacks)
        scanTimeout = null
        runCatching { bleClient.stopScan() }
        scanEvents.send(mapOf("type" to "scanFinished", "reason" to reason))
    }

    /**
     * With clearBattery, listeners receive a connection event with a null battery level, but only
     * while a device is still set, because emitBatteryUpdate returns early otherwise.
     */
    private fun stopBatteryPolling(clearBattery: Boolean) {
        pollJob?.cancel()
        pollJob = null
        if (clearBattery) {
            emitBatteryUpdate(null)
        }
    }

    /**
     * Unlike stopSweepSequence, this writes the stop frame without waiting for an ack, and only
     * when sendCommand is true and GATT exists; local sweep state and wave collection are reset
     * either way.
     */
    fun stopSweepCommand(sendCommand: Boolean) {
        if (sendCommand && bleClient.gatt != null) {
            runCatching {
                bleClient.writeFrame(ParseResult.encodeFrame(1, 1, ByteArray(0)))
            }.onFailure { Log.w(TAG, "[SWEEP] stop command failed", it) }
        }
        sweepStarting = false
        sweeping = false
        firstFrameLogged = false
        waveJob?.cancel()
        waveJob = null
    }

    /**
     * Order matters: the battery level is cleared while connectedDevice is still set, so the
     * null-battery event goes out, and the stop frame is written before the transport disconnects.
     * The disconnected event carries the device that was connected.
     */
    private fun disconnect() {
        stopBatteryPolling(true)
        stopSweepCommand(true)
        cancelConnect("manual")
        runCatching { bleClient.disconnect() }
        val device = connectedDevice
        connectedDevice = null
        connectionEvents.send(
            mapOf(
                "type" to "connectionState",
                "state" to "disconnected",
                "status" to mapOf("connected" to false, "device" to device),
            ),
        )
    }

    /**
     * Reports disconnected without touching connectedDevice; used when a connect attempt times out
     * or fails to start.
     */
    private fun emitDisconnected(device: Map<String, Any?>?) {
        connectionEvents.send(
            mapOf(
                "type" to "connectionState",
                "state" to "disconnected",
                "status" to mapOf("connected" to false, "device" to device),
            ),
        )
    }

    /**
     * Drops timestamps older than 1 s from the head and stops at the first recent one, so entries
     * are expected in increasing time order; callers hold the frameTimes lock, as describeState
     * does.
     */
    fun pruneFrameTimes(now: Long) {
        while (frameTimes.isNotEmpty() && now - frameTimes.first() > 1_000L) {
            frameTimes.removeFirst()
        }
    }

    /**
     * Every error event carries code, message, details and a wall-clock timestamp.
     */
    fun emitError(code: String, message: String, details: Any?) {
        errorEvents.send(
            mapOf(
                "type" to "error",
                "code" to code,
                "message" to message,
                "details" to details,
                "timestampMs" to System.currentTimeMillis(),
            ),
        )
    }

    /**
     * The default argument rechecks permissions on each call; available is false when the device
     * has no Bluetooth adapter.
     */
    fun bluetoothState(missing: List<String> = missingPermissions()): Map<String, Any?> {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        return mapOf(
            "available" to (adapter != null),
            "bluetoothEnabled" to (adapter?.isEnabled == true),
            "permissionGranted" to missing.isEmpty(),
            "missingPermissions" to missing,
            "androidSdk" to Build.VERSION.SDK_INT,
        )
    }

    /**
     * From Android 12 (API 31), scanning and connecting need BLUETOOTH_SCAN and BLUETOOTH_CONNECT
     * in addition to fine location; older versions ask for fine location only. An empty list means
     * everything is granted.
     */
    private fun missingPermissions(): List<String> {
        val required = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION,
            )
        } else {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        return required.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
    }

    /**
     * displayId is the last five characters of the address, so AA:BB:CC:DD:EE:FF shows as EE:FF;
     * rssi defaults to -100, and batteryLevel stays null until a battery update.
     */
    internal fun buildDeviceInfo(address: String, name: String, rssi: Int?, lastConnected: Boolean): Map<String, Any?> =
        mapOf(
            "" to address,
            "displayId" to address.takeLast(5),
            "name" to name,
            "rssi" to (rssi ?: -100),
            "batteryLevel" to null,
            "lastConnected" to lastConnected,
            "connectable" to true,
        )

    /**
     * Channel names must match those used on the Dart side. EXPECTED_ACK is the ack that every
     * sendCommandAwaitAck waits for, and STOP_RETRIES bounds the stop loop.
     */
    private companion object {
        const val TAG = "UltrasonicBridge"
        const val METHOD_CHANNEL = "com.thingx.ultrasonic/methods"
        const val CONNECTION_EVENTS = "com.thingx.ultrasonic/device_events"
        const val SCAN_EVENTS = "com.thingx.ultrasonic/scan_events"
        const val WAVE_EVENTS = "com.thingx.ultrasonic/wave_events"
        const val ERROR_EVENTS = "com.thingx.ultrasonic/error_events"
        // Passed with requestPermissions so that the activity can match the resulting callback.
        const val PERMISSION_REQUEST_CODE = 7201
        const val EXPECTED_ACK = 0xA1
        const val STOP_RETRIES = 3
    }
}

/*
 * Acts as one single-argument callback whose behaviour is picked by kind: invoke casts p0, and
 * where needed the stored receiver, to the types that branch expects. Kind 0 reorders and trims a
 * mutable list of camera requests in place. Kinds 1 to 6 are short forwards to a detector factory,
 * a listener, an effect owner, a continuation or ObserverRegistry. Kind 7 and the default branch
 * share UltrasonicBridge state: the default branch fills scanResults from scan results, and kind 7
 * reads that map when a device connects.
 */
package app.bridge

import android.util.Log
import app.ble.BleDevice
import androidx.camera.camera2.pipe.compat.RequestCloseAll
import app.ultrasonic.batteryPollJob
import app.ultrasonic.UltrasonicBridge
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import camera.CameraId
import effects.ApplyValue
import effects.Effect
import effects.EffectOwner
import effects.LaunchWork
import effects.RunWork
import media.EventValue
import media.LastValueListener
import mlkit.DefaultDetectorOptions
import mlkit.DetectorFactory
import mlkit.DetectorOptions
import mlkit.MlKitContext
import registry.ObserverRegistry

/**
 * Every constructor argument except flags2 and kind goes to FunctionReferenceImpl. The receiver is
 * also kept here so that branches can cast it to their own type.
 */
class BridgeFunction(
    arity: Int,
    private val receiver: Any,
    ownerClass: Class<out Any>,
    name: String,
    signature: String,
    flags1: Int,
    flags2: Int,
    val kind: Int,
) : FunctionReferenceImpl(arity, receiver, ownerClass, name, signature, flags1), (Any?) -> Any? {
    /**
     * If p0 or receiver has the wrong type for the branch, the cast throws ClassCastException.
     * Kind 1 returns a detector and every other branch returns Unit.
     */
    override fun invoke(p0: Any?): Any? {
        return when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val requests = p0 as MutableList<CameraRequest>
                // Move every RequestClose request to the front, keeping their order.
                val moved = ArrayList<CameraRequest>()
                // Example: [Open A, Close X, Open B, Close Y] gives moved [X, Y], then [Open A,
                // Open B] after removeAll, then [X, Y, Open A, Open B] once Y and then X are each
                // inserted at index 0.
                for (request in requests) {
                    if (request is RequestClose) {
                        moved.add(request)
                    }
                }
                requests.removeAll(moved)
                for (request in moved.reversed()) {
                    requests.add(0, request)
                }
                // Everything queued before the last close-all is dropped and completes with it.
                val closeAllIndex = requests.indexOfLast { it is RequestCloseAll }
                // Index 0 means nothing precedes the close-all; -1 means there is none. RequestClose
                // requests already moved to the front are dropped too when a close-all follows
                // them.
                if (closeAllIndex > 0) {
                    val closeAll = requests[closeAllIndex] as RequestCloseAll
                    // Each removeAt(0) shifts the list left, so closeAllIndex removals leave the
                    // close-all at index 0. Example: [Close X, Open A, CloseAll] has index 2 and
                    // ends as [CloseAll].
                    for (i in 0 until closeAllIndex) {
                        val request = requests.removeAt(0)
                        val completion = when (request) {
                            is RequestCloseById -> request.deferred
                            is RequestCloseAll -> request.deferred
                            else -> null
                        }
                        if (completion != null) {
                            // Registers a RequestCompletion of kind 0, wrapping the dropped
                            // request's deferred, as a handler on the close-all's deferred.
                            closeAll.deferred.invokeOnCompletion(RequestCompletion(0, completion))
                        }
                        if (request is RequestOpen) {
                            // A dropped open disconnects its virtual camera at once instead of
                            // being dispatched.
                            request.virtualCamera.disconnect(null)
                        }
                    }
                }
                // Find requests made obsolete by a later one.
                val prunedIndices = LinkedHashSet<Int>()
                // The list is not changed during this scan, so the indices stay valid until
                // removal. Each request looks only forward, and the first match wins.
                for ((index, request) in requests.withIndex()) {
                    val pruningIndex: Int? = when (request) {
                        is RequestOpen -> {
                            val id = request.virtualCamera.cameraId
                            // Example: Open A sharing [B] gives {A, B}. A later Open B sharing [A]
                            // also gives {A, B}, so it does not prune A. A later CloseById B does
                            // prune it.
                            val ids = (request.sharedCameraIds + CameraId(id)).toSet()
                            var found: Int? = null
                            for (next in index + 1 until requests.size) {
                                val prunes = when (val other = requests[next]) {
                                    is RequestCloseById -> ids.contains(CameraId(other.cameraId))
                                    is RequestOpen -> {
                                        val otherId = other.virtualCamera.cameraId
                                        val otherIds = (other.sharedCameraIds + CameraId(otherId)).toSet()
                                        // A later RequestOpen prunes this one when it has the same id or
                                        // a different id set.
                                        id == otherId || ids != otherIds
                                    }
                                    else -> false
                                }
                                if (prunes) {
                                    found = next
                                    break
                                }
                            }
                            found
                        }

                        is RequestCloseById -> {
                            var found: Int? = null
                            for (next in index + 1 until requests.size) {
                                val other = requests[next]
                                // Only a later close for the same cameraId counts, and its index
                                // is the first such match.
                                if (other is RequestCloseById && other.cameraId == request.cameraId) {
                                    found = next
                                    break
                                }
                            }
                            found
                        }

                        else -> null
                    }
                    if (pruningIndex != null) {
                        val pruning = requests[pruningIndex]
                        Log.d("CXCP", "$request is pruned by $pruning")
                        prunedIndices.add(index)
                        // A RequestCloseById replaced by a later one for the same target is handed to the
                        // replacement's completion.
                        if (request is RequestCloseById && pruning is RequestCloseById) {
                            // Registers a RequestCompletion of kind 1, wrapping the pruned close,
                            // as a handler on the later close's deferred.
                            pruning.deferred.invokeOnCompletion(RequestCompletion(1, request))
                        }
                    }
                }
                val pruned = ArrayList<CameraRequest>()
                for (prunedIndex in prunedIndices.sorted()) {
                    // Subtracting pruned.size accounts for the shift caused by earlier removals.
                    // Example: indices [1, 3] on [a, b, c, d] remove index 1 (b) and then index 2
                    // (d).
                    pruned.add(requests.removeAt(prunedIndex - pruned.size))
                }
                // RequestOpen callbacks run only after every pruned request has left the list.
                for (request in pruned) {
                    if (request is RequestOpen) {
                        request.virtualCamera.disconnect(null)
                    }
                }
                Unit
            }

            1 -> {
                // A null value falls back to DefaultDetectorOptions.options.
                val options = p0 as DetectorOptions?
                if (options == null) {
                    (MlKitContext.getInstance().get(DetectorFactory::class.java) as DetectorFactory).get(DefaultDetectorOptions.options)
                } else {
                    (MlKitContext.getInstance().get(DetectorFactory::class.java) as DetectorFactory).get(options)
                }
            }

            2 -> {
                // Forwards p0 to the receiver.
                val value = p0 as EventValue
                (receiver as LastValueListener).onValue(value)
                Unit
            }

            3 -> {
                @Suppress("UNCHECKED_CAST")
                val list = p0 as List<Effect>
                val owner = receiver as EffectOwner
                for (item in list) {
                    if (item is ApplyValue) {
                        // ApplyValue items are applied synchronously in list order. continue skips
                        // the LaunchWork check for them.
                        owner.apply(item.value)
                        continue
                    }
                    if (item is LaunchWork) {
                        // LaunchWork items start UNDISPATCHED; other item types are ignored.
                        owner.scope.launch(start = CoroutineStart.UNDISPATCHED, block = RunWork(item, null))
                    }
                }
                Unit
            }

            4 -> {
                (receiver as CancellableContinuation<*>).cancel(p0 as Throwable?)
                Unit
            }

            5 -> {
                // Kinds 5 and 6 add and remove p0 in ObserverRegistry and ignore the receiver.
                ObserverRegistry.add(p0)
                Unit
            }

            6 -> {
                ObserverRegistry.remove(p0)
                Unit
            }

            7 -> {
                val deviceId = p0 as String
                val q = receiver as UltrasonicBridge
                // An id missing from scanResults gets a fallback entry with a fixed name and no
                // RSSI. It also gets true in the position where the scan branch passes whether the
                // MAC matches rememberedDeviceId.
                val device = q.scanResults[deviceId] ?: q.buildDeviceInfo(
                    deviceId,
                    "超声设备",
                    null,
                    true,
                )
                // connectResult is read before cancelConnect runs, so success below goes to the
                // value held on entry.
                val completion = q.connectResult
                q.connectedDevice = device
                q.rememberDevice(deviceId)
                q.cancelConnect("connected")
                // The connection state event carries the status built for this device with true.
                q.connectionEvents.send(
                    mapOf(
                        "type" to "connectionState",
                        "state" to "connected",
                        "status" to q.connectionStatus(device, true),
                    ),
                )
                // With no pending connectResult, no reply is sent.
                completion?.success(
                    mapOf(
                        "accepted" to true,
                        "connected" to true,
                    ),
                )
                val existingJob = q.pollJob
                // A new poll job starts only when none exists or isCompleted reports true for the
                // current one.
                if (existingJob == null || existingJob.isCompleted) {
                    // Battery polling runs on Dispatchers.IO inside the bridge's scope.
                    q.pollJob = q.scope.launch(
                        Dispatchers.IO,
                    ) { q.batteryPollJob() }
                }
                Unit
            }

            else -> {
                val scanResult = p0 as BleDevice
                val q = receiver as UltrasonicBridge
                val macAddress = scanResult.mac
                val name = scanResult.name
                val rssi = scanResult.rssi
                // The MAC, name and RSSI are logged for each scan result.
                Log.d("UltrasonicBridge", "[SCAN] device found: mac=$macAddress, name=$name, rssi=$rssi")
                val device = q.buildDeviceInfo(
                    macAddress,
                    name,
                    rssi,
                    macAddress == q.rememberedDeviceId,
                )
                // A later scan of the same MAC replaces the earlier entry, and kind 7 looks
                // devices up in this map.
                q.scanResults[macAddress] = device
                // A deviceFound event is sent for every scan result, including repeated MACs.
                q.scanEvents.send(
                    mapOf(
                        "type" to "deviceFound",
                        "device" to device,
                    ),
                )
                Unit
            }
        }
    }
}

// Stand-in for camera-pipe's camera opening: the device manager, the opener, the camera states, the
// device state listener and the device closer.
package app.bridge

import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import camera.ErrorCode
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Semaphore

/** Opens camera devices; the camera service behind it reports to the listener. */
fun interface DeviceManager {
    fun open(cameraId: String, callback: DeviceStateListener)
}

/** Opens through the platform's CameraManager, with callbacks on [handler]. */
class CameraManagerDevices(private val cameraManager: CameraManager, private val handler: Handler) : DeviceManager {
    override fun open(cameraId: String, callback: DeviceStateListener) {
        cameraManager.openCamera(cameraId, callback, handler)
    }
}

/** Opens cameras through [deviceManager]; a retry waits for [readySignal]. */
class CameraOpener(val deviceManager: DeviceManager, val readySignal: CompletableDeferred<Unit>)

enum class FailureReason { CAMERA2_EXCEPTION, CAMERA2_ERROR, CAMERA2_DISCONNECTED }

data class OpenFailure(val reason: FailureReason, val code: ErrorCode?, val cause: Throwable?)

/** The opened device's listener, or the failure that ended the open. */
data class OpenResult(val device: DeviceStateListener? = null, val error: OpenFailure? = null)

sealed class DeviceState

object DeviceUnopened : DeviceState()

class DeviceOpen(val device: CameraDevice) : DeviceState()

class DeviceClosing(val reason: OpenFailure?) : DeviceState()

class DeviceClosed(val reason: OpenFailure?) : DeviceState()

/** Follows one camera device from unopened through open to closed in [state]. */
class DeviceStateListener : CameraDevice.StateCallback() {
    private val mutableState = MutableStateFlow<DeviceState>(DeviceUnopened)
    val state: StateFlow<DeviceState> = mutableState

    @Volatile
    private var device: CameraDevice? = null

    override fun onOpened(camera: CameraDevice) {
        device = camera
        mutableState.value = DeviceOpen(camera)
    }

    override fun onDisconnected(camera: CameraDevice) {
        onError(camera, OpenFailure(FailureReason.CAMERA2_DISCONNECTED, null, null))
    }

    override fun onError(camera: CameraDevice, error: Int) {
        onError(camera, OpenFailure(FailureReason.CAMERA2_ERROR, ErrorCode(error), null))
    }

    /** A failure without a device (the open itself failed) closes at once; else the device closes. */
    fun onError(camera: CameraDevice?, failure: OpenFailure) {
        if (camera == null) {
            mutableState.value = DeviceClosed(failure)
            return
        }
        mutableState.value = DeviceClosing(failure)
        camera.close()
    }

    override fun onClosed(camera: CameraDevice) {
        val current = mutableState.value
        if (current !is DeviceClosed) mutableState.value = DeviceClosed((current as? DeviceClosing)?.reason)
    }

    /** Closes the device if one is open and ends in DeviceClosed, keeping a closing reason. */
    fun disconnect() {
        val current = mutableState.value
        device?.close()
        device = null
        if (current !is DeviceClosed) mutableState.value = DeviceClosed((current as? DeviceClosing)?.reason)
    }
}

/** Closes a device and gives back the open-camera [permit] once [listener] reports it closed. */
class DeviceCloser(val listener: DeviceStateListener, val permit: Semaphore)

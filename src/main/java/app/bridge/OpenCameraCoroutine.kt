package app.bridge

import android.util.Log

import camera.CameraIdFormat
import camera.ErrorCode
import errors.ExceptionCodes
import kotlinx.coroutines.CancellationException

/**
 * Opens a camera device; on failure logs it and, when the exception maps to a
 * non-zero error code, reports the failure to the callback.
 */
internal suspend fun CameraOpener.openCamera(
    cameraId: String,
    callback: DeviceStateListener,
): Nothing? {
    try {
        deviceManager.open(cameraId, callback)
        // Always null; failures reach the callback instead of the return value.
        return null
    } catch (e: Exception) {
        // A cancelled caller is no open failure: the cancellation goes on up.
        if (e is CancellationException) throw e
        Log.w("CXCP", "Failed to open ${CameraIdFormat.format(cameraId)}", e)
        val code = ExceptionCodes.codeOf(e)
        // Zero means the exception has no mapped code. Such failures are only logged, never
        // reported to the callback.
        if (code != 0) {
            callback.onError(null, OpenFailure(FailureReason.CAMERA2_EXCEPTION, ErrorCode(code), e))
        }
        ExceptionCodes.codeOf(e)
        return null
    }
}

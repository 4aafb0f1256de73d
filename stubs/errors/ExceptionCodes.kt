// Stand-in for camera-pipe's mapping of camera exceptions to error codes: a CameraAccessException
// gives its reason, a SecurityException (camera permission missing) SECURITY; anything else 0,
// which means no mapped code.
package errors

import android.hardware.camera2.CameraAccessException

object ExceptionCodes {
    const val SECURITY = 8

    fun codeOf(e: Throwable): Int = when (e) {
        is CameraAccessException -> e.reason
        is SecurityException -> SECURITY
        else -> 0
    }
}

// Stand-in for camera-pipe's placeholder capture session: the session object handed to session
// state callbacks where no platform session exists. It holds no device, so every capture
// operation is refused; closing it does nothing.
package camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.OutputConfiguration
import android.os.Handler
import android.view.Surface

class PlaceholderCaptureSession : CameraCaptureSession() {
    private fun refused(): Nothing = throw UnsupportedOperationException("placeholder capture session")

    override fun getDevice(): CameraDevice = refused()
    override fun prepare(surface: Surface) = refused()
    override fun prepare(maxCount: Int, surface: Surface) = refused()
    override fun tearDown(surface: Surface) = refused()
    override fun finalizeOutputConfigurations(outputConfigs: MutableList<OutputConfiguration>?) = refused()
    override fun capture(request: CaptureRequest, listener: CaptureCallback?, handler: Handler?): Int = refused()
    override fun captureBurst(requests: MutableList<CaptureRequest>, listener: CaptureCallback?, handler: Handler?): Int = refused()
    override fun setRepeatingRequest(request: CaptureRequest, listener: CaptureCallback?, handler: Handler?): Int = refused()
    override fun setRepeatingBurst(requests: MutableList<CaptureRequest>, listener: CaptureCallback?, handler: Handler?): Int = refused()
    override fun stopRepeating() = refused()
    override fun abortCaptures() = refused()
    override fun isReprocessable(): Boolean = false
    override fun getInputSurface(): Surface? = null
    override fun close() {}
}

/*
 * Checks WaveCycle in two camera roles: a zoom controller built from camera characteristics, and a
 * fan-out of capture-session state callbacks. zoom() builds characteristics through Robolectric's
 * shadow, optionally setting the active array and the settings-override list. It then wraps them
 * in ZoomCompat with a zoom ratio range of 1.0 to 8.0. Zoom changes are written into a
 * RequestControl's parameters map, which the tests inspect directly. One test lowers SDK_INT and
 * restores it in finally, because the static field is shared with later tests.
 */
package media

import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.os.Build
import android.util.Range
import camera.PlaceholderCaptureSession
import camera.RequestControl
import camera.ZoomCompat
import core.CameraMetadataImpl
import kotlinx.atomicfu.AtomicRef
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WaveCycleCameraTest {
    /**
     * A null argument leaves that key unset, so tests can model cameras that lack the active array
     * or the override list.
     */
    private fun zoom(sensor: Rect?, overrides: IntArray?): WaveCycle {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = Shadow.extract<ShadowCameraCharacteristics>(characteristics)
        if (sensor != null) shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, sensor)
        if (overrides != null) shadow.set(CameraCharacteristics.CONTROL_AVAILABLE_SETTINGS_OVERRIDES, overrides)
        // The range 1.0 to 8.0 bounds applyZoom, and ratios outside it throw.
        return WaveCycle(ZoomCompat(CameraMetadataImpl(characteristics)), Range(1.0f, 8.0f))
    }

    @Test
    fun zoomIsAppliedAndResetThroughTheRequestControl() {
        val zoom = zoom(Rect(0, 0, 4000, 3000), intArrayOf(1))
        assertEquals(Rect(0, 0, 4000, 3000), zoom.getSensorRect())
        assertEquals(1.0f, zoom.getMinZoom(), 0f)
        assertEquals(8.0f, zoom.getMaxZoom(), 0f)

        val control = RequestControl()
        // applyZoom returns a result that is already completed.
        assertTrue(zoom.applyZoom(8.0f, control).isCompleted)
        // At 8.0 with override value 1 listed, the request gets both the ratio and
        // CONTROL_SETTINGS_OVERRIDE = 1.
        assertEquals(mapOf(CaptureRequest.CONTROL_ZOOM_RATIO to 8.0f, CaptureRequest.CONTROL_SETTINGS_OVERRIDE to 1), control.parameters)
        // An unrelated key checks that resetZoom removes only the zoom keys.
        control.parameters[CaptureRequest.CONTROL_AE_LOCK] = true
        assertTrue(zoom.resetZoom(control).isCompleted)
        assertEquals(mapOf<CaptureRequest.Key<*>, Any>(CaptureRequest.CONTROL_AE_LOCK to true), control.parameters)
    }

    @Test
    fun zoomOutsideItsRangeOrWithoutASensorRectIsRefused() {
        val zoom = zoom(null, null)
        val control = RequestControl()
        // 0.5 and 8.5 fall outside 1.0 to 8.0 and are refused before anything is written.
        assertThrows(IllegalArgumentException::class.java) { zoom.applyZoom(0.5f, control) }
        assertThrows(IllegalArgumentException::class.java) { zoom.applyZoom(8.5f, control) }
        assertTrue(control.parameters.isEmpty())
        // No active array was set, so getSensorRect throws instead of returning null.
        assertThrows(NullPointerException::class.java) { zoom.getSensorRect() }
    }

    @Test
    fun theSettingsOverrideComesWithZoomFromApi34WhenTheCameraHasIt() {
        val control = RequestControl()
        // The override list holds 2 but not 1, so no override key is added even on the default
        // SDK.
        zoom(null, intArrayOf(2)).applyZoom(2.0f, control)
        assertFalse(control.parameters.containsKey(CaptureRequest.CONTROL_SETTINGS_OVERRIDE))

        val sdk = Build.VERSION.SDK_INT
        // Below API 34, the override is skipped even when 1 is listed.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 33)
        try {
            val zoom = zoom(null, intArrayOf(1))
            zoom.applyZoom(2.0f, control)
            assertEquals(mapOf(CaptureRequest.CONTROL_ZOOM_RATIO to 2.0f), control.parameters)
            control.parameters[CaptureRequest.CONTROL_SETTINGS_OVERRIDE] = 1
            zoom.resetZoom(control)
            // Below 34, resetZoom also leaves a manually set override in place.
            assertEquals(mapOf(CaptureRequest.CONTROL_SETTINGS_OVERRIDE to 1), control.parameters)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun sessionStateIsFannedOutToEveryCallbackWithThePlaceholderSession() {
        val events = ArrayList<String>()
        fun recorder(name: String) = object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) { events += "$name configured ${session is PlaceholderCaptureSession}" }
            override fun onConfigureFailed(session: CameraCaptureSession) { events += "$name failed" }
            override fun onClosed(session: CameraCaptureSession) { events += "$name closed" }
        }
        val callbacks = WaveCycle(20)
        (callbacks.extra as AtomicRef<Any?>).value = listOf(recorder("a"), recorder("b"))
        // These calls take a string instead of a session, so each callback is handed a
        // PlaceholderCaptureSession, as the "true" in events shows.
        callbacks.onConfigured("0")
        callbacks.onConfigureFailed("0")
        callbacks.onClosed("0")
        // For each event, every callback runs in list order.
        assertEquals(listOf("a configured true", "b configured true", "a failed", "b failed", "a closed", "b closed"), events)
    }
}

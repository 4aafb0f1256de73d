// Stand-in for camera-pipe-integration's ZoomCompat interface: zoom range, sensor rect, and
// applying or resetting the zoom ratio through the request control.
package zoom

import android.graphics.Rect
import camera.RequestControl
import kotlinx.coroutines.Deferred

interface ZoomControl {
    fun getMinZoom(): Float
    fun getMaxZoom(): Float
    fun getSensorRect(): Rect
    fun applyZoom(zoomRatio: Float, requestControl: RequestControl): Deferred<Unit>
    fun resetZoom(requestControl: RequestControl): Deferred<Unit>
}

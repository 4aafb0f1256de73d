// Stand-in for camera-pipe-integration's request control: keeps the repeating request's
// parameters; each change is applied to them and returns a task completed once it is.
package camera

import android.hardware.camera2.CaptureRequest
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class RequestControl {
    val parameters = LinkedHashMap<CaptureRequest.Key<*>, Any>()

    @Synchronized
    fun setParametersAsync(values: Map<CaptureRequest.Key<*>, Any>): Deferred<Unit> {
        parameters.putAll(values)
        return CompletableDeferred(Unit)
    }

    @Synchronized
    fun removeParametersAsync(keys: List<CaptureRequest.Key<*>>, priority: OptionPriority): Deferred<Unit> {
        for (key in keys) parameters.remove(key)
        return CompletableDeferred(Unit)
    }
}

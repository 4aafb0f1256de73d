// Stand-in for camera-pipe's RequestCloseAll: the request to close every camera; [a] completes
// once they are closed.
package androidx.camera.camera2.pipe.compat

import app.bridge.Q0_2
import kotlinx.coroutines.CompletableDeferred

class RequestCloseAll(val a: CompletableDeferred<Unit>) : Q0_2() {
    override fun toString() = "RequestCloseAll"
}

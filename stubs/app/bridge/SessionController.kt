// Stand-in for camera-pipe's session controller: the active camera and capture session, and their
// result and status streams.
package app.bridge

import kotlinx.coroutines.flow.MutableSharedFlow

/** A camera and the updates (parameter values by name) it reports. */
class CameraHandle(val id: String) {
    val updates = MutableSharedFlow<Map<String, Any?>>(extraBufferCapacity = 16)
}

/** A capture session's current parameters. */
class SessionConfig {
    val parameters = LinkedHashMap<String, Any?>()
}

/** Result and status streams of a capture session. */
class SessionFlows {
    val resultFlow = MutableSharedFlow<Any?>(extraBufferCapacity = 16)
    val statusFlow = MutableSharedFlow<Any?>(extraBufferCapacity = 16)
}

/** Holds the active camera and session; camera updates go into the session's parameters. */
class SessionController(val events: SessionFlows) {
    val lock = Any()
    var activeCamera: CameraHandle? = null
    var activeSession: SessionConfig? = null
    val results = ArrayList<Any?>()

    @Volatile
    var status: Any? = null

    fun onCameraUpdate(update: Map<String, Any?>, session: SessionConfig?) {
        synchronized(lock) { session?.parameters?.putAll(update) }
    }

    fun onResult(result: Any?) {
        synchronized(lock) { results.add(result) }
    }

    fun onStatus(status: Any?) {
        this.status = status
    }
}

/*
 * Keeps the listener's sink in a volatile field so that sends from any thread see the current
 * listener. Off the main thread, the sink is read only when the posted block runs, so a cancel in
 * between drops the event.
 */
package app.bridge

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.EventChannel

/**
 * Stream handler of one event channel: keeps the sink Flutter hands over while it listens and
 * sends each event to it on the main thread. Events sent while nobody listens are dropped.
 */
class SessionEvent : EventChannel.StreamHandler {
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var sink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        sink = events
    }

    override fun onCancel(arguments: Any?) {
        sink = null
    }

    fun send(event: Any?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sink?.success(event)
        } else {
            // The sink is read again inside the posted block, so an event sent after onCancel is
            // lost.
            mainHandler.post { sink?.success(event) }
        }
    }
}

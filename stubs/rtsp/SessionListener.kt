// Stand-in for RtspMediaPeriod's RtspClient.SessionInfoListener (media3): told by the RTSP client
// when the session's timeline cannot be had: the owner's preparation fails.
package rtsp

import java.io.IOException

class SessionListener(@JvmField val owner: MediaPeriod) {
	fun onFailure(message: String, cause: Throwable?) {
		owner.preparationError = if (cause == null) IOException(message) else IOException(message, cause)
	}
}

package rtsp

import java.io.IOException

/** Told by the RTSP client when the session's timeline cannot be had: the owner's preparation fails. */
class SessionListener(@JvmField val owner: MediaPeriod) {
	fun onFailure(message: String, cause: Throwable?) {
		owner.preparationError = if (cause == null) IOException(message) else IOException(message, cause)
	}
}

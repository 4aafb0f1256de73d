// Stand-in for the RTSP client's network session (its socket and the requests it sends): it holds
// the session state that the response handlers read and write, and records the PLAY requests it
// would send.
package rtsp

import android.net.Uri

class RtspClient(@JvmField val uri: Uri, @JvmField val sessionListener: SessionListener) {
	/** 0 init, 1 ready, 2 playing. */
	@JvmField
	var state = 0

	@JvmField
	var awaitingResponse = false

	@JvmField
	var pendingSeekPositionUs = -9223372036854775807L

	@JvmField
	var hasUpdatedTimeline = false

	/** Start offsets (ms) of the PLAY requests sent. */
	@JvmField
	val playRequests = ArrayList<Long>()

	fun startPlayback(offsetMs: Long) {
		playRequests.add(offsetMs)
	}
}

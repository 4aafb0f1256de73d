// Stand-in for the loader thread that runs a track's RTP data load over the network: it records the
// load it is asked to start instead of opening an RTP channel.
package rtsp

import android.os.SystemClock

class TrackLoader(@JvmField val name: String) {
	@JvmField
	var loadable: Any? = null

	@JvmField
	var callback: Any? = null

	/** Returns the time the load started, in elapsed realtime ms. */
	fun startLoading(loadable: Any, callback: Any?, retryCount: Int): Long {
		this.loadable = loadable
		// The callback is kept but, unlike media3's Loader, never called.
		this.callback = callback
		return SystemClock.elapsedRealtime()
	}
}

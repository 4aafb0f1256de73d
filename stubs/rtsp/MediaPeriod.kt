// Stand-in for media3's RtspMediaPeriod, the playable period of an RTSP session: its tracks, and
// the error that stopped its preparation, if any.
package rtsp

import android.os.Handler
import java.io.IOException
import media.WaveCycle

/** The timeline listener carries the media source state it updates. */
class MediaPeriod(
	@JvmField val handler: Handler,
	@JvmField val timelineListener: WaveCycle,
	@JvmField val channelFactory: Any?,
	@JvmField val loaderCallback: Any?,
) {
	@JvmField
	val trackDataList = ArrayList<TrackData>()

	@JvmField
	var preparationError: IOException? = null

	@JvmField
	var prepared = false

	/** Prepared once its tracks are known; a period with no tracks stays unprepared. */
	fun maybeFinishPrepare() {
		if (prepared || trackDataList.isEmpty())
			return
		// Media3 also waits for every track's format, then calls onPrepared; neither happens here.
		prepared = true
	}
}

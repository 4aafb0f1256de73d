// Stand-in for media3's RtspMediaSource, what the RTSP media source knows of its timeline;
// refreshTimeline publishes a snapshot of it.
package rtsp

class MediaSourceState {
	@JvmField
	var durationUs = -9223372036854775807L

	@JvmField
	var seekable = false

	@JvmField
	var live = true

	@JvmField
	var placeholder = true

	@JvmField
	var timeline: Timeline? = null

	fun refreshTimeline() {
		timeline = Timeline(durationUs, seekable, live, placeholder)
	}

	data class Timeline(val durationUs: Long, val seekable: Boolean, val live: Boolean, val placeholder: Boolean)
}

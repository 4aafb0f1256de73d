// Stand-in for media3's RtspMediaPeriod.RtspLoaderWrapper (a track's loader and sample queue), its
// LoadInfo and media3's RtpDataLoadable.
package rtsp

import sample.SampleQueue

/** A track of the period: what loads it (over the track's RTP channel) and the queue its samples go to. */
class TrackData(@JvmField val period: MediaPeriod, @JvmField val track: MediaTrack, @JvmField val trackIndex: Int, channelFactory: Any?) {
	@JvmField
	val loadInfo = LoadInfo(RtpLoadable(trackIndex, track, channelFactory))

	@JvmField
	val loader = TrackLoader("RtspMediaPeriod track $trackIndex")

	@JvmField
	val sampleQueue = SampleQueue()
}

class LoadInfo(@JvmField val loadable: RtpLoadable)

/** The load of one track's RTP data, through a channel the factory opens. */
class RtpLoadable(@JvmField val trackIndex: Int, @JvmField val track: MediaTrack, @JvmField val channelFactory: Any?)

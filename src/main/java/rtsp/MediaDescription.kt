package rtsp

/** One SDP media section: its media type, its rtpmap and its attributes. */
class MediaDescription(@JvmField val mediaType: String, @JvmField val rtpMap: RtpMap, @JvmField val attributes: Map<String, String>)

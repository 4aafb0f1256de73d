// Stand-in for media3's RTSP MediaDescription, one SDP media section: its media type, its rtpmap
// and its attributes.
package rtsp

class MediaDescription(@JvmField val mediaType: String, @JvmField val rtpMap: RtpMap, @JvmField val attributes: Map<String, String>)

// Stand-in for media3's MediaDescription.RtpMapAttribute, an SDP rtpmap attribute: payload type,
// encoding name and clock rate.
package rtsp

class RtpMap(@JvmField val payloadType: Int, @JvmField val encoding: String, @JvmField val clockRate: Int)

package rtsp

/** An SDP rtpmap attribute: payload type, encoding name and clock rate. */
class RtpMap(@JvmField val payloadType: Int, @JvmField val encoding: String, @JvmField val clockRate: Int)

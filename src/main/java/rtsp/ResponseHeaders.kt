package rtsp

/** The headers of an RTSP response, by name. */
class ResponseHeaders(@JvmField val headers: Map<String, String>)

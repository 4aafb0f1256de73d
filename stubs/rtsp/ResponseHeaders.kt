// Stand-in for media3's RtspHeaders: the headers of an RTSP response, by name.
package rtsp

class ResponseHeaders(@JvmField val headers: Map<String, String>)

// Stand-in for media3's RtspMediaTrack, a playable track of an RTSP session: the describe
// response's headers, its media description and the session URI.
package rtsp

import android.net.Uri

class MediaTrack(@JvmField val headers: ResponseHeaders, @JvmField val mediaDescription: MediaDescription, @JvmField val uri: Uri)

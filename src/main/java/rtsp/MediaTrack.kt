package rtsp

import android.net.Uri

/** A playable track of an RTSP session: the describe response's headers, its media description and the session URI. */
class MediaTrack(@JvmField val headers: ResponseHeaders, @JvmField val mediaDescription: MediaDescription, @JvmField val uri: Uri)

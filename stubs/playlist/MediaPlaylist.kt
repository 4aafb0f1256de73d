// Stand-in for media3's HlsMediaPlaylist, an HLS media playlist: its base URI and the URIs of its
// segments.
package playlist

class MediaPlaylist(@JvmField val baseUri: String, @JvmField val segments: List<String>)

package playlist

/** An HLS media playlist: its base URI and the URIs of its segments. */
class MediaPlaylist(@JvmField val baseUri: String, @JvmField val segments: List<String>)

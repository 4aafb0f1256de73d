// Stand-in for media3's HlsMultivariantPlaylist, an HLS multivariant playlist: its base URI and the
// URIs of its variants.
package playlist

import manifest.FilterableManifest

/** Copying it with stream keys (variant indices) keeps only the variants named, in playlist order. */
class MultivariantPlaylist(@JvmField val baseUri: String, @JvmField val variants: List<String>) : FilterableManifest {
	override fun copy(streamKeys: List<*>): Any {
		// Stream keys are plain variant indices here, while media3 matches each StreamKey by group
		// and index.
		return MultivariantPlaylist(baseUri, variants.filterIndexed { index, _ -> streamKeys.contains(index) })
	}
}

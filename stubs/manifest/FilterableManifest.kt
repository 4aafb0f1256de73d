// Stand-in for media3's FilterableManifest: a manifest that can be cut down to the streams named by
// a list of keys.
package manifest

interface FilterableManifest {
	/**
	 * Returns Any, where media3's copy returns the manifest's own type T.
	 */
	fun copy(streamKeys: List<*>): Any
}

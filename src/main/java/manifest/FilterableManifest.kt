package manifest

/** A manifest that can be cut down to the streams named by a list of keys. */
interface FilterableManifest {
	fun copy(streamKeys: List<*>): Any
}

// Stand-in for a media library's entry: an item known by its key.
package media

class MediaEntry(val key: String)

// Stand-in for a media library event value.
package media

data class EventValue(val value: Any?)

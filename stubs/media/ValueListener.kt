// Stand-in for a media library listener interface: b takes each reported value.
package media

interface ValueListener {
    fun b(value: EventValue)
}

// Stand-in for a media library listener interface: onValue takes each reported value.
package media

interface ValueListener {
    fun onValue(value: EventValue)
}

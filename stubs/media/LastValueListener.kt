// Stand-in for a media library listener: keeps the last value reported to it.
package media

class LastValueListener : ValueListener {
    @Volatile
    var last: EventValue? = null
        private set

    override fun onValue(value: EventValue) {
        last = value
    }
}

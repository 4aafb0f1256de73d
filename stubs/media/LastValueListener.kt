// Stand-in for a media library listener: keeps the last value reported to it.
package media

class LastValueListener : media.ValueListener {
    @Volatile
    var last: media.EventValue? = null
        private set

    override fun b(value: media.EventValue) {
        last = value
    }
}

// Stand-in for a library's registry of observers: add adds one, remove removes it.
package registry

object ObserverRegistry {
    private val observers = LinkedHashSet<Any?>()

    @JvmStatic
    @Synchronized
    fun add(observer: Any?): Boolean = observers.add(observer)

    @JvmStatic
    @Synchronized
    fun remove(observer: Any?): Boolean = observers.remove(observer)
}

// Stand-in for a library's registry of observers: d adds one, b removes it.
package registry

object ObserverRegistry {
    private val observers = LinkedHashSet<Any?>()

    @JvmStatic
    @Synchronized
    fun d(observer: Any?): Boolean = observers.add(observer)

    @JvmStatic
    @Synchronized
    fun b(observer: Any?): Boolean = observers.remove(observer)
}

// Stand-in for a library's registry of observers: d adds one, b removes it.
package P3

object a_2 {
    private val observers = LinkedHashSet<Any?>()

    @JvmStatic
    @Synchronized
    fun d(observer: Any?): Boolean = observers.add(observer)

    @JvmStatic
    @Synchronized
    fun b(observer: Any?): Boolean = observers.remove(observer)
}

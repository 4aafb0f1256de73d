package collect

/** An unmodifiable list over an array; length is its size. */
class FixedList(private val items: Array<Any?>) : AbstractList<Any?>() {
	val length: Int
		get() = items.size

	override val size: Int
		get() = items.size

	override fun get(index: Int): Any? = items[index]
}

// Stand-in for Guava's RegularImmutableList, an unmodifiable list over an array; length is its
// size.
package collect

class FixedList(private val items: Array<Any?>) : AbstractList<Any?>() {
	val length: Int
		get() = items.size

	override val size: Int
		get() = items.size

	override fun get(index: Int): Any? = items[index]
}

// Stand-in for Guava's ImmutableList.asImmutableList: a list of the first elements of an array.
package collect

object ListFactory {
	/** An unmodifiable list of the first count elements of array, which it copies. */
	@JvmStatic
	fun fromArray(count: Int, array: Array<Any?>): FixedList {
		return FixedList(array.copyOf(count))
	}
}

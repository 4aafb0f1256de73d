// Stand-in for Guava's ImmutableCollection.Builder.expandedCapacity (Guava as media3 uses it).
package collect

object Capacity {
	/**
	 * The capacity an array builder grows to from oldCapacity to hold minCapacity elements: by
	 * half plus one, or to the next power of two at or above minCapacity if that is not enough.
	 */
	@JvmStatic
	fun expandedCapacity(oldCapacity: Int, minCapacity: Int): Int {
		if (minCapacity < 0) throw IllegalArgumentException("cannot store more than Int.MAX_VALUE elements")
		var capacity = oldCapacity + (oldCapacity shr 1) + 1
		if (capacity < minCapacity) capacity = Integer.highestOneBit(minCapacity - 1) shl 1
		// Overflow past Int.MAX_VALUE
		if (capacity < 0) capacity = Int.MAX_VALUE
		return capacity
	}
}

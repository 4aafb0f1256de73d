// Stand-in for Guava's CollectPreconditions.checkNonnegative: a negative value throws
// IllegalArgumentException.
package collect

object CollectionChecks {
	@JvmStatic
	fun checkNonnegative(value: Int, name: String): Int {
		if (value < 0) throw IllegalArgumentException("$name cannot be negative but was: $value")
		return value
	}
}

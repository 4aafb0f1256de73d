package clock

/** Gives two long readings, such as a clock's two time bases. */
interface LongValuesSource {
	fun getPrimaryLong(): Long

	fun getSecondaryLong(): Long
}

// Stand-in for a media library interface that gives two long readings, such as a clock's two time
// bases.
package clock

interface LongValuesSource {
	fun getPrimaryLong(): Long

	fun getSecondaryLong(): Long
}

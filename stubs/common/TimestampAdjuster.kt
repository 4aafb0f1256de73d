// Stand-in for media3's TimestampAdjuster: turns 90 kHz MPEG timestamps (33 bits, wrapping about
// every 26.5 hours) into microseconds.
package common

/**
 * A wrapped timestamp is unwrapped to the value nearest the last one seen. Unless built with
 * NO_OFFSET, the first timestamp is mapped to firstSampleTimestampUs and later ones keep the same
 * offset.
 */
class TimestampAdjuster(private val firstSampleTimestampUs: Long) {
	private var lastTimestamp = TIME_UNSET
	private var offsetUs = TIME_UNSET

	/**
	 * Not synchronized, unlike media3's TimestampAdjuster, whose adjusting methods are.
	 */
	fun adjust(timestamp90kHz: Long): Long {
		if (timestamp90kHz == TIME_UNSET) return TIME_UNSET
		var timestamp = timestamp90kHz
		if (lastTimestamp != TIME_UNSET) {
			val wrap = 1L shl 33
			val nearestWrap = (lastTimestamp + (wrap / 2)) / wrap
			val below = timestamp + (wrap * (nearestWrap - 1))
			val above = timestamp + (wrap * nearestWrap)
			timestamp = if (Math.abs(below - lastTimestamp) < Math.abs(above - lastTimestamp)) below else above
		}
		lastTimestamp = timestamp
		val timeUs = (timestamp * 1_000_000L) / 90_000L
		if (firstSampleTimestampUs == NO_OFFSET) return timeUs
		if (offsetUs == TIME_UNSET) offsetUs = firstSampleTimestampUs - timeUs
		return timeUs + offsetUs
	}

	companion object {
		const val TIME_UNSET = -9223372036854775807L
		const val NO_OFFSET = Long.MAX_VALUE
	}
}

// Stand-in for media3's RtspSessionTiming: the start and stop of an RTSP session in ms, from an SDP
// range attribute; no stop is TIME_UNSET.
package rtsp

import errors.ParseFailureException

class SessionTiming(@JvmField val startTimeMs: Long, @JvmField val stopTimeMs: Long) {
	companion object {
		private const val TIME_UNSET = -9223372036854775807L
		private val NPT_RANGE = Regex("npt[:=]([.\\d]+|now)\\s?-\\s?([.\\d]+)?")

		/** A live session from its start: start 0, no stop. */
		@JvmField
		val DEFAULT = SessionTiming(0L, TIME_UNSET)

		/** Parses an NPT range, such as npt=0-, npt=now- or npt=10.5-30. */
		@JvmStatic
		@Throws(ParseFailureException::class)
		fun parse(range: String): SessionTiming {
			val match = NPT_RANGE.matchEntire(range) ?: throw ParseFailureException("Malformed range: $range", null)
			try {
				val start = match.groupValues[1]
				val startTimeMs = if (start == "now") 0L else (start.toDouble() * 1000).toLong()
				val stop = match.groups[2]?.value
				val stopTimeMs = if (stop == null) TIME_UNSET else (stop.toDouble() * 1000).toLong()
				if (stopTimeMs != TIME_UNSET && stopTimeMs < startTimeMs)
					throw ParseFailureException("Range ends before it starts: $range", null)
				return SessionTiming(startTimeMs, stopTimeMs)
			} catch (e: NumberFormatException) {
				throw ParseFailureException("Malformed range: $range", e)
			}
		}
	}
}

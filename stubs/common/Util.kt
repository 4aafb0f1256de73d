// Stand-in for media3's Util: a handler on the calling thread's looper, ms/us conversions and the
// empty byte array.
package common

import android.os.Handler
import android.os.Looper

object Util {
	private const val TIME_UNSET = -9223372036854775807L

	@JvmField
	val EMPTY_BYTE_ARRAY = ByteArray(0)

	/** A handler on the calling thread's looper, or on the main looper if the thread has none. */
	@JvmStatic
	fun createHandler(callback: Handler.Callback?): Handler {
		return Handler(Looper.myLooper() ?: Looper.getMainLooper(), callback)
	}

	/**
	 * Only TIME_UNSET passes through unchanged here; media3 also leaves TIME_END_OF_SOURCE
	 * unchanged in both conversions.
	 */
	@JvmStatic
	fun msToUs(timeMs: Long): Long = if (timeMs == TIME_UNSET) TIME_UNSET else timeMs * 1000

	@JvmStatic
	fun usToMs(timeUs: Long): Long = if (timeUs == TIME_UNSET) TIME_UNSET else timeUs / 1000
}

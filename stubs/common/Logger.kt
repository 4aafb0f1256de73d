// Stand-in for media3's Log: warnings go to android.util.Log.
package common

import android.util.Log

object Logger {
	@JvmStatic
	fun warn(tag: String, message: String) {
		Log.w(tag, message)
	}
}

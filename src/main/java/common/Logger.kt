package common

import android.util.Log

object Logger {
	@JvmStatic
	fun warn(tag: String, message: String) {
		Log.w(tag, message)
	}
}

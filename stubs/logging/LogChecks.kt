// Stand-in for camera-pipe's Log helper: whether debug messages of a tag are logged.
package logging

import android.util.Log

object LogChecks {
    fun isLoggable(tag: String): Boolean = Log.isLoggable(tag, Log.DEBUG)
}

// Stand-in for the camera plugin's error reporting: a failed callback to Dart is logged with the
// method that made it.
package plugin

import android.util.Log

class ErrorReporter {
    companion object {
        fun report(method: String, error: Throwable) {
            Log.e("CameraXPlugin", "$method failed", error)
        }
    }
}

/*
 * Maps a case index, fixed at construction, to one small function of a single untyped argument, so
 * one class can serve as many different callbacks. Each invoke call switches on that index. Some
 * cases return constants, and some cast the argument and format it as text. Others report a failed
 * call result under a fixed name and return null, and the last two write a debug log line. An
 * argument of the wrong type makes the hard-cast cases throw.
 */
package app.bridge

import android.util.Log

import futures.Completion
import kotlinx.coroutines.Job
import logging.LogChecks
import media.MediaEntry
import plugin.CallResult
import plugin.ErrorReporter
import query.SortOrder

/** Function object whose behaviour is selected by a case index. */
class CaseDispatcher(val caseIndex: Int) : (Any?) -> Any? {

    /**
     * The reporter argument is not stored; failures are reported through ErrorReporter.report
     * directly.
     */
    constructor(reporter: ErrorReporter, caseIndex: Int) : this(caseIndex)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p: Any?): Any? {
        return when (caseIndex) {
            0 -> true
            1 -> p == null
            // Nested arrays are rendered recursively with the same transform.
            2 -> if (p is Array<*>) {
                // For example, arrayOf(1, arrayOf(2, 3)) gives "1, 2, 3", since the inner array is
                // joined first.
                p.joinToString(transform = CaseDispatcher(2) as (Any?) -> CharSequence)
            } else {
                p.toString()
            }
            3 -> Unit
            // Yields null instead of throwing when the argument is not a Job.
            4 -> p as? Job
            5 -> "?"
            6 -> {
                val order = p as SortOrder
                val direction = if (order.ascending) "asc" else "desc"
                "${order.column} $direction"
            }
            7 -> {
                val map = p as Map<*, *>
                val column = map["column"] as String
                // For example, mapOf("column" to "name", "isAsc" to true) gives "name ASC"; a
                // missing key makes its cast throw.
                val isAsc = map["isAsc"] as Boolean
                "$column ${if (isAsc) "ASC" else "DESC"}"
            }
            8 -> "?"
            9 -> "?"
            10 -> "?"
            11 -> "media_type = $p"
            12 -> (p as MediaEntry).key
            13 -> {
                val result = p as CallResult
                // The non-null assertion on error is reached only for failed results.
                if (result.isFailure) {
                    ErrorReporter.report("Analyzer.analyze", result.error!!)
                }
                null
            }
            14 -> {
                val result = p as CallResult
                if (result.isFailure) {
                    ErrorReporter.report("DeviceOrientationManager.onDeviceOrientationChanged", result.error!!)
                }
                null
            }
            15 -> {
                val result = p as CallResult
                if (result.isFailure) {
                    ErrorReporter.report("Observer.onChanged", result.error!!)
                }
                null
            }
            16 -> {
                val result = p as CallResult
                if (result.isFailure) {
                    ErrorReporter.report("SystemServicesManager.onCameraError", result.error!!)
                }
                null
            }
            17 -> {
                val result = p as CallResult
                if (result.isFailure) {
                    ErrorReporter.report("VideoRecordEventListener.onEvent", result.error!!)
                }
                null
            }
            18 -> Completion.DONE
            19 -> null
            20 -> null
            21 -> null
            22 -> null
            23 -> null
            // Renders one byte as two hex digits: 10 gives "0a" and -1 gives "ff".
            24 -> String.format("%02x", p as Byte)
            25 -> String.format("%02x", p as Byte)
            26 -> String.format("%02x", p as Byte)
            27 -> true
            28 -> {
                if (LogChecks.isLoggable("CXCP")) {
                    Log.d("CXCP", "setTorchIfRequired: torch control completed")
                }
                Unit
            }
            else -> {
                if (LogChecks.isLoggable("CXCP")) {
                    Log.d("CXCP", "setExternalFlashAeModeAsync: state3AControl.updateSignal completed")
                }
                Unit
            }
        }
    }
}

// Stand-in for an ML Kit detector's options: equal when their mode is equal.
package mlkit

data class DetectorOptions(val mode: Int)

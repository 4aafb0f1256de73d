// Stand-in for an ML Kit detector's default options.
package mlkit

object DefaultDetectorOptions {
    @JvmField
    val options = DetectorOptions(0)
}

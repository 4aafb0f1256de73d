// Stand-in for an ML Kit detector's options holder: x is the default options.
package mlkit

object DefaultDetectorOptions {
    @JvmField
    val x = DetectorOptions(0)
}

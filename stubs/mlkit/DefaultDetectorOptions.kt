// Stand-in for an ML Kit detector's options holder: x is the default options.
package mlkit

object DefaultDetectorOptions {
    @JvmField
    val x = mlkit.DetectorOptions(0)
}

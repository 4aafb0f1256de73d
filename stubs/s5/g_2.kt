// Stand-in for an ML Kit detector's options holder: x is the default options.
package s5

object g_2 {
    @JvmField
    val x = o5.b_2(0)
}

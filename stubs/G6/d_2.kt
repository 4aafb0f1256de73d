// Stand-in for a media library listener interface: b takes each reported value.
package G6

interface d_2 {
    fun b(value: Q6.s_2)
}

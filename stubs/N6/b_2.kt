// Stand-in for a media library listener: keeps the last value reported to it.
package N6

class b_2 : G6.d_2 {
    @Volatile
    var last: Q6.s_2? = null
        private set

    override fun b(value: Q6.s_2) {
        last = value
    }
}

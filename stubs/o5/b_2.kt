// Stand-in for an ML Kit detector's options: equal when their mode is equal.
package o5

data class b_2(val mode: Int)

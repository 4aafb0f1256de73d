// Stand-in for a media library event value.
package Q6

data class s_2(val value: Any?)

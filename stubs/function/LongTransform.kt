// Stand-in for a library's Function over longs: maps one long value to another (boxed, as a generic
// function gives it).
package function

fun interface LongTransform {
	fun apply(value: Long): Any?
}

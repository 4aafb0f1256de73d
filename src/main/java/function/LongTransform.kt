package function

/** Maps one long value to another (boxed, as a generic function gives it). */
fun interface LongTransform {
	fun apply(value: Long): Any?
}

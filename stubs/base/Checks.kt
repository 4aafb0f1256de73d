// Stand-in for media3's Assertions.checkState: a false expression throws IllegalStateException.
package base

object Checks {
	@JvmStatic
	fun checkState(expression: Boolean) {
		if (!expression) throw IllegalStateException()
	}
}

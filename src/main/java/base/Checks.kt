package base

object Checks {
	@JvmStatic
	fun checkState(expression: Boolean) {
		if (!expression) throw IllegalStateException()
	}
}

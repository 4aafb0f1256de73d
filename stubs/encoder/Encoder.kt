// Stand-in for CameraX video's EncoderImpl: the encoder's bookkeeping that its buffer callbacks
// use.
package encoder

/**
 * The encoder's bookkeeping that its buffer callbacks use: the input buffers lent out and not yet
 * settled, and the error handling that puts the encoder in the error state and tells its listener.
 */
class Encoder(private val errorListener: ErrorListener) {
	fun interface ErrorListener {
		fun onEncodeError(code: Int, message: String?, cause: Throwable)
	}

	@JvmField
	val pendingBuffers: MutableSet<BufferItem> = LinkedHashSet()

	@Volatile
	var failed = false
		private set

	fun handleError(code: Int, message: String?, cause: Throwable) {
		failed = true
		errorListener.onEncodeError(code, message, cause)
	}
}

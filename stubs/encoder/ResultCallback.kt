// Stand-in for Guava's FutureCallback (as CameraX's encoder adds it to an input buffer's future):
// told how an asynchronous step ended.
package encoder

interface ResultCallback {
	fun onSuccess(result: Any?)

	fun onFailure(error: Throwable)
}

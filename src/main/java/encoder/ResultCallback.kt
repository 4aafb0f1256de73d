package encoder

/** Told how an asynchronous step ended. */
interface ResultCallback {
	fun onSuccess(result: Any?)

	fun onFailure(error: Throwable)
}

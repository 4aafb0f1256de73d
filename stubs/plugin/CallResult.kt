// Stand-in for the camera plugin's callback result: failed or not, with the error of a failure.
package plugin

class CallResult(val isFailure: Boolean, val error: Throwable?)

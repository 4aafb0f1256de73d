// Stand-in for camera-pipe's CameraError: the numeric code of a camera failure.
package camera

data class ErrorCode(val value: Int)

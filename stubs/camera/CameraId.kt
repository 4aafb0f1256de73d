// Stand-in for camera-pipe's CameraId: the boxed id string of a camera, equal by value.
package camera

data class CameraId(val value: String)

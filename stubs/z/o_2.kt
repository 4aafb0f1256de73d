// Stand-in for camera-pipe's CameraId: the boxed id string of a camera, equal by value.
package z

data class o_2(val value: String)

// Stand-in for camera-pipe's CameraId text form, as the camera library writes ids in its logs.
package camera

object CameraIdFormat {
    fun format(cameraId: String): String = "Camera $cameraId"
}

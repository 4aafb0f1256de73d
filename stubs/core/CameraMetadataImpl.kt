// Stand-in for camera-pipe's Camera2CameraMetadata: a camera's characteristics, read by key.
package core

import android.hardware.camera2.CameraCharacteristics

class CameraMetadataImpl(private val characteristics: CameraCharacteristics) {
    fun <T> get(key: CameraCharacteristics.Key<T>): T? = characteristics.get(key)
}

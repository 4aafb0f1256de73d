// Stand-in for camera-pipe-integration's camera properties as the zoom code reads them: the
// camera's metadata.
package camera

import core.CameraMetadataImpl

class ZoomCompat(val cameraMetadata: CameraMetadataImpl)

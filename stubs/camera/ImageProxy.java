// Stand-in for CameraX's ImageProxy.
package camera;

import java.nio.ByteBuffer;

/**
 * An image of the camera pipeline: its size, its format (35 YUV_420_888 with planar Y, U and V
 * in the buffer; 256 and 4101 JPEG bytes; 1 RGBA_8888 pixels) and its bytes. Closing gives it
 * back to where it came from.
 */
public interface ImageProxy {
    int getWidth();

    int getHeight();

    int getFormat();

    /**
     * CameraX's ImageProxy has no getBuffer; its bytes come from getPlanes, one buffer per plane.
     */
    ByteBuffer getBuffer();

    void close();
}

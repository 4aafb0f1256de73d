// Stand-in for CameraX's processing Packet of a postview image: the image, its format and its
// rotation in degrees.
package camera;

/**
 * CameraX's Packet also carries the size, crop rect, transform, EXIF and capture result.
 */
public final class PostviewPacket {
    public final ImageProxy image;
    public final int format;
    public final int rotationDegrees;

    public PostviewPacket(ImageProxy image, int format, int rotationDegrees) {
        this.image = image;
        this.format = format;
        this.rotationDegrees = rotationDegrees;
    }
}

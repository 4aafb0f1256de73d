// Stand-in for CameraX's processing Packet of a postview image: the image (a), its format (c) and
// its rotation in degrees (f).
package camera;

public final class PostviewPacket {
    public final Object a;
    public final int c;
    public final int f;

    public PostviewPacket(Object image, int format, int rotationDegrees) {
        this.a = image;
        this.c = format;
        this.f = rotationDegrees;
    }
}

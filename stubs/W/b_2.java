// Stand-in for CameraX's processing Packet of a postview image: the image (a), its format (c) and
// its rotation in degrees (f).
package W;

public final class b_2 {
    public final Object a;
    public final int c;
    public final int f;

    public b_2(Object image, int format, int rotationDegrees) {
        this.a = image;
        this.c = format;
        this.f = rotationDegrees;
    }
}

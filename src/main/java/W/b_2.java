package W;

/** A postview image of a capture: the image (a), its format (c) and its rotation in degrees (f). */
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

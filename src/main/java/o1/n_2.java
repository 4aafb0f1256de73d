package o1;

/** A codec as the codec list names it: its name (a), and whether it can run with no output surface (h). */
public final class n_2 {
    public final String a;
    public final boolean h;

    public n_2(String name, boolean detachedSurfaceSupported) {
        this.a = name;
        this.h = detachedSurfaceSupported;
    }
}

// Stand-in for media3's MediaCodecInfo, a codec as the codec list names it: its name (a), and
// whether it can run with no output surface (h).
package o1;

public final class n_2 {
    public final String a;
    public final boolean h;

    public n_2(String name, boolean detachedSurfaceSupported) {
        this.a = name;
        this.h = detachedSurfaceSupported;
    }
}

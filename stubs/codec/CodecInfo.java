// Stand-in for media3's MediaCodecInfo, a codec as the codec list names it: its name (a), and
// whether it can run with no output surface (h).
package codec;

public final class CodecInfo {
    public final String a;
    public final boolean h;

    public CodecInfo(String name, boolean detachedSurfaceSupported) {
        this.a = name;
        this.h = detachedSurfaceSupported;
    }
}

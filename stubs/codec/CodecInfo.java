// Stand-in for media3's MediaCodecInfo, a codec as the codec list names it: its name, and
// whether it can run with no output surface.
package codec;

public final class CodecInfo {
    public final String name;
    public final boolean detachedSurfaceSupported;

    public CodecInfo(String name, boolean detachedSurfaceSupported) {
        this.name = name;
        this.detachedSurfaceSupported = detachedSurfaceSupported;
    }
}

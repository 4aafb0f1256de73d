// Stand-in for a subtitle decoder chosen by kind (15: WebVTT in MP4 boxes): it keeps its kind and
// decodes nothing.
package subtitle;

public final class Mp4WebvttDecoder implements SubtitleDecoder {
    public final int kind;

    public Mp4WebvttDecoder(int kind) {
        this.kind = kind;
    }
}

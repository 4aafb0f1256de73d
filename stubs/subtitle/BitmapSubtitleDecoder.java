// Stand-in for the bitmap subtitle decoders: VobSub (built with its initialization data, the
// palette and size) and, as kind 24, PGS. It keeps what it is built with and decodes nothing.
package subtitle;

import java.util.List;

public final class BitmapSubtitleDecoder implements SubtitleDecoder {
    public final List<byte[]> initializationData;
    public final int kind;

    public BitmapSubtitleDecoder(List<byte[]> initializationData) {
        this.initializationData = initializationData;
        this.kind = 0;
    }

    public BitmapSubtitleDecoder(int kind) {
        this.initializationData = null;
        this.kind = kind;
    }
}

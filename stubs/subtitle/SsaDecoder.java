// Stand-in for the SSA/ASS subtitle decoder: it keeps what it is built with and decodes nothing.
package subtitle;

import java.util.List;

public final class SsaDecoder implements SubtitleDecoder {
    public final List<byte[]> initializationData;

    public SsaDecoder(List<byte[]> initializationData) {
        this.initializationData = initializationData;
    }
}

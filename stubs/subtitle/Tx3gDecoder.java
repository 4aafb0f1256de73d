// Stand-in for the tx3g (3GPP timed text) subtitle decoder: it keeps what it is built with and decodes nothing.
package subtitle;

import java.util.List;

public final class Tx3gDecoder implements SubtitleDecoder {
    public final List<byte[]> initializationData;

    public Tx3gDecoder(List<byte[]> initializationData) {
        this.initializationData = initializationData;
    }
}

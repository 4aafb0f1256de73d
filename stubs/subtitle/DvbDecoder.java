// Stand-in for the DVB subtitle decoder: it keeps what it is built with and decodes nothing.
package subtitle;

import java.util.List;

public final class DvbDecoder implements SubtitleDecoder {
    public final List<byte[]> initializationData;

    public DvbDecoder(List<byte[]> initializationData) {
        this.initializationData = initializationData;
    }
}

// Stand-in for media3's Format, as far as subtitle decoding reads it: the sample MIME type and
// the initialization data.
package common;

import java.util.List;

public final class Format {
    public final String sampleMimeType;
    public final List<byte[]> initializationData;

    public Format(String sampleMimeType, List<byte[]> initializationData) {
        this.sampleMimeType = sampleMimeType;
        this.initializationData = initializationData;
    }
}

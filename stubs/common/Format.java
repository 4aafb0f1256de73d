// Stand-in for media3's Format, as far as subtitle decoding reads it: the sample MIME type (n) and
// the initialization data (q).
package common;

import java.util.List;

public final class Format {
    public final String n;
    public final List<byte[]> q;

    public Format(String sampleMimeType, List<byte[]> initializationData) {
        this.n = sampleMimeType;
        this.q = initializationData;
    }
}

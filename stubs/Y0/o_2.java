// Stand-in for media3's Format, as far as subtitle decoding reads it: the sample MIME type (n) and
// the initialization data (q).
package Y0;

import java.util.List;

public final class o_2 {
    public final String n;
    public final List<byte[]> q;

    public o_2(String sampleMimeType, List<byte[]> initializationData) {
        this.n = sampleMimeType;
        this.q = initializationData;
    }
}

// Stand-in for media3's MediaCodecAdapter.Factory, which makes the codec adapter for a
// configuration: the codec created, configured and started.
package o1;

import codec.CodecAdapter;

import java.io.IOException;

public interface j_2 {
    CodecAdapter e(T4.p configuration) throws IOException;
}

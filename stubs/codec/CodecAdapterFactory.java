// Stand-in for media3's MediaCodecAdapter.Factory, which makes the codec adapter for a
// configuration: the codec created, configured and started.
package codec;

import java.io.IOException;

public interface CodecAdapterFactory {
    CodecAdapter createAdapter(CodecConfiguration configuration) throws IOException;
}

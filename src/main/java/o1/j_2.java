package o1;

import codec.CodecAdapter;

import java.io.IOException;

/** Makes the codec adapter for a configuration: the codec created, configured and started. */
public interface j_2 {
    CodecAdapter e(T4.p configuration) throws IOException;
}

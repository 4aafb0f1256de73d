// Stand-in for media3's SubtitleDecoderFactory, which makes subtitle decoders: which formats it
// supports, how their cues replace earlier ones, and the decoder.
package a2;

import Y0.o_2;

public interface j_2 {
    boolean d(o_2 format);

    int w(o_2 format);

    l_2 c(o_2 format);
}

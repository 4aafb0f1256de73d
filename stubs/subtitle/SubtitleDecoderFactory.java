// Stand-in for media3's SubtitleDecoderFactory, which makes subtitle decoders: which formats it
// supports, how their cues replace earlier ones, and the decoder.
package subtitle;

import common.Format;

public interface SubtitleDecoderFactory {
    boolean supportsFormat(Format format);

    int getCueReplacementBehavior(Format format);

    SubtitleDecoder createDecoder(Format format);
}

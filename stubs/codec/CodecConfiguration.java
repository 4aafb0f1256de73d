// Stand-in for media3's MediaCodecAdapter.Configuration.
package codec;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import loudness.LoudnessHelper;

/**
 * What a codec is created with: the codec (g), the format (s), the output surface (u, null for
 * none), the crypto session (v) and the loudness helper (w).
 */
public final class CodecConfiguration {
    public final codec.CodecInfo g;
    public final MediaFormat s;
    public final Surface u;
    public final MediaCrypto v;
    public final LoudnessHelper w;

    public CodecConfiguration(codec.CodecInfo codecInfo, MediaFormat format, Surface surface, MediaCrypto crypto, LoudnessHelper loudness) {
        this.g = codecInfo;
        this.s = format;
        this.u = surface;
        this.v = crypto;
        this.w = loudness;
    }
}

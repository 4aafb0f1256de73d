// Stand-in for media3's MediaCodecAdapter.Configuration.
package codec;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import loudness.LoudnessHelper;

/**
 * What a codec is created with: the codec, its format, the output surface (null for none), the
 * crypto session and the loudness helper.
 */
public final class CodecConfiguration {
    public final CodecInfo codecInfo;
    public final MediaFormat mediaFormat;
    public final Surface surface;
    public final MediaCrypto crypto;
    public final LoudnessHelper loudnessHelper;

    public CodecConfiguration(CodecInfo codecInfo, MediaFormat format, Surface surface, MediaCrypto crypto, LoudnessHelper loudness) {
        this.codecInfo = codecInfo;
        this.mediaFormat = format;
        this.surface = surface;
        this.crypto = crypto;
        this.loudnessHelper = loudness;
    }
}

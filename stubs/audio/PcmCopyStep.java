// Stand-in for a media library's PCM audio step: h copies the samples left in one ShortBuffer into
// another.
package audio;

import java.nio.ShortBuffer;

public interface PcmCopyStep {
    void h(ShortBuffer out, ShortBuffer buffer2);
}

// Stand-in for a media library's PCM audio step: copy copies the samples left in one ShortBuffer into
// another.
package audio;

import java.nio.ShortBuffer;

public interface PcmCopyStep {
    void copy(ShortBuffer source, ShortBuffer target);
}

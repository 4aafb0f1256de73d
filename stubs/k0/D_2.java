// Stand-in for a media library's PCM audio step: h copies the samples left in one ShortBuffer into
// another.
package k0;

import java.nio.ShortBuffer;

public interface D_2 {
    void h(ShortBuffer out, ShortBuffer buffer2);
}

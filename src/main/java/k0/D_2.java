package k0;

import java.nio.ShortBuffer;

public interface D_2 {
    void h(ShortBuffer out, ShortBuffer buffer2);
}

// Stand-in for the bitmap subtitle decoders: VobSub (built with its initialization data, the
// palette and size) and, as kind 24, PGS. It keeps what it is built with and decodes nothing.
package A;

import java.util.List;

public final class W_2 implements a2.l_2 {
    public final List<byte[]> initializationData;
    public final int kind;

    public W_2(List<byte[]> initializationData) {
        this.initializationData = initializationData;
        this.kind = 0;
    }

    public W_2(int kind) {
        this.initializationData = null;
        this.kind = kind;
    }
}

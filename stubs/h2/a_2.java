// Stand-in for the tx3g (3GPP timed text) subtitle decoder: it keeps what it is built with and decodes nothing.
package h2;

import java.util.List;

public final class a_2 implements a2.l_2 {
    public final List<byte[]> initializationData;

    public a_2(List<byte[]> initializationData) {
        this.initializationData = initializationData;
    }
}

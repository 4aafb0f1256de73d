// Stand-in for the DVB subtitle decoder: it keeps what it is built with and decodes nothing.
package c2;

import java.util.List;

public final class h implements a2.l_2 {
    public final List<byte[]> initializationData;

    public h(List<byte[]> initializationData) {
        this.initializationData = initializationData;
    }
}

// Stand-in for Glide's DiskCache: j gives the file cached under a key (none in the merged media
// helper's no-op cache), k puts an entry through a writer.
package s3;

import java.io.File;

public interface c_2 {
    File j(V2.h eventDispatcher);

    void k(V2.h eventDispatcher, U4.c_2 e);
}

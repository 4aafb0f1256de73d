package s3;

import java.io.File;

public interface c_2 {
    File j(V2.h eventDispatcher);

    void k(V2.h eventDispatcher, U4.c_2 e);
}

// Stand-in for CameraX's SafeCloseImageReaderProxy, an image reader that may be closed more than
// once; closing it closes the reader once.
package G;

import y4.Z_2;

public final class E0_2 {
    private final Z_2 reader;
    private boolean closed;

    public E0_2(Z_2 reader) {
        this.reader = reader;
    }

    public int getWidth() {
        return reader.width;
    }

    public int getHeight() {
        return reader.height;
    }

    public synchronized void close() {
        if (!closed) {
            closed = true;
            reader.close();
        }
    }
}

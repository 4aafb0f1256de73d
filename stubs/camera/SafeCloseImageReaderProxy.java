// Stand-in for CameraX's SafeCloseImageReaderProxy, an image reader that may be closed more than
// once; closing it closes the reader once.
package camera;

public final class SafeCloseImageReaderProxy {
    private final IsolatedImageReaderProxy reader;
    private boolean closed;

    public SafeCloseImageReaderProxy(IsolatedImageReaderProxy reader) {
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

// Stand-in for CameraX's isolated ImageReaderProxy, an image reader of its own (not shared with the
// camera): images of one size and format, at most maxImages of them at a time.
package camera;

public final class IsolatedImageReaderProxy {
    public final int width;
    public final int height;
    public final int format;
    public final int maxImages;
    private boolean closed;

    private IsolatedImageReaderProxy(int width, int height, int format, int maxImages) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.maxImages = maxImages;
    }

    /**
     * Only keeps the values and never makes images, whereas CameraX backs its isolated reader with
     * a platform ImageReader.
     */
    public static IsolatedImageReaderProxy createIsolatedReader(int width, int height, int format, int maxImages) {
        return new IsolatedImageReaderProxy(width, height, format, maxImages);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}

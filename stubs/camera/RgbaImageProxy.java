// Stand-in for CameraX's ImageProxy of RGBA_8888 pixels (what ImageProcessingUtil's YUV conversion
// yields), 4 bytes a pixel, row after row.
package camera;

import java.nio.ByteBuffer;

public final class RgbaImageProxy implements ImageProxy {
    private final int width;
    private final int height;
    private ByteBuffer pixels;

    public RgbaImageProxy(int width, int height, ByteBuffer pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getFormat() {
        return 1;
    }

    @Override
    public ByteBuffer getBuffer() {
        if (pixels == null) {
            throw new IllegalStateException("image is closed");
        }
        return pixels;
    }

    @Override
    public void close() {
        pixels = null;
    }
}

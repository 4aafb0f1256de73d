// Stand-in for CameraX's native image converter (libyuv): converts a YUV_420_888 image, its planes
// laid out one after another, into RGBA_8888 with BT.601 in plain Java, rotated clockwise by
// 0, 90, 180 or 270 degrees into the reader's size.
package androidx.camera.core;

import camera.SafeCloseImageReaderProxy;
import camera.RgbaImageProxy;
import camera.ImageProxy;

import java.nio.ByteBuffer;

public final class ImageProcessingUtil {
    private ImageProcessingUtil() {
    }

    /** Returns null, as the native converter does on failure, for an image that is not YUV. */
    public static RgbaImageProxy convertYUVToRGB(ImageProxy image, SafeCloseImageReaderProxy rgbaReader, ByteBuffer rgbaBuffer, int rotationDegrees, boolean onePixelShift) {
        if (image.getFormat() != 35) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        ByteBuffer yuv = image.getBuffer();
        int uStart = width * height;
        int vStart = uStart + (width / 2) * (height / 2);
        // Here onePixelShift is ignored and rgbaReader only sets the output size, whereas CameraX
        // passes the shift to its native converter and returns an image taken from rgbaReader.
        int outWidth = rgbaReader.getWidth();
        int outHeight = rgbaReader.getHeight();
        rgbaBuffer.clear();
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                int sx;
                int sy;
                // Any other rotation falls through to no rotation here, whereas CameraX returns
                // null for it.
                switch (rotationDegrees % 360) {
                    case 90: sx = y; sy = height - 1 - x; break;
                    case 180: sx = width - 1 - x; sy = height - 1 - y; break;
                    case 270: sx = width - 1 - y; sy = x; break;
                    default: sx = x; sy = y; break;
                }
                int luma = yuv.get(sy * width + sx) & 0xFF;
                int chroma = (sy / 2) * (width / 2) + (sx / 2);
                int u = (yuv.get(uStart + chroma) & 0xFF) - 128;
                int v = (yuv.get(vStart + chroma) & 0xFF) - 128;
                rgbaBuffer.put(clamp(luma + 1.402 * v));
                rgbaBuffer.put(clamp(luma - 0.344 * u - 0.714 * v));
                rgbaBuffer.put(clamp(luma + 1.772 * u));
                rgbaBuffer.put((byte) 0xFF);
            }
        }
        rgbaBuffer.flip();
        return new RgbaImageProxy(outWidth, outHeight, rgbaBuffer);
    }

    private static byte clamp(double value) {
        return (byte) Math.max(0, Math.min(255, (int) Math.round(value)));
    }
}

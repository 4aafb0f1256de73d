// Stand-in for CameraX's ImageUtil: image to Bitmap.
package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

public final class ImageUtil {
    private ImageUtil() {
    }

    /**
     * RGBA_8888 pixels are copied into an ARGB_8888 bitmap of the image's size; JPEG bytes are
     * decoded (UnsupportedOperationException if they don't decode). Any other format is refused.
     */
    public static Bitmap createBitmapFromImageProxy(ImageProxy image) {
        int format = image.getFormat();
        ByteBuffer buffer = image.getBuffer().duplicate();
        buffer.rewind();
        if (format == 1) {
            Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            return bitmap;
        }
        if (format == 256 || format == 4101) {
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                throw new UnsupportedOperationException("Decode jpeg byte array failed");
            }
            return bitmap;
        }
        throw new IllegalArgumentException("Incorrect image format of the input image proxy: " + format);
    }
}

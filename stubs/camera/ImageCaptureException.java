// Stand-in for CameraX's ImageCaptureException, a capture that failed: an error code (0 is unknown)
// with a message and the cause.
package camera;

public final class ImageCaptureException extends Exception {
    /**
     * CameraX exposes this code through getImageCaptureError rather than a public field.
     */
    public final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }
}

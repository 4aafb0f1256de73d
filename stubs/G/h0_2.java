// Stand-in for CameraX's ImageCaptureException, a capture that failed: an error code (0 is unknown)
// with a message and the cause.
package G;

public final class h0_2 extends Exception {
    public final int a;

    public h0_2(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.a = imageCaptureError;
    }
}
